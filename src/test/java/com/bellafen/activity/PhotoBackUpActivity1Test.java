/*
 * Puts three contacts into the phone's contacts provider, logs into the NAS and backs them up from
 * the contacts backup screen. The .hlc file written to the NAS is then read with the app's own
 * HLContactUtils, and the names, phones and emails are checked. With auto backup switched on, one
 * more contact must produce a second file that holds all four names. The toggle is tapped again in
 * a finally block, so it ends in the state it started in.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.contact.HLContact;
import com.calberio.contact.HLContactUtils;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts go to a .hlc file in the NAS's Backup/<model>/Contacts/, counts and
 * time show; auto backup runs when the phone has more contacts than the newest backup.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBackUpActivity1Test {
	/**
	 * The folder name includes Build.MODEL, so the path follows whatever model the Robolectric
	 * device reports.
	 */
	private static final File CONTACTS = new File(LanSession.DISKS, "sda1/Backup/" + Build.MODEL + "/Contacts");

	/** Adds a contact to the phone as its contacts app does: a raw contact with name, phone and email rows. */
	static void contact(String name, String phone, String email) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The raw contact is operation 0. Every data row added after it refers back to that index
		// for its raw contact id.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
		ops.add(row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name));
		if (phone != null) {
			ops.add(row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone));
		}
		if (email != null) {
			ops.add(row(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email));
		}
		try {
			RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static ContentProviderOperation row(String kind, String column, String value) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, kind).withValue(column, value).build();
	}

	/** The contacts in the newest .hlc file of the NAS's contacts folder, by name. */
	private static List<HLContact> newestBackup() {
		File newest = null;
		// The greatest name in string order counts as newest. For contact_<digits>.hlc names of
		// equal length, that is the largest number. The folder must exist and hold a file, or this
		// throws.
		for (File f : CONTACTS.listFiles()) {
			newest = newest == null || f.getName().compareTo(newest.getName()) > 0 ? f : newest;
		}
		return HLContactUtils.fileToContacts(newest.getAbsolutePath());
	}

	@Test
	public void backsUpTheContactsAndAutoBackupFollowsANewOne() {
		// The folder is emptied and recreated so that the file counts below see only this test's
		// backups.
		LanSession.delete(CONTACTS);
		CONTACTS.mkdirs();
		final AppRunner runner = new AppRunner(null);
		contact("Ann Lee", "555-0101", "ann@example.com");
		contact("Bo Chan", "555-0102", null);
		contact("Cy Diaz", null, "cy@example.com");
		LanSession.login(runner, "admin", "12345678");
		runner.click(R.id.ll_tools);
		runner.click(R.id.ll_backUp_contact);
		PhotoBackUpActivity1 screen = runner.waitFor(PhotoBackUpActivity1.class, 20000);
		// The label and the count 3 are matched as one string, for example the local count label
		// followed directly by "3".
		runner.waitForText(screen.getString(R.string.local_count) + 3, 20000);

		runner.click(R.id.tv_copy);
		runner.waitForText(screen.getString(R.string.cloud_count) + 3, 20000);
		// One backup run must write exactly one file, named contact_ followed by digits.
		assertEquals(1, CONTACTS.list().length);
		assertTrue(CONTACTS.list()[0].matches("contact_\\d+\\.hlc"));
		List<HLContact> backup = newestBackup();
		// Entries are checked by index: Ann Lee first and Cy Diaz third, the order in which the
		// contacts were inserted.
		assertEquals("Ann Lee", backup.get(0).getName());
		assertArrayEquals(new String[] {"555-0101"}, backup.get(0).getPhones());
		assertArrayEquals(new String[] {"ann@example.com"}, backup.get(0).getEmails());
		assertEquals("Cy Diaz", backup.get(2).getName());
		TextView time = (TextView) runner.find(R.id.tv_date);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertTrue(time.getText().toString().startsWith(screen.getString(R.string.back_time)));

		// Switches auto backup on, so a contact added afterwards should set off a new backup.
		runner.tap(R.id.toggleView);
		try {
			contact("Di Eng", "555-0104", null);
			// Up to 30 s of app time for the second file to appear after the fourth contact is
			// added.
			assertTrue("auto backup wrote a second file", runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return CONTACTS.list().length == 2;
				}
			}, 30000));
			// runUntil returns as soon as the file exists, so one more second of app time passes
			// before the file is read.
			runner.run(1000);
			List<String> names = new ArrayList<String>();
			for (HLContact c : newestBackup()) {
				names.add(c.getName());
			}
			assertEquals(Arrays.asList("Ann Lee", "Bo Chan", "Cy Diaz", "Di Eng"), names);
		} finally {
			// A second tap switches auto backup off again, even when an assertion above failed.
			runner.tap(R.id.toggleView);
		}
	}
}
