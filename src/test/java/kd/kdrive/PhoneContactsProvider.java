package kd.kdrive;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stands for the phone's contacts provider (ContactsContract), which Robolectric does not have:
 * kept in memory, it stores raw contacts and their Data rows as an app inserts them (one by one or
 * in a batch with back references) and answers queries on Data with all its rows in raw-contact
 * order. The phone's owner puts contacts in with {@link #add}.
 */
public class PhoneContactsProvider extends ContentProvider {
	private final List<ContentValues> data = new ArrayList<ContentValues>();
	private long nextId = 1;

	/** The phone's contacts provider, set up on first use and kept while the phone runs. */
	public static PhoneContactsProvider install() {
		ContentProvider provider = ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI);
		if (provider instanceof PhoneContactsProvider) {
			return (PhoneContactsProvider) provider;
		}
		return Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if (uri.getPath().startsWith(RawContacts.CONTENT_URI.getPath())) {
			return ContentUris.withAppendedId(uri, nextId++);
		}
		if (!uri.getPath().startsWith(Data.CONTENT_URI.getPath())) {
			throw new IllegalArgumentException("not kept here: " + uri);
		}
		ContentValues row = new ContentValues(values);
		row.put(Data._ID, nextId++);
		data.add(row);
		return ContentUris.withAppendedId(uri, row.getAsLong(Data._ID));
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		List<ContentValues> rows = new ArrayList<ContentValues>(data);
		rows.sort((a, b) -> Long.compare(a.getAsLong(Data.RAW_CONTACT_ID), b.getAsLong(Data.RAW_CONTACT_ID)));
		for (ContentValues row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** Puts a contact on the phone: its name, a mobile number, and a work email if not null. */
	public synchronized void add(String name, String mobile, String email) {
		long raw = nextId++;
		data.add(row(raw, StructuredName.CONTENT_ITEM_TYPE, name, 0));
		if (mobile != null) {
			data.add(row(raw, Phone.CONTENT_ITEM_TYPE, mobile, Phone.TYPE_MOBILE));
		}
		if (email != null) {
			data.add(row(raw, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_WORK));
		}
	}

	private ContentValues row(long raw, String mimetype, String value, int type) {
		ContentValues row = new ContentValues();
		row.put(Data._ID, nextId++);
		row.put(Data.RAW_CONTACT_ID, raw);
		row.put(Data.MIMETYPE, mimetype);
		row.put(Data.DATA1, value);
		row.put(Data.DATA2, type);
		return row;
	}

	/** The contacts on the phone, one a line: "name: phone(type) number, email(type) address". */
	public synchronized List<String> contacts() {
		Map<Long, String> names = new LinkedHashMap<Long, String>();
		Map<Long, StringBuilder> details = new HashMap<Long, StringBuilder>();
		for (ContentValues row : data) {
			long raw = row.getAsLong(Data.RAW_CONTACT_ID);
			names.putIfAbsent(raw, "");
			details.putIfAbsent(raw, new StringBuilder());
			String kind = row.getAsString(Data.MIMETYPE);
			if (kind.equals(StructuredName.CONTENT_ITEM_TYPE)) {
				names.put(raw, row.getAsString(Data.DATA1));
			} else {
				details.get(raw).append(kind.equals(Phone.CONTENT_ITEM_TYPE) ? " phone(" : " email(")
						.append(row.getAsString(Data.DATA2)).append(") ").append(row.getAsString(Data.DATA1));
			}
		}
		List<String> lines = new ArrayList<String>();
		for (long raw : names.keySet()) {
			lines.add(names.get(raw) + ":" + details.get(raw));
		}
		return lines;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app deletes no phone contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app changes no phone contacts");
	}
}
