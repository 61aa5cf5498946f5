package com.bellafen.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.http.HLNanoSmbFileHttpd;
import com.calberio.service.play.PlayFileService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The minute tick starts PlayFileService (the HTTP bridge the player reads from) again once it no longer runs. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenBroadcastReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theTickRestartsTheBridgeServiceOnlyWhenItIsGone() throws Exception {
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		assertEquals(400, bridge()); // the bridge answers a request without a file

		// while it runs, the tick starts nothing
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Idling the main looper delivers the tick; while the service runs, no start may be
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedService());

		// Stopping the service must close the port, which the IOException below shows.
		runner.stopService(PlayFileService.class);
		try {
			bridge();
			fail("the bridge still answers");
		} catch (IOException expected) {
			// no server on the port
		}
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Half a second for the restarted service to listen again.
		runner.run(500);
		assertEquals(400, bridge());
	}

	/**
	 * Returns the status for the bridge's root path; a refused connection surfaces as IOException.
	 */
	private static int bridge() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + HLNanoSmbFileHttpd.HOST + ":"
				+ HLNanoSmbFileHttpd.PORT + "/").openConnection();
		try {
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}
}
