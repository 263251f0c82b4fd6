/*
 * Collects a camera's URL, credentials and name, and stores them in a private preferences file
 * under keys that end with the CameraID extra. The Save handler checks the fields. saveCamera then
 * normalizes the URL, shows a progress dialog and starts a new thread that runs finalizeCamera.
 * finalizeCamera writes the preferences and then blocks in its own Looper until the user confirms
 * the success alert, which finishes the activity. The options menu opens other screens, or finds
 * the first free camera slot and relaunches this screen for it.
 */
package com.NordaRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

public class AddCamera extends Activity {
	/**
	 * Name of the private preferences file that finalizeCamera writes and AddCamera() scans for a
	 * free slot.
	 */
	public static final String PREFS_NAME = "StreamPrefsFile";
	private TextView URL;
	private TextView Username;
	private TextView Password;
	private TextView CameraName;

	private ImageButton Save;
	private ImageButton Cancel;
	/**
	 * Slot identifier read from the launching intent and appended to every preference key, so slot
	 * "Camera 2" stores its URL under "URLCamera 2".
	 */
	private String CameraID;
	/**
	 * Slot names that AddCamera() checks in order; four filled slots mean no free slot is found.
	 */
	String[] items = { "Camera 1", "Camera 2", "Camera 3", "Camera 4", };

	ProgressDialog dialog = null;

	static int MENU_SETTINGS = 0;
	static int MENU_HELP = 1;
	static int MENU_QUIT = 2;
	static int MENU_ADD = 3;
	static int MENU_THUMB_VIEW = 4;
	static int MENU_LIST = 5;
	static int MENU_CONT = 6;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcamera);
		System.gc();
		Intent i = getIntent();
		Bundle exters = i.getExtras();
		setTitle(R.string.ADDCAMERA_TEXT);
		// getExtras() returns null when the intent has no extras, so this screen must be launched
		// with a CameraID string extra.
		CameraID = exters.getString("CameraID");
		URL = (TextView) findViewById(R.id.EditURL);
		Username = (TextView) findViewById(R.id.EditUsername);
		Password = (TextView) findViewById(R.id.EditPassword);
		CameraName = (TextView) findViewById(R.id.EditName);
		Save = (ImageButton) findViewById(R.id.Save);
		Cancel = (ImageButton) findViewById(R.id.Cancel);
		// Picks button images for the current orientation before first display;
		// onConfigurationChanged repeats this on rotation.
		screenChange();
		Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order and stop at the first failure. An empty username skips the
				// password check, so confirming anonymous access saves whatever the password field
				// holds, possibly nothing.
				if (URL.getText().toString().trim().length() == 0) {
					Errorcheck("URL is requird");
				} else if (Username.getText().toString().trim().length() == 0) {
					checkAnonymous(1).show();
				} else if (Password.getText().toString().trim().length() == 0) {
					Errorcheck("Password is requird");
				} else {
					saveCamera();
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		screenChange();
		super.onConfigurationChanged(newConfig);
	}

	protected void screenChange() {

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Height strictly greater than width counts as portrait; a square display gets the
		// landscape "_l" images.
		if (height > width) {
			Save.setBackgroundResource(R.drawable.savebutton);
			Cancel.setBackgroundResource(R.drawable.cancelbutton);
		} else {
			Save.setBackgroundResource(R.drawable.savebutton_l);
			Cancel.setBackgroundResource(R.drawable.cancelbutton_l);
		}
	}

	protected void saveCamera() {
		final String strCameraName = CameraName.getText().toString().trim();
		String strURL = URL.getText().toString().trim();
		if (strURL.toLowerCase().startsWith("http") == false) {
			strURL = "http://" + strURL;
		}
		if (strURL.toLowerCase().endsWith("/")) {
			strURL = strURL.substring(0, strURL.length() - 1);
		}
		// Kept in the field so finalizeCamera can dismiss it from the worker thread.
		dialog = ProgressDialog.show(AddCamera.this, "",
				"Wait a moment ...", true);
		final String strUsername = Username.getText().toString().trim();
		final String strPassword = Password.getText().toString().trim();
		// A final copy lets the anonymous thread capture the possibly reassigned URL.
		final String strURL1 = strURL;
		Thread t = new Thread() {
			public void run() {
				finalizeCamera(strCameraName, strURL1, strUsername, strPassword);

			}
		};
		t.start();
		
	}

	/**
	 * Builds, but does not show, the anonymous-access confirmation. Only id 1 is handled; any
	 * other id returns null. "Yes" calls saveCamera directly, without the password check.
	 */
	protected Dialog checkAnonymous(int id) {
		Dialog yndialog = null;
		switch (id) {
		case 1:
			yndialog = new AlertDialog.Builder(this)
					.setTitle("title")
					.setMessage(
							"Are you sure you have enable anonymous access on camera ?" )
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									saveCamera();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			break;
		}
		return yndialog;
	}

	/**
	 * Runs on the thread started by saveCamera. Looper.prepare gives that thread a message queue
	 * so the alert can be built and shown there. Looper.loop then blocks until the OK handler
	 * quits the looper, and then the thread ends. Each call needs a fresh thread, because prepare
	 * throws on a thread that already has a Looper.
	 */
	public void finalizeCamera(String strCameraName, String strURL1,
			String strUsername, String strPassword) {
		Looper.prepare();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("CameraName" + CameraID, strCameraName);
		editor.putString("URL" + CameraID, strURL1);
		editor.putString("Username" + CameraID, strUsername);
		editor.putString("Password" + CameraID, strPassword);
		// Marks the camera online and stores the validation and stream flags as the string "1".
		// commit writes synchronously, before the alert appears.
		editor.putString("isOnline" + CameraID, "true");
		editor.putString("Validation" + CameraID, "1");
		editor.putString("Stream" + CameraID, "1");
		editor.commit();
		
		dialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(AddCamera.this);
		builder.setMessage("Camera successfully added").setCancelable(false)
				.setTitle("Alert").setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
								Looper.myLooper().quit();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
		Looper.loop();
		Looper.myLooper().quit();
	}

	/**
	 * Probes a URL with two-second connect and read timeouts. It returns the string "true" only
	 * for HTTP 200, and "false" for any other status, an unknown host or an I/O error.
	 */
	public String checkCameraAvilability(String url) {
		String s = "false";
		try {
			java.net.URL url2 = new java.net.URL(url);
			HttpURLConnection httpcon = (HttpURLConnection) url2
					.openConnection();
			httpcon.setConnectTimeout(2000);
			httpcon.setReadTimeout(2000);
			int code = httpcon.getResponseCode();
			httpcon.disconnect();

			s = (code == HttpURLConnection.HTTP_OK) ? "true" : "false";
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		}
		return s;
	}

	/**
	 * Finishing on pause means that leaving the screen, including opening another activity from
	 * the menu, discards the form.
	 */
	public void onPause() {
		super.onPause();
		finish();
	}

	private void Errorcheck(String Meaage) {
		new AlertDialog.Builder(this).setMessage(Meaage).setPositiveButton(
				"OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu
				.add(Menu.NONE, MENU_THUMB_VIEW, Menu.NONE,
						"Thumbnail").setIcon(R.drawable.ic_menu_gallery);
		menu.add(Menu.NONE, MENU_LIST, Menu.NONE, "List").setIcon(
				R.drawable.monitor);
		menu.add(Menu.NONE, MENU_CONT, Menu.NONE, "Contact US").setIcon(
				R.drawable.dialog_48);
		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, "Help").setIcon(
				R.drawable.ic_menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Item ids are the MENU_ constants added above, matched here against Menu.FIRST offsets
		// (Menu.FIRST is 1). Help matches Menu.FIRST, Thumbnail Menu.FIRST + 3, List Menu.FIRST +
		// 4 and Contact Us Menu.FIRST + 5. Each matched case also finishes this screen.
		switch (item.getItemId()) {
		case Menu.NONE:
			Preferences();
			finish();
			return true;
		case Menu.FIRST:
			showHelp();
			finish();
			return true;
		case Menu.FIRST + 1:
			quit();
			finish();
			return true;
		case Menu.FIRST + 2:
			AddCamera();
			finish();
			return true;			
		case Menu.FIRST + 3:
			ThambnailView();
			finish();
			return true;
		case Menu.FIRST + 4:
			finish();
			return true;	
		case Menu.FIRST + 5:
			ContactUS();
			finish();
			return true;			
		}
		return false;
	}

	private void ContactUS() {
		Intent intent = new Intent(getApplicationContext(), SendEmail.class);
		startActivity(intent);

		
	}

	private void showHelp() {
		Intent intent = new Intent(getApplicationContext(), Help.class);
		startActivity(intent);

	}

	private void Preferences() {
		Intent intent = new Intent(getApplicationContext(), Preferences.class);
		intent.putExtra("CameraID", -1);
		startActivity(intent);

	}

	private void AddCamera() {
		String CameraID = "";
		SharedPreferences settings1 = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);

		// Slot keys use the slot name, for example "CameraNameCamera 3". A slot counts as free
		// when its stored name is empty, which includes a camera saved with a blank name.
		for (int i = 0; i < 4; i++) {
			String URL = settings1.getString("CameraName" + items[i], "");
			if (URL.equals("")) {
				CameraID = items[i];
				break;
			}
		}
		// With no free slot among the four, a limit alert is shown; otherwise this screen is
		// relaunched for the free slot.
		if (CameraID == "") {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AddCamera.this);
			builder.setMessage("You have reach maximum number of camera")
					.setCancelable(false).setTitle("Alert").setPositiveButton(
							"Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Intent intent2 = new Intent(getApplicationContext(),
					AddCamera.class);
			intent2.putExtra("CameraID", CameraID);

			startActivity(intent2);
		}

	}

	private void quit() {
		super.onDestroy();
		finish();
	}


	private void ThambnailView() {
		Intent intent = new Intent(getApplicationContext(), Grid.class);
		startActivity(intent);

	}

	private void List() {
		Intent intent = new Intent(getApplicationContext(),
				ImageGriD.class);
		startActivity(intent);

	}
}
