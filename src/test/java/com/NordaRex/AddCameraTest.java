/*
 * Drives the add-camera form the way a user reaches it, from the list's add menu item, then fills
 * its four fields and presses Save. Each test reads the result from the alert the form shows and
 * from the shared preferences, where a camera in slot "Camera N" is kept under keys made of a
 * field name followed by the slot name.
 */
package com.NordaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	/** Lets no thread of the app outlive the test. */
	@After
	public void endThreads() throws Exception {
		Host.endThreads();
	}

	/** Opens the add form from the list's menu, as the user does. */
	private AddCamera openForm() {
		ImageGriD list = Robolectric.buildActivity(ImageGriD.class).setup().get();
		shadowOf(list).clickMenuItem(ImageGriD.MENU_ADD);
		// The started intent is handed to AddCamera, so the form gets whatever the list put in it,
		// such as the slot it chose.
		Intent add = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(AddCamera.class, add).setup().get();
	}

	private static void fill(AddCamera form, String name, String url, String user, String password) {
		((TextView) form.findViewById(R.id.EditName)).setText(name);
		((TextView) form.findViewById(R.id.EditURL)).setText(url);
		((TextView) form.findViewById(R.id.EditUsername)).setText(user);
		((TextView) form.findViewById(R.id.EditPassword)).setText(password);
		form.findViewById(R.id.Save).performClick();
	}

	@Test
	public void savesIntoTheFirstFreeSlotWithANormalisedUrl() throws Exception {
		Host.storeCamera("Camera 1", "Door", "http://door.example", "admin");
		fill(openForm(), "Yard", "yard.example:8080/", "admin", "pw");
		assertEquals("Camera successfully added", Host.alert());
		assertEquals("Yard", Host.prefs().getString("CameraNameCamera 2", ""));
		assertEquals("http://yard.example:8080", Host.prefs().getString("URLCamera 2", ""));
		assertEquals("admin", Host.prefs().getString("UsernameCamera 2", ""));
		assertEquals("pw", Host.prefs().getString("PasswordCamera 2", ""));
	}

	@Test
	public void urlAndPasswordAreRequired() throws Exception {
		fill(openForm(), "Yard", "", "admin", "pw");
		assertEquals("URL is requird", Host.alert());
		fill(openForm(), "Yard", "yard.example", "admin", "");
		assertEquals("Password is requird", Host.alert());
		// Neither refused save may have written anything to slot 1.
		assertFalse(Host.prefs().contains("URLCamera 1"));
	}

	@Test
	public void emptyUsernameSavesOnlyOnceAnonymousAccessIsConfirmed() throws Exception {
		fill(openForm(), "Yard", "http://yard.example", "", "");
		assertEquals("Are you sure you have enable anonymous access on camera ?", Host.alert());
		// The camera is saved only after the positive button of the confirmation alert is pressed.
		Host.confirm();
		assertEquals("Camera successfully added", Host.alert());
		assertEquals("http://yard.example", Host.prefs().getString("URLCamera 1", ""));
	}
}
