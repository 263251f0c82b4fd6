/*
 * Deletes the first listed camera through the list's settings menu. It checks that each later
 * camera moves up one slot with all of its fields and that the last slot is emptied.
 */
package com.NordaRex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteCameraTest {
	@Test
	public void deletingMovesTheLaterCamerasUp() throws Exception {
		String[] names = { "Door", "Yard", "Gate" };
		for (int i = 0; i < 3; i++) { // the first slot is free
			Host.storeCamera("Camera " + (i + 2), names[i], "http://" + names[i] + ".example", "admin");
		}
		// A Stream value in slot 4 shows that fields beyond name and URL move with the camera,
		// here to slot 3.
		Host.prefs().edit().putString("StreamCamera 4", "1").commit();
		ImageGriD list = Robolectric.buildActivity(ImageGriD.class).setup().get();
		shadowOf(list).clickMenuItem(ImageGriD.MENU_SETTINGS);
		DeleteCamera delete = Robolectric.buildActivity(DeleteCamera.class, shadowOf(list).getNextStartedActivity()).setup().get();
		shadowOf(delete.getListView()).performItemClick(0);
		assertEquals("Are you sure you want to delete Door ?", Host.alert());
		Host.confirm();
		assertEquals("Yard", Host.prefs().getString("CameraNameCamera 2", ""));
		assertEquals("http://Gate.example", Host.prefs().getString("URLCamera 3", ""));
		assertEquals("1", Host.prefs().getString("StreamCamera 3", ""));
		assertEquals("", Host.prefs().getString("CameraNameCamera 4", ""));
		// The delete screen's own list is expected to refresh to the two cameras left.
		assertEquals(2, delete.getListView().getAdapter().getCount());
	}
}
