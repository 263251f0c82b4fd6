package com.NordaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: the camera stand-in, stored cameras, waiting, alerts and the app's threads. */
final class Host {
	static final String USER = "admin", PASSWORD = "secret";

	/** Starts stubs/IpCamera.java on a free loopback port, as the README does. */
	static Process startCamera(int port) throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/IpCamera.java", String.valueOf(port), USER, PASSWORD).redirectErrorStream(true).start();
		p.getInputStream().read();
		return p;
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Splash.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static void storeCamera(String slot, String name, String url, String user) {
		prefs().edit().putString("CameraName" + slot, name).putString("URL" + slot, url)
				.putString("Username" + slot, user).putString("Password" + slot, PASSWORD).commit();
	}

	/** Runs the main looper until the condition holds, for up to 30 seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** The screen each menu item names; "List" closes the screen, back to the list below it. */
	private static final Map<String, Class<?>> NAMED = Map.of("Add Camera", AddCamera.class, "Thumbnail", Grid.class,
			"Delete", DeleteCamera.class, "Contact US", SendEmail.class, "Help", Help.class, "Camera Settings",
			CamSettings.class, "Preference", Preferences.class, "Refresh", Grid.class, "Disable Sound",
			ViewImage.class, "Enable Sound", VideoSound.class);

	/** Selects each item of the screen's options menu, on a new screen each time, and checks what opens. */
	static void checkMenu(Callable<Activity> screen, String... others) throws Exception {
		Menu menu = new RoboMenu(RuntimeEnvironment.getApplication());
		screen.call().onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			String title = menu.getItem(i).getTitle().toString();
			if (Arrays.asList(others).contains(title)) {
				continue;
			}
			Activity a = screen.call();
			a.onOptionsItemSelected(menu.getItem(i));
			Intent next = shadowOf(a).getNextStartedActivity();
			String what = a.getClass().getSimpleName() + ": " + title;
			if (title.equals("List")) {
				assertTrue(what, next == null ? a.isFinishing()
						: next.getComponent().getClassName().equals(ImageGriD.class.getName()));
			} else {
				assertEquals(what, NAMED.get(title).getName(),
						next == null ? null : next.getComponent().getClassName());
			}
		}
	}

	private static AlertDialog last;

	/**
	 * The message of the next alert that is not a progress dialog, once its window is showing.
	 * Alerts shown before are forgotten, so the next call waits for a new one.
	 */
	static String alert() throws InterruptedException {
		last = null;
		waitFor(() -> {
			for (Object d : ShadowDialog.getShownDialogs().toArray()) {
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog)
						&& ((AlertDialog) d).isShowing()) {
					last = (AlertDialog) d;
				}
			}
			return last != null;
		});
		ShadowDialog.reset();
		return shadowOf(last).getMessage().toString();
	}

	/** Presses the positive button of that alert and lets its listener run. */
	static void confirm() throws InterruptedException {
		last.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/**
	 * Ends the app's threads while the test's display still exists: quits the worker loopers
	 * that keep its alerts and waits, for up to 30 seconds, until none of its threads runs.
	 */
	static void endThreads() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().matches("com\\.(NordaRex|mjpegsample)\\..*"))) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper()) {
					looper.quitSafely();
				}
			}
			assertTrue("the app's threads still run", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
