/*
 * Reads four camera slots from the shared preferences file, probes each non-empty URL with an HTTP
 * request on one background thread, and stores each result as the string "true" or "false" under
 * an isOnline key. onCreate sets requestcount before the thread starts. checkCameraAvilability
 * increments responsecount after every probe, and the probe that makes the two counts equal starts
 * the next screen. That screen depends on the IsFirstTime flag, which defaults to true. With no
 * URL configured, the thread waits half a second and starts the screen itself.
 */
package com.NordaRex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Initial splash screen. Checks which configured cameras are reachable, then
 * opens the instructions on first run or the camera list otherwise.
 */
public class Splash extends Activity {
	/**
	 * ViewImage uses the same file name, so both activities read and write the same isOnline
	 * entries.
	 */
	public static final String PREFS_NAME = "StreamPrefsFile";
	private static final long SPLASHTIME = 3000;
	private static final int STOPSPLASH = 0;

	private ImageView splash;


	/**
	 * Each label is a key suffix. For example, "URL" + "Camera 2" reads the second slot's URL.
	 */
	String[] items = { "Camera 1", "Camera 2", "Camera 3", "Camera 4" };
	/**
	 * Holds one row per label in items. The columns are URL, username, password and the isOnline
	 * string.
	 */
	final String cameras[][] = new String[4][4];
	/**
	 * requestcount counts slots that have a URL, and responsecount counts finished probes. The
	 * next screen opens only when they match.
	 */
	int requestcount = 0, responsecount = 0;

	/** 
	 * Create the view. 
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);
		this.splash = (ImageView) this.findViewById(R.id.splashscreen);

		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();

		// A display taller than it is wide gets the portrait image; a square or wider display gets
		// the landscape one.
		if (h > w) {
			this.splash.setImageResource(R.drawable.splash);
		} else {
			this.splash.setImageResource(R.drawable.splash_l);
		}

		for (int i = 0; i < cameras.length; i++) {
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences(PREFS_NAME,
							Context.MODE_PRIVATE);
			cameras[i][0] = settings.getString("URL" + items[i], "");
			cameras[i][1] = settings.getString("Username" + items[i], "");
			cameras[i][2] = settings.getString("Password" + items[i], "");
			cameras[i][3] = settings.getString("isOnline" + items[i], "true");
			// Only slots with a URL are counted. For example, if only Camera 1 and Camera 3 have
			// URLs, requestcount becomes 2.
			if (cameras[i][0].length() != 0) {
				requestcount++;
			}

		}


		Thread t = new Thread() {
			/**
			 * Checks every configured camera. When no camera is configured,
			 * waits briefly and then moves on to the next screen.
			 */
			public void run() {
				for (int i = 0; i < cameras.length; i++) {
					if (cameras[i][0].length() != 0) {
						checkCameraAvilability(cameras[i][0], i);
					}
				}
				// With no URL, no probe runs and checkCameraAvilability never navigates. The
				// finally block opens the next screen even if the sleep is interrupted.
				if (requestcount == 0) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						boolean IsFirstTime = getApplicationContext()
								.getSharedPreferences(PREFS_NAME,
										Context.MODE_PRIVATE)
								.getBoolean("IsFirstTime", true);
						Intent intent;
						if (IsFirstTime) {
							intent = new Intent(getApplicationContext(),
									Instrction.class);
						} else {
							intent = new Intent(getApplicationContext(),
									ImageGriD.class);
						}
						startActivity(intent);
						finish();
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Orientation has changed, so just reset the screen image.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();

		if (h > w) {
			this.splash.setImageResource(R.drawable.splash);
		} else {
			this.splash.setImageResource(R.drawable.splash_l);
		}
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Checks whether the camera answers and stores its online state.
	 * Once every camera has been checked, opens the next screen.
	 * 
	 * @param stringUrl - String
	 * @param position - int
	 */
	public void checkCameraAvilability(String stringUrl, int position) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		URL url;
		try {
			url = new URL(stringUrl);
			HttpURLConnection httpcon = (HttpURLConnection) url
					.openConnection();
			// Each probe waits at most two seconds to connect and two to read. Probes run one
			// after another on the same thread, so these waits add up across cameras.
			httpcon.setConnectTimeout(2000);
			httpcon.setReadTimeout(2000);

			int responseCode = httpcon.getResponseCode();
			httpcon.disconnect();

			// Any status other than 200 marks the camera offline. For example, a 401 reply stores
			// "false".
			if (responseCode == HttpURLConnection.HTTP_OK) {
				editor.putString("isOnline" + items[position], "true");
			} else {
				editor.putString("isOnline" + items[position], "false");
			}
		} catch (UnknownHostException e) {
			editor.putString("isOnline" + items[position], "false");
		} catch (IOException e) {
			editor.putString("isOnline" + items[position], "false");
		} finally {
			// This runs after success and after either caught exception, so every probe counts.
			// With two URLs, the first probe leaves responsecount at 1, and the second makes it 2,
			// which equals requestcount and opens the next screen.
			responsecount++;
			editor.commit();
			if (requestcount == responsecount) {
				boolean IsFirstTime = getApplicationContext()
						.getSharedPreferences(PREFS_NAME,
								Context.MODE_PRIVATE).getBoolean(
								"IsFirstTime", true);
				Intent intent;
				if (IsFirstTime) {
					intent = new Intent(getApplicationContext(), Instrction.class);
				} else {
					intent = new Intent(getApplicationContext(), ImageGriD.class);
				}
				startActivity(intent);
				finish();
			}
		}

	}
}
