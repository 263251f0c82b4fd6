package com.NordaRex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the camera stand-in, stored cameras, waiting and alerts. */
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

	/** The message of the newest alert that is not a progress dialog, once one is shown. */
	static String alert() throws InterruptedException {
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return shadowOf(found[0]).getMessage().toString();
	}
}
