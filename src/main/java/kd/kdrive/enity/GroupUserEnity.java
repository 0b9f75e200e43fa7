/*
 * Holds one group member's uid, email, display name, phone, avatar and an integer is_admin value
 * as a mutable bean.
 */
package kd.kdrive.enity;

public class GroupUserEnity {
	private String uid;
	private String email;
	private String showname;
	private String phone;
	private String avatar;
	private int is_admin;
	
	/**
	 * setId and getId read and write the uid field; the class has no separate id field.
	 */
	public void setId(String id) {
		this.uid = id;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setShowname(String showname) {
		this.showname = showname;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setAvatar(String str) {
		this.avatar = str;
	}
	
	public void setIs_admin(int is_admin) {
		this.is_admin = is_admin;
	}
	
	public String getId() {
		return uid;
	}

	public String getEmail() {
		return email;
	}
	
	public String getShowname() {
		return showname;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public int getIs_admin() {
		return is_admin;
	}
}
