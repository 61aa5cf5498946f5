/*
 * Reads contacts from the Android contacts provider into HLContact objects, writes backed-up
 * contacts back, and saves or loads contact lists as serialized files. getAllContacts walks the
 * aggregated Contacts table and, for each contact, queries its phone and email rows. The
 * single-contact restoreContact matches an existing contact by exact display name. If one matches,
 * it adds only the phones and emails that are not already present. Otherwise it creates a new raw
 * contact with name, phones and emails, and all data rows go through one applyBatch call.
 * contactsToFile writes a list with Java serialization, and fileToContacts reads it back through
 * an allowlist of class names.
 */
package com.calberio.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.calberio.callback.ActionCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public final class HLContactUtils {
	public HLContactUtils() {}

	/**
	 * Returns null for a null resolver, otherwise a list that is empty when the provider has no
	 * contacts. Phones are filled only when HAS_PHONE_NUMBER is above zero, and emails only when
	 * at least one email row exists; otherwise those fields are left unset.
	 */
	public static List<HLContact> getAllContacts(ContentResolver cr) {
		if (cr == null) {
			return null;
		}
		List<HLContact> contacts = new ArrayList<HLContact>();

		Cursor phoneCursor = null;
		Cursor emailCursor = null;
		Cursor contacts_cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);
		if (contacts_cursor.moveToFirst()) {
			int id_idx = contacts_cursor.getColumnIndex(Contacts._ID);
			int name_idx = contacts_cursor .getColumnIndex(Contacts.DISPLAY_NAME);
			do {
				HLContact hlContact = new HLContact();
				String contactId = contacts_cursor.getString(id_idx);
				hlContact.setContactId(contactId);
				String name = contacts_cursor.getString(name_idx);
				hlContact.setName(name);
				int hasPhone = contacts_cursor.getInt(contacts_cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

				// 取得电话信息
				if (hasPhone > 0) {
					// The array is sized from the row count so each row fills one slot, e.g. 2
					// phone rows fill phones[0] and phones[1].
					phoneCursor = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + contactId, null, null);
					String[] phones = new String[phoneCursor.getCount()];
					int j = 0;
					if (phoneCursor.moveToFirst()) {
						do {
							String phone = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
							phones[j] = phone;
							j++;
						} while (phoneCursor.moveToNext());
					}
					phoneCursor.close();
					hlContact.setPhones(phones);
				}

				// 取得邮箱信息
				emailCursor = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=" + contactId, null, null);
				if (emailCursor.getCount() > 0) {
					int emailColumn = emailCursor.getColumnIndex(Email.ADDRESS);
					String[] emails = new String[emailCursor.getCount()];
					int k = 0;
					while (emailCursor.moveToNext()) {
						String email = emailCursor.getString(emailColumn);
						emails[k] = email;
						k++;
					}
					hlContact.setEmails(emails);
				}
				emailCursor.close();
				contacts.add(hlContact);
			} while (contacts_cursor.moveToNext());
			contacts_cursor.close();
		}
		
		return contacts;
	}

	/**
	 * Counts the rows of the aggregated Contacts table, one per contact, and closes the cursor
	 * before returning.
	 */
	public static int getContactsCount(ContentResolver cr) {
		int count = 0;
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns how many entries the single-contact version accepted; a null or empty list gives 0.
	 * That version returns false only for a null resolver or contact, so with a non-null resolver
	 * the count equals the number of non-null entries.
	 */
	public static int restoreContact(ContentResolver cr, List<HLContact> contacts) {
		int restoredCount = 0;
		if (contacts != null && contacts.size() > 0) {
			for (int i = 0; i < contacts.size(); i++) {
				if (restoreContact(cr, contacts.get(i))) {
					restoredCount++;
				}
			}
		}

		return restoredCount;
	}

	/**
	 * Counts the same way, then always calls callBack.onFinished with the count boxed as an
	 * Integer, even 0 for a null or empty list, so callBack must be non-null. onProcessing and
	 * onException are not called here.
	 */
	public static int restoreContact(ContentResolver cr, List<HLContact> contacts, ActionCallBack callBack) {
		int restoredCount = 0;
		if (contacts != null && contacts.size() > 0) {
			for (int i = 0; i < contacts.size(); i++) {
				HLContact hlContact = contacts.get(i);
				System.out.println("hlContact ->" + hlContact);
				
				if (restoreContact(cr, contacts.get(i))) {
					restoredCount++;
				}
				
				
			}
		}
		callBack.onFinished(restoredCount);

		return restoredCount;
	}

	/**
	 * Returns true whenever both arguments are non-null. Errors from applyBatch are only printed,
	 * so the result does not say whether any rows were written.
	 */
	public static boolean restoreContact(ContentResolver cr, HLContact contact) {
		if (cr == null || contact == null) {
			return false;
		}

		// Stays empty; it is used only for the RawContacts insert in the new-contact branch, which
		// creates a raw contact with no preset columns.
		ContentValues values = new ContentValues();



		Cursor cursor = null;
		// With a null or empty name the cursor stays null, and the contact is always treated as
		// new. When several contacts share the name, only the first row is used below.
		if(contact.getName() != null && !contact.getName().equals("")) {
			cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { contact.getName() }, null);
		}
		// startTime is the base for the timing printouts, including the total in the finally
		// block.
		long startTime = System.currentTimeMillis();
		System.out.println("contactUtils 开始时间->" + System.currentTimeMillis());
		ArrayList<ContentProviderOperation> operations =
				new ArrayList<ContentProviderOperation>();
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			// The contact _ID is mapped to the raw contact of one of its data rows (at least its
			// name row), whose id is used below as RAW_CONTACT_ID.
			int Id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// If no data row is found, Id keeps the aggregated contact _ID and is used as
			// RAW_CONTACT_ID unchanged. When several raw contacts exist, the first row returned
			// wins.
			Cursor rawCursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.RAW_CONTACT_ID },
					ContactsContract.Data.CONTACT_ID + "=?", new String[] { String.valueOf(Id) }, null);
			if (rawCursor != null) {
				if (rawCursor.moveToFirst()) {
					Id = rawCursor.getInt(0);
				}
				rawCursor.close();
			}


			Cursor phoneCursor = null;
			String[] phones = null;
			// 取得电话信息
			if (hasPhone > 0) {
				// Existing phones are looked up by display name, not by contact id. Numbers stored
				// on any contact with the same name therefore count as already present.
				phoneCursor = cr.query(Phone.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{contact.getName()}, null);
				phones = new String[phoneCursor.getCount()];
				int j = 0;
				long phoneTime = System.currentTimeMillis();
				if (phoneCursor.moveToFirst()) {
					do {
						String phone = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
						phones[j] = phone;
						j++;
					} while (phoneCursor.moveToNext());
				}
				phoneCursor.close();
				System.out.println("contactUtils get phones time -> " + (System.currentTimeMillis() - phoneTime));

			}

			// isInsert becomes true when a backup number equals an existing one, and an insert is
			// queued only while it is false. Example: backup {"111","222"} and existing {"111"}
			// queue only "222". Matching is exact string equality, so differently formatted
			// numbers are inserted.
			boolean isInsert = false;
			if (contact.getPhones() != null) {
			for (int i = 0; i < contact.getPhones().length; i++){
				if(phones != null) {
					isInsert = false;
					for (int j = 0; j < phones.length; j++) {
						if (contact.getPhones()[i].equals(phones[j])) {
							isInsert = true;
							break;
						}
					}
					if(!isInsert) {
						ContentProviderOperation operation =
								ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
										.withValue(ContactsContract.Data.RAW_CONTACT_ID, Id)
										.withValue(ContactsContract.Data.MIMETYPE,
												ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
										.withValue(Phone.NUMBER, contact.getPhones()[i])
										.build();
						operations.add(operation);
					}
				} else {
					ContentProviderOperation operation =
							ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValue(ContactsContract.Data.RAW_CONTACT_ID, Id)
									.withValue(ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(Phone.NUMBER, contact.getPhones()[i])
									.build();
					operations.add(operation);
				}
			}
			}
			System.out.println("contactUtils insert phones time -> " + (System.currentTimeMillis() - startTime));

			// 取得邮箱信息
			Cursor emailCursor = cr.query(Email.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{contact.getName()}, null);
			String[] emails = null;
			long emailsTime = System.currentTimeMillis();
			// moveToNext from the initial position before the first row visits every row.
			if (emailCursor.getCount() > 0) {

				int emailColumn = emailCursor.getColumnIndex(Email.ADDRESS);
				emails = new String[emailCursor.getCount()];
				int k = 0;
				while (emailCursor.moveToNext()) {
					String email = emailCursor.getString(emailColumn);
					emails[k] = email;
					k++;
				}
			}

				System.out.println("contactUtils get emails time -> " + (System.currentTimeMillis() - emailsTime));

			emailCursor.close();
			// Null backup emails are skipped. With no existing addresses, every other email is
			// inserted; otherwise only addresses not equal to an existing one. Email.DATA and
			// Email.ADDRESS name the same column, so written values compare directly with those
			// read.
			if(contact.getEmails() != null) {
				for (int i = 0; i < contact.getEmails().length; i++) {
					if (contact.getEmails()[i] != null) {
						if (emails == null) {
							ContentProviderOperation operation =
									ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
											.withValue(ContactsContract.Data.RAW_CONTACT_ID, Id)
											.withValue(ContactsContract.Data.MIMETYPE,
													ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
											.withValue(ContactsContract.CommonDataKinds.Email.DATA, contact.getEmails()[i])
											.build();
							operations.add(operation);
						} else {
							// isInsert is reset for each email, because the phone loop may have
							// left it true.
							isInsert = false;
							for (int j = 0; j < emails.length; j++) {
								if (contact.getEmails()[i].equals(emails[j])) {
									isInsert = true;
									break;
								}
							}
							if(!isInsert) {
								ContentProviderOperation operation =
										ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
												.withValue(ContactsContract.Data.RAW_CONTACT_ID, Id)
												.withValue(ContactsContract.Data.MIMETYPE,
														ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
												.withValue(ContactsContract.CommonDataKinds.Email.DATA, contact.getEmails()[i])
												.build();
								operations.add(operation);
							}
						}
					}
				}
			}

		} else {
			/**@description 无此联系人， 则添加该联系人*/
			Uri contactUri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(contactUri);
			ContentProviderOperation operation =
					ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID,
								   rawContactId)
						.withValue(ContactsContract.Data.MIMETYPE,
								   ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								   contact.getName())
						.build();
			operations.add(operation);
			// In a new contact, phones and emails are inserted as given, without duplicate or null
			// checks.
			if (contact.getPhones() != null) {
				for (int i = 0; i < contact.getPhones().length; i++) {
					operation =
							ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValue(ContactsContract.Data.RAW_CONTACT_ID,
										   rawContactId)
								.withValue(ContactsContract.Data.MIMETYPE,
										   ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
										   contact.getPhones()[i])
								.build();
					operations.add(operation);
				}
			}

			if (contact.getEmails() != null) {
				for (int i = 0; i < contact.getEmails().length; i++) {
					operation =
							ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValue(ContactsContract.Data.RAW_CONTACT_ID,
										   rawContactId)
								.withValue(ContactsContract.Data.MIMETYPE,
										   ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Email.DATA,
										   contact.getEmails()[i])
								.build();
					operations.add(operation);
				}
			}
		}
		try {
			// All queued inserts go to the provider in one batch. It is skipped when nothing was
			// queued, e.g. an existing contact whose phones and emails are all present.
			if(!operations.isEmpty()) {
				cr.applyBatch(ContactsContract.AUTHORITY, operations);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} finally {
			// Closes the name-lookup cursor from both branches; it is null only when the name was
			// null or empty.
			if(cursor != null) {
				cursor.close();
			}

			System.out.println("contactUtils 耗时时间->" + (System.currentTimeMillis()-startTime));

		}

		return true;
	}

	/**
	 * Needs a non-null list and a path starting with "/". It writes only when the file does not
	 * exist yet: an existing file is left untouched and false is returned. A
	 * NotSerializableException from a list element is an IOException, so it also yields false.
	 */
	public static boolean contactsToFile(List<HLContact> contacts, String filePath)
	{
		if (contacts == null || filePath == null || !filePath.startsWith("/")) {
			return false;
		}

		File file = new File(filePath);
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		if(!file.exists())
		{
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			try {
				file.createNewFile();
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(contacts);
				// The finally block still runs after this return, closing the object stream and
				// then the file stream.
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (oos != null) {
						oos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	public static List<HLContact> fileToContacts(String filePath)
	{
		File file = new File(filePath);
		List<HLContact> contacts = null;
		if(file.exists() && !file.isDirectory())
		{
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = new FileInputStream(file);
				// resolveClass runs for every class descriptor in the stream before the class is
				// loaded. A name rejected by isContactBackupClass throws InvalidClassException, an
				// IOException, which is caught below and leaves the result null.
				ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						if (!isContactBackupClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "unexpected class in contacts file");
						}
						return super.resolveClass(desc);
					}
				};
				contacts =  (List<HLContact>) ois.readObject();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (ois != null) {
						ois.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return contacts;
	}

	/**
	 * Array names are unwrapped first: all leading '[' are stripped. A single remaining character
	 * is a primitive array, e.g. "[I" gives "I" and true, while "[Ljava.lang.String;" becomes
	 * "java.lang.String". Number is listed because the serialized descriptors of Integer and Long
	 * also carry their Number superclass.
	 */
	private static boolean isContactBackupClass(String name) {
		if (name.startsWith("[")) {
			while (name.startsWith("[")) {
				name = name.substring(1);
			}
			if (name.length() == 1) {
				return true;
			}
			if (name.startsWith("L") && name.endsWith(";")) {
				name = name.substring(1, name.length() - 1);
			}
		}
		return name.startsWith("com.calberio.contact.")
				|| name.equals("java.util.ArrayList")
				|| name.equals("java.lang.String")
				|| name.equals("java.lang.Number")
				|| name.equals("java.lang.Integer")
				|| name.equals("java.lang.Long")
				|| name.equals("java.lang.Boolean");
	}

}
