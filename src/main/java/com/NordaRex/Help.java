/*
 * Shows a help screen with a fixed layout and a short options menu. Thumbnail opens the grid
 * screen, List just closes this screen, and Contact US opens the email screen. onPause finishes
 * the activity, so Help does not stay in the back stack once another screen covers it. The
 * add-camera path picks the first of four preference slots that has no stored camera name.
 */
package com.NordaRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class Help extends Activity {
	
	public static final String PREFS_NAME = "StreamPrefsFile";
	/**
	 * Item ids count up from 0 in this order, so SETTINGS is 0 and CONT is 6.
	 * onOptionsItemSelected matches these numbers as literals, so reordering the constants changes
	 * which action a menu item triggers.
	 */
	static int MENU_SETTINGS = 0;
	static int MENU_HELP = MENU_SETTINGS + 1;
	static int MENU_QUIT = MENU_HELP + 1;
	static int MENU_ADD = MENU_QUIT + 1;
	static int MENU_THUMB_VIEW = MENU_ADD + 1;
	static int MENU_LIST = MENU_THUMB_VIEW +1;
	static int MENU_CONT = MENU_LIST + 1;
	
	/**
	 * These are slot labels, used both as suffixes of preference keys and as the CameraID handed
	 * to the add-camera screen.
	 */
	String[] items = {"Camera 1", "Camera 2", "Camera 3", "Camera 4"};
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        System.gc();
		setTitle(R.string.Help_Screen);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		
		menu.add(0, MENU_THUMB_VIEW, 0, "Thumbnail").setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, MENU_LIST, 0, "List").setIcon(R.drawable.monitor);
		menu.add(0, MENU_CONT, 0, "Contact US").setIcon(R.drawable.dialog_48);
		
		return true;
	}

	public void onPause() {
        super.onPause();
        finish();
	}
	
	/**
	 * Contact US is the only handled item that does not call finish itself; the email screen is
	 * pushed on top, and onPause then finishes Help.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				Preferences();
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
				ThambnailView();
				finish();
				
				return true;
			case 5:
				// The list screen is below this one, so closing Help returns to it.
				finish();
				return true;
			case 6:
				ContactUS();
					return true;
				
		}
		return false;
	}
	
	private void ContactUS(){
		Intent intent = new Intent(getApplicationContext(), SendEmail.class);
		startActivity(intent);
	}
	
	private void Preferences(){
		
    	Intent intent = new Intent(getApplicationContext(), Preferences.class);
    	intent.putExtra("CameraID", -1);
    	startActivity(intent);
    	
	}
	
	/**
	 * Scans the slots in order and takes the first one with no stored CameraName; with Camera 1
	 * and Camera 2 named, it passes "Camera 3". If all four slots are named, it shows an alert
	 * instead of opening the add screen.
	 */
	private void AddCamera(){
		String CameraID = "";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		for (int i = 0; i < 4; i++) {
			String URL = settings.getString("CameraName"+items[i], "");
			if (URL == "") {
				CameraID = items[i];
				break;
			}
		}
		
		if (CameraID == "") {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("You have reach maximum number of camera").setCancelable(false).setTitle("Alert")
	           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   dialog.dismiss();
	               }
	           });
			AlertDialog alert = builder.create();
			alert.show();
			
		} else {
	    	Intent intent = new Intent(getApplicationContext(), AddCamera.class);
	    	intent.putExtra("CameraID", CameraID);
	    	startActivity(intent);
		}
		
	}

	private void quit(){
		super.onDestroy();
		finish();
	}
	
    private void ThambnailView(){
    	Intent intent = new Intent(getApplicationContext(), Grid.class);
    	startActivity(intent);
    }
    
    private void List(){
    	Intent intent = new Intent(getApplicationContext(), ImageGriD.class);
    	startActivity(intent);
    }

}
