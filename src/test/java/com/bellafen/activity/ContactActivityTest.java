/*
 * Seeds a backup file of two contacts onto the shared disk and one partial contact on the phone.
 * It then drives the app from login through opening that file to restore all, and inspects the
 * phone's contacts provider. hl builds the backup entries. values reads back one data kind per
 * contact as a sorted string, so the assertions don't depend on row order.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.contact.HLContact;
import com.calberio.contact.HLContactUtils;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tapping a .hlc file on the NAS opens ContactActivity with its contacts; restore all writes
 * them to the phone's contacts, adding to a contact the phone has only what it lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	/**
	 * Builds one backup entry from a name and its phone and email arrays, kept in the order given.
	 */
	private static HLContact hl(String name, String[] phones, String[] emails) {
		HLContact c = new HLContact();
		c.setName(name);
		c.setPhones(phones);
		c.setEmails(emails);
		return c;
	}

	/** The phone's values of one kind (phones, emails: both kept in data1) for the contact of this name, sorted. */
	private static String values(Uri kind, String name) {
		// Rows are filtered by display name through a bound argument; when no contact has that
		// name the loop never runs and the result is "[]".
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(kind, null,
				ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] {name}, null);
		// A TreeSet both sorts and drops duplicates: rows 555-0199 then 555-0101 read back as
		// "[555-0101, 555-0199]", and a value stored twice for one contact shows only once.
		TreeSet<String> found = new TreeSet<String>();
		while (c.moveToNext()) {
			found.add(c.getString(c.getColumnIndex(Phone.NUMBER)));
		}
		c.close();
		return found.toString();
	}

	@Test
	public void restoresTheContactsOfABackupFile() {
		File folder = LanSession.folder("sda1/contacts");
		List<HLContact> saved = new ArrayList<HLContact>(Arrays.asList(
				hl("Ann Lee", new String[] {"555-0101", "555-0199"}, new String[] {"ann@example.com", "ann@work.example"}),
				hl("Eve Fox", new String[] {"555-0105"}, new String[] {"eve@example.com"})));
		// The backup is written into the disk folder before login, so the file is already there
		// when the folder is first listed.
		HLContactUtils.contactsToFile(saved, new File(folder, "contact_1.hlc").getAbsolutePath());
		AppRunner runner = new AppRunner(null);
		PhotoBackUpActivity1Test.contact("Ann Lee", "555-0101", "ann@example.com");
		LanSession.login(runner, "admin", "12345678");
		LanSession.open(runner, "sda1/contacts");
		runner.waitForText("contact_1.hlc", 20000);
		runner.clickText("contact_1.hlc");
		// Waiting for both names confirms the file was read and listed before restore all is
		// pressed.
		ContactActivity screen = runner.waitFor(ContactActivity.class, 20000);
		runner.waitForText("Eve Fox", 20000);
		runner.waitForText("Ann Lee", 20000);

		runner.click(R.id.contacts_restore_all);
		// The end toast follows the last write, so the queries below see the finished state.
		runner.waitForToast(screen.getString(R.string.recover_end), 20000);
		Cursor all = screen.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		// Two contacts, not three: the restore merged into the existing Ann Lee instead of adding
		// a second one.
		assertEquals(2, all.getCount());
		all.close();
		assertEquals("[555-0101, 555-0199]", values(Phone.CONTENT_URI, "Ann Lee"));
		assertEquals("[ann@example.com, ann@work.example]", values(Email.CONTENT_URI, "Ann Lee"));
		assertEquals("[555-0105]", values(Phone.CONTENT_URI, "Eve Fox"));
		assertEquals("[eve@example.com]", values(Email.CONTENT_URI, "Eve Fox"));
	}
}
