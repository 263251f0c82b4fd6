/*
 * Opens the live view from the list against a camera process started fresh for each test. It finds
 * the MjpegView in the screen's content and draws it into a 320 by 240 bitmap until a frame
 * appears, then checks the online flag, the snapshot and the menu. After each test the process is
 * stopped, which ends the view's stream, and Host.endThreads waits for the app's threads to
 * finish.
 */
package com.NordaRex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mjpegsample.MjpegView;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	Process camera;
	String url;

	@Before
	public void startCamera() throws Exception {
		int port = Host.freePort();
		camera = Host.startCamera(port);
		url = "http://127.0.0.1:" + port;
	}

	/** Stopping the camera ends the views' streams, so no thread of the app outlives the test. */
	@After
	public void stopCamera() throws Exception {
		camera.destroy();
		// Blocks until the process has exited, so its connections are closed before the threads
		// are checked.
		camera.waitFor();
		Host.endThreads();
	}

	/** Taps the first camera of the list and starts the live view it asks for. */
	private ViewImage openFromList() throws Exception {
		ImageGriD list = Robolectric.buildActivity(ImageGriD.class).setup().get();
		// Row 0 is the only camera each test stores, in slot 1.
		shadowOf(list.getListView()).performItemClick(0);
		return Robolectric.buildActivity(ViewImage.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Waits until the live view's own worker has ended. */
	private static void workerEnds() throws InterruptedException {
		Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(ViewImage.class.getName() + "$")));
	}

	/** Draws the view until it shows a frame rather than its black background. */
	private static void waitForFrame(MjpegView view) throws InterruptedException {
		// Measured and laid out by hand, so onDraw fits the frame into a 320 by 240 area.
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 240);
		Bitmap screen = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		Host.waitFor(() -> {
			view.draw(new Canvas(screen));
			// A black pixel near the corner means only the background has been drawn so far.
			return screen.getPixel(5, 5) != 0xFF000000;
		});
	}

	private static MjpegView shown(ViewImage live) throws InterruptedException {
		ViewGroup content = live.findViewById(android.R.id.content);
		Host.waitFor(() -> content.getChildCount() > 0);
		return (MjpegView) content.getChildAt(0);
	}

	@Test
	public void showsTheCameraStreamAndStoresItOnline() throws Exception {
		Host.storeCamera("Camera 1", "Door", url, Host.USER);
		Host.prefs().edit().putString("isOnlineCamera 1", "false").commit();
		ViewImage live = openFromList();
		waitForFrame(shown(live));
		Host.waitFor(() -> "true".equals(Host.prefs().getString("isOnlineCamera 1", "")));
		workerEnds();
	}

	@Test
	public void snapshotSavesTheChosenStreamsFrame() throws Exception {
		Host.storeCamera("Camera 1", "Door", url, Host.USER);
		Host.prefs().edit().putString("StreamCamera 1", "1").commit();
		ViewImage live = openFromList();
		waitForFrame(shown(live));
		shadowOf(live).clickMenuItem(ViewImage.MENU_SNAP_SHOT);
		assertEquals("Picture saved", Host.alert());
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The saved JPEG is read back as the first file listed in the pictures folder.
		BufferedImage saved = ImageIO.read(new File(pictures, pictures.list()[0]));
		assertEquals(320, saved.getWidth());
		assertEquals(240, saved.getHeight());
	}

	@Test
	public void unreachableCameraIsOffline() throws Exception {
		// A port taken while free gives a camera that refuses connections.
		Host.storeCamera("Camera 1", "Door", "http://127.0.0.1:" + Host.freePort(), Host.USER);
		openFromList();
		assertEquals("Camera offline", Host.alert());
		assertEquals("false", Host.prefs().getString("isOnlineCamera 1", ""));
		Host.confirm();
		workerEnds();
	}

	@Test
	public void menuOpensItsScreensAndSoundOnlyForAdmin() throws Exception {
		Host.storeCamera("Camera 1", "Door", url, Host.USER);
		// Snapshot is left out because it shows an alert instead of opening a screen, as the
		// previous test shows.
		Host.checkMenu(this::openFromList, "Snapshot");
		Host.storeCamera("Camera 1", "Door", url, "guest");
		shadowOf(openFromList()).clickMenuItem(ViewImage.MENU_VIDEO);
		assertEquals("Please enter admin login details", Host.alert());
		assertEquals("Camera offline", Host.alert()); // the camera refuses the guest's login
	}
}
