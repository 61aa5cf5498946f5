package com.bellafen;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as a user starts it: Android (Robolectric) launches the launcher activity, and
 * the app's own timers and intents run for start.seconds (default 20); each screen it reaches is
 * saved as a PNG in target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() {
		AppRunner runner = new AppRunner("target/screens");
		runner.launch();
		Activity shown = null;
		// Read from the start.seconds system property, e.g. -Dstart.seconds=5 runs 5000 ms.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
		while (System.currentTimeMillis() < end) {
			Activity top = runner.top();
			// Compared by identity, so a second instance of the same screen is saved again under
			// the same name.
			if (top != shown) {
				shown = top;
				System.out.println("screen: " + top.getClass().getSimpleName() + " -> "
						+ runner.screenshot(top.getClass().getSimpleName()));
			}
			// Runs the app's timers and intents 500 ms between checks for a new screen.
			runner.run(500);
		}
	}
}
