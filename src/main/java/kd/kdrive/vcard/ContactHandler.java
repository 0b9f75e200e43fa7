/*
 * Moves contacts between the Android contacts provider and a vCard file. readContacts folds the
 * provider's Data rows into one ContactInfo per raw contact, backupContacts writes such a list to
 * contacts.vcf, restoreContacts parses that file back into ContactInfo objects, and leadInContacts
 * inserts one of them as a new raw contact. Phone and email types are ContactsContract constants
 * in memory and vCard TYPE words on disk, converted by paired helpers in each direction. No state
 * is kept beyond the single eager instance.
 */
package kd.kdrive.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.kdrive.config.Constants;

/**
 * 手机联系人的读取、备份(vCard)和恢复. Every call touches the contacts provider or a file, so
 * callers run it off the UI thread.
 */
public class ContactHandler {
	private static final String TAG = "ContactHandler";
	private static final String VCARD_FILE = "contacts.vcf";
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final ContactHandler instance = new ContactHandler();

	private ContactHandler() {
	}

	public static ContactHandler getInstance() {
		return instance;
	}

	/**
	 * 读取手机联系人: names with their phones and emails
	 */
	public List<ContactInfo> getContactInfo(Context context) {
		return readContacts(context, false);
	}

	/**
	 * 读取手机联系人: names with their phones and photos, for the invite list
	 */
	public List<ContactInfo> getContacts(Context context) {
		return readContacts(context, true);
	}

	private List<ContactInfo> readContacts(Context context, boolean withPhoto) {
		Map<Long, ContactInfo> contacts = new LinkedHashMap<Long, ContactInfo>();
		// One query over every Data row, sorted by raw contact id; per ContactsContract, DATA1
		// holds the name, number or address, DATA2 the phone or email type, and DATA15 the photo
		// bytes.
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA15 },
				null, null, Data.RAW_CONTACT_ID);
		// A null cursor yields an empty list rather than an exception.
		if (cursor == null) {
			return new ArrayList<ContactInfo>();
		}
		try {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String mime = cursor.getString(1);
				ContactInfo info = contacts.get(id);
				// Rows of one raw contact share an entry; the LinkedHashMap keeps first-seen
				// order, which the sort makes raw-contact-id order.
				if (info == null) {
					info = new ContactInfo(null);
					contacts.put(id, info);
				}
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					info.setName(cursor.getString(2));
				} else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					info.getPhoneList().add(new ContactInfo.PhoneInfo(cursor.getInt(3), cursor.getString(2)));
				} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
					info.getEmailList().add(new ContactInfo.EmailInfo(cursor.getInt(3), cursor.getString(2)));
				} else if (withPhoto && Photo.CONTENT_ITEM_TYPE.equals(mime)) {
					info.setPhoto(cursor.getBlob(4));
				}
			}
		} finally {
			cursor.close();
		}
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		for (ContactInfo info : contacts.values()) {
			// Raw contacts without a StructuredName row are dropped, even when they have phones or
			// emails.
			if (info.getName() != null) {
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * 备份: writes the contacts as vCard 3.0 to contacts.vcf in the download folder
	 */
	public void backupContacts(Context context, List<ContactInfo> infos) {
		File file = new File(Constants.getKAFilePath(), VCARD_FILE);
		Writer writer = null;
		try {
			// FileOutputStream truncates any earlier backup; lines end in CRLF as vCard expects.
			writer = new OutputStreamWriter(new FileOutputStream(file), UTF_8);
			for (ContactInfo info : infos) {
				writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\n");
				writer.write("FN:" + info.getName() + "\r\n");
				// The whole name goes in the family-name slot; on restore the FN line, written
				// first, names the contact and this N line is ignored.
				writer.write("N:" + info.getName() + ";;;;\r\n");
				for (ContactInfo.PhoneInfo phone : info.getPhoneList()) {
					// Example: TYPE_WORK_MOBILE is written as TEL;TYPE=CELL,WORK and
					// parsePhoneType maps it back to TYPE_WORK_MOBILE.
					writer.write("TEL;TYPE=" + phoneType(phone.type) + ":" + phone.number + "\r\n");
				}
				for (ContactInfo.EmailInfo email : info.getEmailList()) {
					writer.write("EMAIL;TYPE=" + emailType(email.type) + ":" + email.email + "\r\n");
				}
				writer.write("END:VCARD\r\n");
			}
		} catch (IOException e) {
			// Errors are only logged; the file keeps whatever was written before the failure.
			Log.e(TAG, "backup failed: " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e(TAG, "backup failed: " + e);
				}
			}
		}
	}

	private static String phoneType(int type) {
		switch (type) {
		case Phone.TYPE_MOBILE:
			return "CELL";
		case Phone.TYPE_WORK_MOBILE:
			return "CELL,WORK";
		case Phone.TYPE_HOME:
			return "HOME";
		case Phone.TYPE_WORK:
			return "WORK";
		case Phone.TYPE_FAX_WORK:
		// All three fax kinds are written as FAX, which parsePhoneType reads back as
		// TYPE_FAX_WORK.
		case Phone.TYPE_FAX_HOME:
		case Phone.TYPE_OTHER_FAX:
			return "FAX";
		default:
			// Read back as other.
			return "VOICE";
		}
	}

	private static String emailType(int type) {
		switch (type) {
		case Email.TYPE_HOME:
			return "HOME";
		case Email.TYPE_WORK:
			return "WORK";
		default:
			// Any other type, such as mobile, is written as OTHER and restored as
			// Email.TYPE_OTHER.
			return "OTHER";
		}
	}

	/**
	 * 读取备份文件: parses contacts.vcf (vCard 2.1 or 3.0)
	 */
	public List<ContactInfo> restoreContacts() throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// A missing backup reaches the caller as FileNotFoundException; the whole file is read
		// into memory before parsing.
		FileInputStream in = new FileInputStream(new File(Constants.getKAFilePath(), VCARD_FILE));
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				data.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		// Folded lines go on after a line break with a space or tab.
		String text = new String(data.toByteArray(), UTF_8).replaceAll("\r?\n[ \t]", "");
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		ContactInfo info = null;
		// Splitting on an optional CR accepts both CRLF and bare LF files.
		for (String line : text.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			// Property names and parameters are uppercased so lowercase files match; the value
			// keeps its case.
			String[] params = line.substring(0, colon).toUpperCase().split(";");
			String value = line.substring(colon + 1);
			if (line.substring(0, colon).toUpperCase().contains("QUOTED-PRINTABLE")) {
				value = decodeQuotedPrintable(value);
			}
			String prop = params[0];
			if (prop.equals("BEGIN")) {
				// BEGIN clears the current contact so the next FN or N starts a new one; END is
				// not matched at all.
				info = null;
			} else if (prop.equals("FN") && info != null) {
				// N came first (as vCard 2.1 writers put it): FN names that same contact.
				info.setName(value);
			} else if (prop.equals("FN")) {
				info = new ContactInfo(value);
				list.add(info);
			} else if (prop.equals("N") && info == null) {
				// Example: "N:Smith;Ann;;;" becomes "SmithAnn"; an N line after FN has no branch
				// and is ignored.
				info = new ContactInfo(value.replace(";", "").trim());
				list.add(info);
			} else if (prop.equals("TEL") && info != null) {
				// TEL and EMAIL lines before any FN or N are dropped.
				info.getPhoneList().add(new ContactInfo.PhoneInfo(parsePhoneType(params), value));
			} else if (prop.equals("EMAIL") && info != null) {
				info.getEmailList().add(new ContactInfo.EmailInfo(parseEmailType(params), value));
			}
		}
		return list;
	}

	private static String types(String[] params) {
		StringBuilder sb = new StringBuilder();
		// Joins every parameter after the property name, minus TYPE=, each with a trailing comma:
		// TYPE=CELL,WORK and the 2.1 form CELL;WORK both give "CELL,WORK,".
		for (int i = 1; i < params.length; i++) {
			sb.append(params[i].replace("TYPE=", "")).append(',');
		}
		return sb.toString();
	}

	private static int parsePhoneType(String[] params) {
		String t = types(params);
		// CELL is tested first so CELL,WORK becomes work mobile, and FAX before HOME so FAX,HOME
		// becomes TYPE_FAX_WORK.
		if (t.contains("CELL")) {
			return t.contains("WORK") ? Phone.TYPE_WORK_MOBILE : Phone.TYPE_MOBILE;
		} else if (t.contains("FAX")) {
			return Phone.TYPE_FAX_WORK;
		} else if (t.contains("HOME")) {
			return Phone.TYPE_HOME;
		} else if (t.contains("WORK")) {
			return Phone.TYPE_WORK;
		}
		return Phone.TYPE_OTHER;
	}

	private static int parseEmailType(String[] params) {
		String t = types(params);
		// HOME wins when both HOME and WORK are listed.
		if (t.contains("HOME")) {
			return Email.TYPE_HOME;
		} else if (t.contains("WORK")) {
			return Email.TYPE_WORK;
		}
		return Email.TYPE_OTHER;
	}

	private static String decodeQuotedPrintable(String value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '=' && i + 2 < value.length()) {
				// Each =XX pair becomes one byte and all bytes are decoded together as UTF-8 at
				// the end, so a character spread over several escapes joins up; "=41=42" gives
				// "AB". A non-hex pair throws NumberFormatException out of restoreContacts.
				out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), UTF_8);
	}

	/**
	 * 恢复: writes one contact into the phone's contacts
	 */
	public void leadInContacts(Context context, ContactInfo info) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Operation 0 creates a raw contact with no account; each later insert takes
		// RAW_CONTACT_ID from that operation's result through the back reference.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, info.getName()).build());
		for (ContactInfo.PhoneInfo phone : info.getPhoneList()) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone.number)
					.withValue(Phone.TYPE, phone.type).build());
		}
		for (ContactInfo.EmailInfo email : info.getEmailList()) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, email.email)
					.withValue(Email.TYPE, email.type).build());
		}
		ContentResolver resolver = context.getContentResolver();
		// Provider failures come out as RemoteException or OperationApplicationException;
		// ContactInfo's photo is not part of the batch.
		resolver.applyBatch(ContactsContract.AUTHORITY, ops);
	}
}
