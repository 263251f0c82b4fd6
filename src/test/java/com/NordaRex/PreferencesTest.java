/*
 * Checks the camera edit screen by opening it the way the list's menu does, filling its fields,
 * pressing Save and then reading back the shared preferences from Host.prefs. Cameras are seeded
 * with Host.storeCamera and read back under keys made of a field prefix and the camera id, such as
 * URLCamera 1. The tests cover the edited URL keeping its scheme, choosing a camera by spinner or
 * by a CameraID extra, and the label images that follow focus.
 */
package com.NordaRex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/** Opens Preference from the list's menu, as the user does. */
	private Preferences open() {
		ImageGriD list = Robolectric.buildActivity(ImageGriD.class).setup().get();
		// The menu click only records the intent the list would start, and Preferences is built
		// from that same intent so it keeps any extras the list adds.
		shadowOf(list).clickMenuItem(ImageGriD.MENU_PREFERENCE);
		Intent edit = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(Preferences.class, edit).setup().get();
	}

	@Test
	public void savesTheEditedCameraKeepingItsScheme() throws Exception {
		Host.storeCamera("Camera 1", "Door", "http://door.example", "admin");
		Preferences edit = open();
		TextView url = edit.findViewById(R.id.EditURL);
		assertEquals("door.example", url.getText().toString());
		((TextView) edit.findViewById(R.id.EditName)).setText("Front door");
		url.setText("front.example:81");
		((TextView) edit.findViewById(R.id.EditUsername)).setText("guest");
		((TextView) edit.findViewById(R.id.EditPassword)).setText("pw");
		edit.findViewById(R.id.Save).performClick();
		assertEquals("You have successfully saved selected camera", Host.alert());
		assertEquals("Front door", Host.prefs().getString("CameraNameCamera 1", ""));
		assertEquals("http://front.example:81", Host.prefs().getString("URLCamera 1", ""));
		assertEquals("guest", Host.prefs().getString("UsernameCamera 1", ""));
		assertEquals("pw", Host.prefs().getString("PasswordCamera 1", ""));
	}

	@Test
	public void savesTheCameraPickedOrGivenWhenASlotBeforeItIsFree() throws Exception {
		Host.storeCamera("Camera 1", "Door", "http://door.example", "admin");
		Host.storeCamera("Camera 3", "Gate", "http://gate.example", "admin");
		Preferences edit = open();
		((Spinner) edit.findViewById(R.id.PICK_CAM)).setSelection(1);
		// Spinner position 1 picks the second stored camera, Camera 3, even though slot Camera 2
		// is empty. The fields fill in later, so the test waits until the name shows Gate.
		Host.waitFor(() -> ((TextView) edit.findViewById(R.id.EditName)).getText().toString().equals("Gate"));
		((TextView) edit.findViewById(R.id.EditName)).setText("Back gate");
		edit.findViewById(R.id.Save).performClick();
		assertEquals("You have successfully saved selected camera", Host.alert());
		assertEquals("Back gate", Host.prefs().getString("CameraNameCamera 3", ""));
		// CameraID is the int 1 here, and with Camera 2 unused it reaches Camera 3, which is now
		// named Back gate.
		Preferences given = Robolectric.buildActivity(Preferences.class, new Intent().putExtra("CameraID", 1)).setup().get();
		Host.waitFor(() -> ((TextView) given.findViewById(R.id.EditName)).getText().toString().equals("Back gate"));
		((TextView) given.findViewById(R.id.EditName)).setText("Side gate");
		given.findViewById(R.id.Save).performClick();
		assertEquals("Side gate", Host.prefs().getString("CameraNameCamera 3", ""));
		// Camera 1 still being named Door shows that neither save wrote into the first slot.
		assertEquals("Door", Host.prefs().getString("CameraNameCamera 1", ""));
	}

	@Test
	public void eachLabelHighlightsWhileItsFieldHasFocus() {
		Host.storeCamera("Camera 1", "Door", "http://door.example", "admin");
		Preferences edit = open();
		// Each row holds a field id, the id of its label image, the label's normal drawable and
		// the label's highlighted drawable.
		int[][] pairs = { { R.id.EditName, R.id.ImgCameraName, R.drawable.camera_name, R.drawable.camera_name_highlighted },
				{ R.id.EditURL, R.id.imgURL, R.drawable.ip_port, R.drawable.ip_port_highlighted },
				{ R.id.EditUsername, R.id.imgUsername, R.drawable.username, R.drawable.username_highlighted },
				{ R.id.EditPassword, R.id.imgPassword, R.drawable.password, R.drawable.password_highlighted } };
		for (int i = 0; i < pairs.length; i++) {
			edit.findViewById(pairs[i][0]).requestFocus();
			assertEquals(pairs[i][3], shadowOf(edit.findViewById(pairs[i][1]).getBackground()).getCreatedFromResId());
			// Focus moves to the next row's field, and the modulo wraps the last row back to the
			// first, so the label just left must fall back to its normal drawable.
			edit.findViewById(pairs[(i + 1) % pairs.length][0]).requestFocus();
			assertEquals(pairs[i][2], shadowOf(edit.findViewById(pairs[i][1]).getBackground()).getCreatedFromResId());
		}
	}
}
