package kd.kdrive.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人信息: a name with its phone numbers, emails and photo
 */
public class ContactInfo {
	private String name;
	private byte[] photo;
	private List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
	private List<EmailInfo> emailList = new ArrayList<EmailInfo>();

	public ContactInfo(String name) {
		this.name = name;
	}

	/**
	 * 电话: type is one of ContactsContract's Phone.TYPE_* values
	 */
	public static class PhoneInfo {
		public int type;
		public String number;

		public PhoneInfo(int type, String number) {
			this.type = type;
			this.number = number;
		}
	}

	/**
	 * 邮箱: type is one of ContactsContract's Email.TYPE_* values
	 */
	public static class EmailInfo {
		public int type;
		public String email;

		public EmailInfo(int type, String email) {
			this.type = type;
			this.email = email;
		}
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public List<PhoneInfo> getPhoneList() {
		return phoneList;
	}

	public List<EmailInfo> getEmailList() {
		return emailList;
	}
}
