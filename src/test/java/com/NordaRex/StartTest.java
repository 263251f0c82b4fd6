/*
 * Checks how the app starts. Splash opens Instrction while the IsFirstTime preference is not false
 * and opens ImageGriD after that, and Instrction's button clears the flag and opens the list.
 * afterSplash polls Host.waitFor until Splash has started its next screen, because Splash does
 * this only after its checks end. Host.endThreads runs after every test so that no app thread
 * carries over into the next one.
 */
package com.NordaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Lets no thread of the app outlive the test. */
	@After
	public void endThreads() throws Exception {
		Host.endThreads();
	}

	/** The screen Splash opens once its checks are done. */
	static Intent afterSplash() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent[] next = new Intent[1];
		// The lambda stores each polled intent in the one-element array, so the intent that ended
		// the wait is the one returned.
		Host.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void firstStartShowsInstructionsLaterTheList() throws Exception {
		assertEquals(Instrction.class.getName(), afterSplash().getComponent().getClassName());
		// commit writes synchronously, so the second Splash reads false.
		Host.prefs().edit().putBoolean("IsFirstTime", false).commit();
		assertEquals(ImageGriD.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void instructionsButtonOpensTheListForGood() {
		Instrction instructions = Robolectric.buildActivity(Instrction.class).setup().get();
		instructions.findViewById(R.id.instrctionButton).performClick();
		// getBoolean defaults to true here, so this passes only if the click actually wrote false.
		assertFalse(Host.prefs().getBoolean("IsFirstTime", true));
		assertEquals(ImageGriD.class.getName(),
				shadowOf(instructions).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "land")
	public void instructionsTakeTheLandscapeLayoutOnAWideScreen() {
		Instrction instructions = Robolectric.buildActivity(Instrction.class).setup().get();
		ImageButton button = instructions.findViewById(R.id.instrctionButton);
		assertEquals(R.drawable.landscape_welcome_button, shadowOf(button.getDrawable()).getCreatedFromResId());
	}
}
