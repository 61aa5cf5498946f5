/*
 * Drives the search screen from an admin session opened on a seeded folder. One test submits
 * "report" through the keyboard's search action and expects matches from the folder and its
 * subfolder but not unrelated names. The other points the current device at an address nobody
 * answers, then expects the failure toast and no loading dialog left showing, and restores the
 * host afterwards.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.nas.kingfast.R;
import com.calberio.view.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Search by name in the open folder and its subfolders. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void findsMatchingNamesBelowTheOpenFolder() {
		LanSession.folder("sda1/search", "report-a.txt", "deep/Report-b.txt", "other.txt");
		AppRunner runner = new AppRunner(null);
		LanSession.openAsAdmin(runner, "sda1/search", "deep/", "other.txt", "report-a.txt");
		runner.click(R.id.iv_search);
		runner.waitFor(SearchActivity.class, 20000);
		runner.type(R.id.et_search, "report");
		((EditText) runner.find(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		runner.waitForText("report-a.txt", 20000);
		// "Report-b.txt" lies in the subfolder and differs in case from the query, so a match
		// shows the search goes below the open folder and ignores case.
		runner.waitForText("Report-b.txt", 20000);
		// A null result means no view shows this non-matching name.
		assertNull(runner.findText("other.txt"));
	}

	@Test
	public void aSearchTheNasNeverGetsClosesTheLoadingDialogAndSaysSo() {
		LanSession.folder("sda1/search", "report-a.txt");
		AppRunner runner = new AppRunner(null);
		LanSession.openAsAdmin(runner, "sda1/search", "report-a.txt");
		runner.click(R.id.iv_search);
		SearchActivity search = runner.waitFor(SearchActivity.class, 20000);
		NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
		String host = nas.getHost();
		nas.setHost("127.0.0.1:9"); // the NAS has dropped off the LAN: nothing answers
		try {
			runner.type(R.id.et_search, "report");
			((EditText) runner.find(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			runner.waitForToast(search.getString(R.string.action_exception), 20000);
			// Passes if the newest dialog is not a LoadingDialog or is no longer showing.
			assertFalse("loading dialog still up", ShadowDialog.getLatestDialog() instanceof LoadingDialog
					&& ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// The device comes from a shared singleton, so its original host is put back even when
			// an assertion fails.
			nas.setHost(host);
		}
	}
}
