/*
 * Checks the camera list screen against what the shared preferences hold: one row per named camera
 * with its online icon, a hint when none is stored, the intent a tapped row starts, and the slot
 * the add menu hands to the form. Cameras are written into preferences with Host.storeCamera
 * before the activity is built, so they are there when it is set up.
 */
package com.NordaRex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
	@Test
	public void rowsShowEachCameraWithItsState() {
		Host.storeCamera("Camera 1", "Door", "http://door.example", "admin");
		Host.storeCamera("Camera 2", "Yard", "http://yard.example", "admin");
		Host.storeCamera("Camera 3", "", "http://gate.example", "admin"); // its name was cleared
		Host.prefs().edit().putString("isOnlineCamera 1", "true").putString("isOnlineCamera 2", "false").commit();
		ImageGriD list = Robolectric.buildActivity(ImageGriD.class).setup().get();
		ListAdapter rows = list.getListView().getAdapter();
		// Three cameras are stored but only two rows are expected, because the camera with an
		// empty name is not listed.
		assertEquals(2, rows.getCount());
		int[] icons = { R.drawable.camera_on, R.drawable.camera_off };
		// Names are expected with two leading spaces, and the stored "true" and "false" are
		// expected to map to camera_on and camera_off.
		String[] names = { "  Door", "  Yard" };
		for (int i = 0; i < 2; i++) {
			View row = rows.getView(i, null, list.getListView());
			assertEquals(names[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void emptyListAsksForACamera() throws Exception {
		Robolectric.buildActivity(ImageGriD.class).setup();
		assertEquals("Please click menu button to add camera.", Host.alert());
	}

	@Test
	public void tapOpensTheLiveViewOfThatCamera() {
		Host.storeCamera("Camera 2", "Door", "http://door.example", "admin"); // the first slot is free
		Host.prefs().edit().putString("StreamCamera 2", "0").putString("ValidationCamera 2", "1").commit();
		ImageGriD list = Robolectric.buildActivity(ImageGriD.class).setup().get();
		shadowOf(list.getListView()).performItemClick(0);
		Intent live = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewImage.class.getName(), live.getComponent().getClassName());
		assertEquals("http://door.example", live.getStringExtra("filename"));
		assertEquals("admin", live.getStringExtra("username"));
		assertEquals(Host.PASSWORD, live.getStringExtra("password"));
		// The first row is expected with position 1 even though its camera sits in slot 2, and
		// Stream carries the stored StreamCamera value as an int.
		assertEquals(1, live.getIntExtra("position", -1));
		assertEquals(0, live.getIntExtra("Stream", -1));
	}

	@Test
	public void addCameraTakesTheFirstFreeSlotUpToFour() throws Exception {
		Host.storeCamera("Camera 1", "Door", "http://door.example", "admin");
		ImageGriD list = Robolectric.buildActivity(ImageGriD.class).setup().get();
		shadowOf(list).clickMenuItem(ImageGriD.MENU_ADD);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(AddCamera.class.getName(), add.getComponent().getClassName());
		assertEquals("Camera 2", add.getStringExtra("CameraID"));
		// Filling slots 2 to 4 leaves no slot free, so the second click is expected to show an
		// alert instead of opening the form.
		for (int i = 2; i <= 4; i++) {
			Host.storeCamera("Camera " + i, "Cam" + i, "http://cam" + i + ".example", "admin");
		}
		shadowOf(list).clickMenuItem(ImageGriD.MENU_ADD);
		assertEquals("You have reach maximum number of camera", Host.alert());
	}
}
