/*
 * Prints the main screen's id text and keeps the test alive for a set time.
 */
package com.nn.screenhelp;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: MainActivity under Robolectric, which plays the device here. It
 * prints what the screen shows and listens for peers for -Dstart.seconds (default 0).
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		System.out.println(((TextView) main.findViewById(R.id.hello)).getText());
		// Integer.getInteger reads the system property. With 0 the test ends at once; otherwise
		// stopAll closes everything only after the sleep.
		Thread.sleep(1000L * Integer.getInteger("start.seconds", 0));
	}
}
