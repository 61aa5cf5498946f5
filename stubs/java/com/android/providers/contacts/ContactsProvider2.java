package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.List;

/**
 * Stand-in for Android's contacts store (authority "com.android.contacts"), a part of the phone
 * that Robolectric does not have. It keeps the phone's contacts in an in-memory SQLite database:
 * raw contacts and their data rows (name, phone numbers, emails; column data1 holds the display
 * name, number or address, data2 the given name, data3 the family name), and answers from views
 * with the contacts store's columns: contacts (_id, display_name, has_phone_number) and the data
 * rows with contact_id and display_name, all of them or only the phones or emails, as the URI
 * asks. Raw contacts and data rows are added by insert (or a batch of inserts). The start and the
 * tests register it.
 */
public class ContactsProvider2 extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT)");
		db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id,"
				+ " (SELECT COALESCE(n.data1, TRIM(COALESCE(n.data2, '') || ' ' || COALESCE(n.data3, '')))"
				+ " FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
				+ "') AS display_name,"
				+ " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
				+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r");
		// contact_id is the raw contact's own id, so each raw contact is one contact. Android's
		// store can join several raw contacts into one.
		db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
				+ " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
				+ " d.data3 AS data3, c.display_name AS display_name FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0);
		if ("data".equals(table)) {
			String kind = path.size() < 2 ? null : "phones".equals(path.get(1)) ? Phone.CONTENT_ITEM_TYPE
					: "emails".equals(path.get(1)) ? Email.CONTENT_ITEM_TYPE : null;
			if (kind != null) {
				selection = "mimetype = ?" + (selection == null || selection.length() == 0 ? "" : " AND (" + selection + ")");
				String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
				args[0] = kind;
				for (int i = 1; i < args.length; i++) {
					args[i] = selectionArgs[i - 1];
				}
				selectionArgs = args;
			}
			table = "data_view";
		} else if (!"contacts".equals(table) && !"raw_contacts".equals(table)) {
			throw new IllegalArgumentException("unknown contacts URI " + uri);
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if (!"raw_contacts".equals(table) && !"data".equals(table)) {
			throw new IllegalArgumentException("cannot insert into " + uri);
		}
		long id = db.insert(table, "_id", values == null ? new ContentValues() : values);
		return ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, table), id);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, whereas Android's store names the MIME type.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app deletes no contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app changes no contacts");
	}
}
