/*
 * Shows one camera's MJPEG stream full screen in an MjpegView, with a menu of other screens and a
 * snapshot. onCreate builds the stream URL from the extras, then a worker thread runs imageDrow.
 * imageDrow retries opening the stream for about 15 seconds, attaches it to the view and records
 * the camera's isOnline result in the shared preferences. The snapshot item saves the current
 * frame on another thread and reports back through messageHandler, which shows its alert on the
 * main thread. Pausing the activity finishes it, so every visit opens a fresh stream.
 */
package com.NordaRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.mjpegsample.MjpegInputStream;
import com.mjpegsample.MjpegView;

public class ViewImage extends Activity {

	/**
	 * This is the same file Splash writes, so isOnline results stored here replace the splash
	 * check's results for that camera.
	 */
	public static final String PREFS_NAME = "StreamPrefsFile";
	private MjpegView mv;
	static int MENU_SETTINGS = 0x00, MENU_HELP = 0x01, MENU_QUIT = 0x02,
			MENU_ADD = 0x03, MENU_THUMB_VIEW = 0x04, MENU_SNAP_SHOT = 0x05,
			MENU_PREFERENCE = 0x06, MENU_VIDEO = 0x07;
	/**
	 * position indexes this array to build preference keys, so it must be 0 to 3.
	 */
	String[] items = { "Camera 1", "Camera 2", "Camera 3", "Camera 4" };
	AlertDialog alert;

	ProgressDialog dialog = null;
	/**
	 * A value of 1 selects stream1.jpg. Any other value, including 0 from an absent extra, selects
	 * stream.jpg.
	 */
	int intStream;	
	/**
	 * Copies of the extras kept for enableSound, which passes them to VideoSound.
	 */
	String BaseUrl1,username1,password1;
	int position ;


	/** 
	 *  Called when the activity is first created. 
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		Intent i = getIntent();
		Bundle extras = i.getExtras();	
		setTitle(R.string.LIVE_TEXT);
		dialog = ProgressDialog.show(ViewImage.this, "", "Wait a moment ...",
				true);
		final String BaseUrl = extras.getString("filename");
		intStream = extras.getInt("Stream");
		String mWebPage;
		if (intStream == 1) {
			 mWebPage = BaseUrl + "/stream1.jpg";
		} else {
			 mWebPage = BaseUrl + "/stream.jpg";
		}

		final String Username = extras.getString("username");
		final String Password = extras.getString("password");
		position = extras.getInt("position");
		
		BaseUrl1 = BaseUrl;
		username1 = Username;
		password1 = Password;
		
		// The view is set here on the UI thread; the worker below only opens its stream.
		mv = new MjpegView(this);
		setContentView(mv);

		final String finalWeb = mWebPage;
		Thread t = new Thread() {
			public void run() {
				try {
					imageDrow(BaseUrl, finalWeb, Username, Password);
				} catch (Exception e) {

				} finally {
					// Dismisses the loading dialog even when imageDrow throws. The exception
					// itself is dropped.
					dialog.dismiss();
				}
			}
		};
		t.start();
	}

	/**
	 * Method to draw images for single camera view
	 * @param BaseUrl - String
	 * @param mWebPage - String
	 * @param Username - String
	 * @param Password - String
	 * @throws InterruptedException 
	 */
	public void imageDrow(String BaseUrl, String mWebPage,
			String Username, String Password) throws InterruptedException {
		// Gives the worker its own message loop so the offline alert below can be built on this
		// thread and receive its button click here.
		Looper.prepare();

		MjpegInputStream mis = null;
		// endtime starts at 1 so the loop runs at least once. Each later attempt gets only the
		// time that remains. For example, if the first attempt fails after 6000 ms, the next gets
		// a TimeoutVal of 9000. Retrying stops once 15000 ms have passed, since 15000 / 1000 = 15.
		long endtime = 1, TimeoutVal = 15000;
		long startTime = System.currentTimeMillis();
		// keep retrying the stream for up to 15 seconds
		while (endtime / 1000 < 15) {
			mis = MjpegInputStream.read(mWebPage, Username, Password,
					TimeoutVal);
			if (mis != null) {
				break;
			}
			endtime = System.currentTimeMillis() - startTime;
			TimeoutVal = 15000 - endtime;
		}

		if (mis != null) {
			// Attaches the open stream and selects best-fit scaling without the frame-rate
			// overlay.
			mv.setSource(mis);

			mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
			mv.showFps(false);
			// No alert waits on this thread, so its loop below ends at once.
			Looper.myLooper().quit();
			dialog.dismiss();
			SharedPreferences setttings = getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setttings.edit();
			// For example, position 1 writes "isOnlineCamera 2" as "true".
			editor.putString("isOnline" + this.items[position], "true");
			editor.commit();
		
		} else {
			dialog.dismiss();
			SharedPreferences settings = getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("isOnline" + this.items[position], "false");
			editor.commit();

			AlertDialog.Builder builder = new AlertDialog.Builder(ViewImage.this);
			builder.setMessage("Camera offline")
					.setCancelable(false)
					.setTitle("Alert")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
									finish();
									// Quitting this thread's looper lets Looper.loop return, so
									// the worker ends after the alert closes.
									Looper.myLooper().quit();
								}
							});
			alert = builder.create();
			alert.show();

		}
		// This blocks the worker thread, processing its messages, until its looper quits: at once
		// when the stream shows, or at the offline alert's Ok. The line after it runs only then.
		Looper.loop();
		Looper.myLooper().quit();
	}

	/**
	 * Close this view when the activity is paused
	 */
	public void onPause() {
		// Any switch to another screen, including the menu targets, ends this activity. Coming
		// back starts again from a new stream.
		super.onPause();		
		finish();
	}

	
	/**
	 * Adds the menu options to the specified menu. 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD, 0, "Add Camera").setIcon(R.drawable.ic_menu_add);
		menu.add(0, MENU_THUMB_VIEW, 0, "Thumbnail").setIcon(
				R.drawable.ic_menu_gallery);
		menu.add(0, MENU_SNAP_SHOT, 0, "Snapshot").setIcon(
				R.drawable.ic_menu_camera);
		menu.add(0, MENU_VIDEO, 0, "Enable Sound").setIcon(
				R.drawable.ic_menu_mylocation);
		menu.add(0, MENU_HELP, 0, "Help").setIcon(R.drawable.ic_menu_help);
		menu.add(0, MENU_PREFERENCE, 0, "Preference").setIcon(
				R.drawable.ic_menu_preferences);
		return true;
	}

	/** 
	 * Called when validation fails 
	 */
	private void showValidationAlert(int status) {
		// The snapshot case shows the loading dialog again, so it is dismissed here. Status 2
		// gives the validation message; any other status gives "Camera offline".
		dialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(ViewImage.this);
		if (status == 2) {
			builder.setMessage("Validation Error")
					.setCancelable(false)
					.setTitle("Alert")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
									finish();
								}
							});
		} else {
			builder.setMessage("Camera offline")
					.setCancelable(false)
					.setTitle("Alert")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
									finish();
								}
							});
		}
		alert = builder.create();
		alert.show();
	}

	/**
	 * Method to alert the user after taking snapshot 
	 */
	private void showAlert() {
		dialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(ViewImage.this);
		builder.setMessage("Picture saved")
				.setCancelable(false)
				.setTitle("Alert")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
					}
				});
		alert = builder.create();
		alert.show();
	}

	/** 
	 * Functionality when the menu item is clicked
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The case values match the MENU_ constants. No menu item uses 0 or 2. Each navigation
		// case starts its screen and then closes this one.
		case 0:
			Preferences();
			finish();
			return true;
		case 1:
			showHelp();
			finish();
			
			return true;
		case 2:
			quit();
			finish();				
		
			return true;
		case 3:
			AddCamera();
			finish();
			
			return true;
		case 4:
			Grid();
			finish();			
			
			return true;

			
			// Case for snapshot
		case 5:
			// Reuses the loading dialog as a busy indicator while the frame is saved. showAlert
			// dismisses it.
			dialog.show();
			Thread t = new Thread() {
				public void run() {
					mv.saveImage();
					// messageHandler is created with the activity on the main thread, so the alert
					// that follows runs there and not on this worker.
					messageHandler.sendEmptyMessage(0);
				}
			};
			t.start();

			return true;

		case 6:
			Preferences();
			finish();
			
			return true;

		case 7:
			// Only the username "admin", in any letter case, opens the sound screen. For example,
			// "Admin" passes and "user" gets the alert.
			if (username1.toLowerCase().equals("admin")) {			
			enableSound();
			finish();			
			return true;
			} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ViewImage.this);
					builder.setMessage("Please enter admin login details")
							.setCancelable(false)
							.setTitle("Alert")
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
											dialog.dismiss();

										}

									});

					alert = builder.create();
					alert.show();
				}
		}
		return false;

	}

	/** 
	 * Called when enabled sound menu Item is clicked. 
	 */
	private void enableSound() {
		
		Intent intent = new Intent(getApplicationContext(),
				VideoSound.class);
		// The keys match what VideoSound.onCreate reads, including "BaseUrl" rather than
		// "filename".
		intent.putExtra("BaseUrl", BaseUrl1);
		intent.putExtra("username", username1);
		intent.putExtra("password", password1);	
		intent.putExtra("position",position);	
		startActivity(intent);

	}
	/** 
	 * Launch the application help Intent 
	 */
	private void showHelp() {
		Intent intent = new Intent(getApplicationContext(), Help.class);
		startActivity(intent);
	}
	
	/**
	 * Launch  Grid activity
	 */
	private void Grid() {
	Intent intent = new Intent(getApplicationContext(), Grid.class);
	startActivity(intent);
}

	/**
	 * Launch  List view activity
	 */
	private void List() {
		Intent intent = new Intent(getApplicationContext(), ImageGriD.class);
		startActivity(intent);
	}

	/** 
	 * Launch camera Preferences 
	 */
	private void Preferences() {
		Intent intent = new Intent(getApplicationContext(), Preferences.class);
		intent.putExtra("CameraID", -1);
		startActivity(intent);
	}

	/** 
	 * Launch Add Camera Activity
	 */
	private void AddCamera() {
		String CameraID = "";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Picks the first slot with an empty CameraName. For example, if Camera 1 and Camera 2 are
		// named, CameraID becomes "Camera 3".
		for (int i = 0; i < 4; i++) {
			if ("".equals(settings.getString("CameraName" + items[i], ""))) {
				CameraID = items[i];
				break;
			}
		}

		// CameraID remains the original "" literal only when all four slots have a name.
		if (CameraID == "") {
			AlertDialog.Builder builder = new AlertDialog.Builder(ViewImage.this);
			builder.setMessage("You have reach maximum number of camera")
					.setCancelable(false)
					.setTitle("Alert")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.dismiss();

								}

							});

			alert = builder.create();
			alert.show();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					AddCamera.class);
			// Passes the slot label itself, such as "Camera 3", as the CameraID extra.
			intent.putExtra("CameraID", CameraID);
			startActivity(intent);
		}
	}
	
	/**
	 * Close the application
	 */
	private void quit() {
		super.onDestroy();
		finish();
	}

	/* 
	 * Shows the snapshot alert, or a validation alert for other codes
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if(msg.what == 0 ) {
			showAlert();
		}
			else {
				showValidationAlert(msg.what);
			}
	}
	};    
}
