/*
 * Runs the screens that reach a camera against a real HTTP process started once for the class on a
 * free loopback port. A second port, taken while free and then released, gives a camera that does
 * not answer. Tests store cameras in preferences, build the activity, then use Host.waitFor to run
 * the main looper until the background work shows its result. ask talks to the same process
 * directly to set up or read back its settings.
 */
package com.NordaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The screens that talk to a camera, against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	static Process camera;
	static String url, down;

	@BeforeClass
	public static void startCamera() throws Exception {
		int port = Host.freePort();
		camera = Host.startCamera(port);
		url = "http://127.0.0.1:" + port;
		down = "http://127.0.0.1:" + Host.freePort();
	}

	@AfterClass
	public static void stopCamera() {
		camera.destroy();
	}

	/** Lets no thread of the app outlive the test. */
	@After
	public void endThreads() throws Exception {
		Host.endThreads();
	}

	/** What the camera answers to an admin's request. */
	private static String ask(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
		// Basic authentication: Base64 of "user:password", with the same admin login the process
		// was started with.
		c.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString((Host.USER + ":" + Host.PASSWORD).getBytes()));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes()).trim();
		}
	}

	@Test
	public void startStoresWhichCamerasAnswer() throws Exception {
		Host.storeCamera("Camera 1", "Door", url, Host.USER);
		Host.storeCamera("Camera 2", "Yard", down, Host.USER);
		// The stale "false" in slot 1 must be replaced by "true", which shows that the start
		// screen checks the cameras instead of keeping old values.
		Host.prefs().edit().putString("isOnlineCamera 1", "false").commit();
		StartTest.afterSplash();
		assertEquals("true", Host.prefs().getString("isOnlineCamera 1", ""));
		assertEquals("false", Host.prefs().getString("isOnlineCamera 2", ""));
	}

	@Test
	public void thumbnailsFrameTheSnapshotOrShowOffline() throws Exception {
		Host.storeCamera("Camera 2", "Door", url, Host.USER); // the first slot is free
		Host.storeCamera("Camera 3", "Yard", down, Host.USER);
		Host.storeCamera("Camera 4", "Gate", url, Host.USER);
		// Slot 4 answers but is marked offline, and it is still expected to get the offline
		// thumbnail, like slot 3, which cannot be reached.
		Host.prefs().edit().putString("isOnlineCamera 4", "false").commit();
		Grid grid = Robolectric.buildActivity(Grid.class).setup().get();
		GridView thumbs = grid.findViewById(R.id.sdcard);
		Host.waitFor(() -> !grid.dialog.isShowing());
		Bitmap framed = ((BitmapDrawable) ((ImageView) thumbs.getChildAt(0).findViewById(R.id.icon_image)).getDrawable()).getBitmap();
		Bitmap offline = ((BitmapDrawable) ((ImageView) thumbs.getChildAt(1).findViewById(R.id.icon_image)).getDrawable()).getBitmap();
		// The snapshot is expected framed to 150 pixels wide, with the border colour near the
		// corner and a centre pixel matching none of the other colours tested.
		assertEquals(150, framed.getWidth());
		assertEquals(0xFF263238, framed.getPixel(2, 2)); // the frame's border
		int picture = framed.getPixel(75, 56);
		assertTrue(picture != 0xFFB0BEC5 && picture != 0xFF9E9E9E && picture != 0); // neither placeholder nor offline
		assertEquals(0xFF9E9E9E, offline.getPixel(2, 2));
		Bitmap notFetched = ((BitmapDrawable) ((ImageView) thumbs.getChildAt(2).findViewById(R.id.icon_image)).getDrawable()).getBitmap();
		assertEquals(0xFF9E9E9E, notFetched.getPixel(2, 2));
		assertEquals("Yard", ((TextView) thumbs.getChildAt(1).findViewById(R.id.icon_text)).getText().toString());
		// Grid items 0 to 2 are slots 2 to 4, and the tapped item 1 (slot 3) is expected with
		// position 2, the item index plus one.
		shadowOf(thumbs).performItemClick(1);
		Intent live = shadowOf(grid).getNextStartedActivity();
		assertEquals(down, live.getStringExtra("filename"));
		assertEquals(2, live.getIntExtra("position", -1));
	}

	@Test
	public void thumbnailsProgressEndsWithNothingToLoadAndOnLeaving() throws Exception {
		// A camera with an empty URL gives nothing to load, and the progress dialog must still
		// close.
		Host.storeCamera("Camera 1", "Door", "", Host.USER);
		Grid empty = Robolectric.buildActivity(Grid.class).setup().get();
		Host.waitFor(() -> !empty.dialog.isShowing());
		Host.storeCamera("Camera 1", "Door", url, Host.USER);
		ActivityController<Grid> grid = Robolectric.buildActivity(Grid.class).setup();
		// Destroying the screen mid-load must dismiss the dialog at once, and the thumbnail that
		// finishes afterwards must still raise gridThumb above zero.
		grid.pause().stop().destroy(); // leaving finishes the screen while its thumbnail loads
		assertFalse(grid.get().dialog.isShowing());
		Host.waitFor(() -> grid.get().gridThumb > 0); // the late thumbnail still ends well
	}

	@Test
	public void settingsAreReadFromTheCameraAndSavedBackByAnAdmin() throws Exception {
		// Puts the camera into a known state first, so the screen's first values can be checked
		// before they are changed.
		ask("/form/setAlarm?ENABLE=1");
		ask("/form/setAudio?ENABLE=0");
		ask("/form/setNightVision?BWCTRL=2&LEDCTRL=2");
		Host.storeCamera("Camera 2", "Door", url, Host.USER); // the first slot is free
		Host.prefs().edit().putString("StreamCamera 2", "1").commit();
		CamSettings settings = Robolectric.buildActivity(CamSettings.class,
				new Intent().putExtra("CameraID", -1)).setup().get();
		CheckBox alarm = settings.findViewById(R.id.Alarm), audio = settings.findViewById(R.id.audio);
		Spinner infrared = settings.findViewById(R.id.infrared), stream = settings.findViewById(R.id.stream);
		// dialog2 is null until the screen creates it, so both checks are needed.
		Host.waitFor(() -> settings.dialog2 != null && !settings.dialog2.isShowing());
		assertTrue(alarm.isChecked());
		assertFalse(audio.isChecked());
		assertEquals(2, infrared.getSelectedItemPosition());
		assertEquals(1, stream.getSelectedItemPosition());
		alarm.setChecked(false);
		audio.setChecked(true);
		infrared.setSelection(1);
		stream.setSelection(0);
		settings.findViewById(R.id.Save).performClick();
		assertEquals("Sucsessfully save the settings", Host.alert());
		assertEquals("ENABLE=0", ask("/form/getAlarm"));
		assertEquals("ENABLE=1", ask("/form/getAudio"));
		assertEquals("LEDCTRL=1", ask("/form/getNightVision"));
		// The read-back answers show that the changes reached the camera, while the stream choice
		// is kept only in preferences.
		assertEquals("0", Host.prefs().getString("StreamCamera 2", ""));
	}

	@Test
	public void onlyAnAdminMaySaveSettingsOfACamera() throws Exception {
		CamSettings none = Robolectric.buildActivity(CamSettings.class,
				new Intent().putExtra("CameraID", -1)).setup().get();
		none.findViewById(R.id.Save).performClick();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // no camera: nothing to wait for
		// The same camera stored under user "guest" instead of Host.USER is expected to be refused
		// with an alert.
		Host.storeCamera("Camera 1", "Door", url, "guest");
		CamSettings settings = Robolectric.buildActivity(CamSettings.class,
				new Intent().putExtra("CameraID", -1)).setup().get();
		settings.findViewById(R.id.Save).performClick();
		assertEquals("You have to be an Admin user to change camera setting.", Host.alert());
	}

	@Test
	public void loadersForOtherCode() throws Exception {
		assertTrue(CheckCamera.isCameraOnline(Host.USER, Host.PASSWORD, url));
		assertFalse(CheckCamera.isCameraOnline(Host.USER, "wrong", url));
		// -1 marks "no answer yet". The loaders report 1 or 0 for online and a bitmap or null for
		// a snapshot, and waitFor polls until all four callbacks have run.
		int[] online = { -1, -1 };
		new AsyncImageLoader().loadDrawable(url, d -> online[0] = d);
		new AsyncImageLoader().loadDrawable(down, d -> online[1] = d);
		Bitmap[] snapshot = new Bitmap[1];
		boolean[] refused = new boolean[1];
		AsyncGridImageLoader.loadDrawable(url, Host.USER, Host.PASSWORD, b -> snapshot[0] = b);
		// The wrong password must still call back, with a null bitmap.
		AsyncGridImageLoader.loadDrawable(url, Host.USER, "wrong", b -> refused[0] = b == null);
		Host.waitFor(() -> online[0] >= 0 && online[1] >= 0 && snapshot[0] != null && refused[0]);
		assertEquals(1, online[0]);
		assertEquals(0, online[1]);
		assertEquals(320, snapshot[0].getWidth());
	}
}
