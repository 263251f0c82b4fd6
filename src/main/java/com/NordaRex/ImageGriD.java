/*
 * Main camera list screen: it reads four camera slots from the StreamPrefsFile preferences, shows
 * one row per named camera with an online or offline icon, and opens the viewer for a tapped row
 * with that slot's URL, credentials and flags. populateList fills the cameras and rowSlot arrays
 * that the click listener reads, so the two must stay in step. Screens that change cameras are
 * started for a result, and onActivityResult rereads preferences when any of them returns.
 * isshowalert and previusCamCount coordinate onCreate, onResume and populateList so the no-camera
 * alert is not shown twice in a row.
 */
package com.NordaRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ImageGriD extends ListActivity implements Runnable {
	
	public static final String PREFS_NAME = "StreamPrefsFile";
	/**
	 * Ids count up from 0: SETTINGS 0, HELP 1, QUIT 2, ADD 3, THUMB_VIEW 4, PREFERENCE 5,
	 * CAMERA_SETTINGS 6, CONT 7. onOptionsItemSelected switches on these values as literals, so
	 * inserting or reordering a constant shifts every later id.
	 */
	static int MENU_SETTINGS = 0;
	static int MENU_HELP = MENU_SETTINGS + 1;
	static int MENU_QUIT = MENU_HELP + 1;
	static int MENU_ADD = MENU_QUIT + 1;
	static int MENU_THUMB_VIEW = MENU_ADD + 1;
	static int MENU_PREFERENCE = MENU_THUMB_VIEW + 1;
	static int MENU_CAMERA_SETTINGS = MENU_PREFERENCE + 1;
	static int MENU_CONT = MENU_CAMERA_SETTINGS + 1;
	
	Bitmap bmImg;
	private Display display;

	/**
	 * These are slot labels; each preference key is a field name followed by one of them, for
	 * example "URLCamera 2".
	 */
	String[] items = {"Camera 1", "Camera 2", "Camera 3", "Camera 4"};
	ListView CameraList;
	String[] itemsName = new String[4];
	
	// Per camera: URL, username, password, online flag, validation, stream
	final String[][] cameras = new String[4][6];
	/** The slot shown in each row: rows list only the named cameras. */
	final int[] rowSlot = new int[4];
	int gridThumb = 0;
    	    
	/**
	 * Holds the row count from the last populateList pass that found any camera. It is set to 0
	 * only when a pass finds none, and onResume uses 0 to choose between showing the alert and
	 * reloading.
	 */
	int previusCamCount = 0;
	/**
	 * When true, the next onResume skips its own check. It is set by onCreate and whenever
	 * populateList has just shown the alert, so the alert is not shown twice in a row. onPause
	 * clears it.
	 */
	boolean isshowalert = false;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTitle(R.string.List_screen);
		isshowalert = true;
		populateList();
	    CameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int row, long id) {
            	
            	System.gc();
            	// Rows skip unnamed slots, so the row index is translated through rowSlot; with
            	// only Camera 1 and Camera 3 named, row 1 maps to slot 2.
            	int position = rowSlot[row];
            	if (cameras[position][0] != "") {
    	        	String filename = cameras[position][0];
    				Intent intent = new Intent(getApplicationContext(), ViewImage.class);
    				intent.putExtra("filename", filename);
    				intent.putExtra("username", cameras[position][1]);
    				intent.putExtra("password", cameras[position][2]);
    				intent.putExtra("position",position);
    				intent.putExtra("Validation", cameras[position][4]);
    				// Stream is stored as a string; only "1" becomes 1 and anything else becomes
    				// 0. This extra is an int, while Validation is passed as a string.
    				intent.putExtra("Stream", "1".equals(cameras[position][5]) ? 1 : 0);
    				ImageGriD.this.startActivity(intent);
            	}
            }
	    });
		
	}
	
	
	public void onResume(){
		super.onResume();
		
		// The first resume after onCreate only clears the flag, because populateList has just run.
		// Later resumes reload the list when cameras were found last time, or show the alert again
		// without rereading preferences when the last count was 0.
		if (!isshowalert) {
			if (previusCamCount == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Please click menu button to add camera.").setCancelable(false).setTitle("Alert")
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   isshowalert = false;
		            	   dialog.dismiss();
		               }
		           });
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				populateList();
			}
		} else {
			isshowalert = false;
		}
	}
	
	public void onPause()
	{
		super.onPause();
		isshowalert = false;
	}
	
	/**
	 * Rereads all four slots into cameras. A row is added only for a slot with a non-empty
	 * camera name. With no cameras it resets the count, raises isshowalert and shows the
	 * add-camera alert.
	 */
	private void populateList() {
		ArrayList<ImageAndText> li = new ArrayList<ImageAndText>();
		int itemCount = 0;
		
		for (int i = 0; i < cameras.length; i++) {
			SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			cameras[i][0] = settings.getString("URL"+items[i], "");
			cameras[i][1] = settings.getString("Username"+items[i], "");
			cameras[i][2] = settings.getString("Password"+items[i], "");
			// A missing isOnline defaults to "true". Boolean.parseBoolean treats any text other
			// than "true" (ignoring case) as false, which gives the row the camera_off icon.
			cameras[i][3] = settings.getString("isOnline"+items[i], "true");
			cameras[i][4] = settings.getString("Validation"+items[i], "1");
			cameras[i][5] = settings.getString("Stream"+items[i], "1");
			
			String cm = settings.getString("CameraName"+items[i], "");
			if ( cm.length()!=0 ){
				itemsName[i] = cm;
				// rowSlot is filled from index 0 with slot numbers, so only its first itemCount
				// entries apply to the current rows.
				rowSlot[itemCount] = i;
				// The two leading spaces go only into the row text; itemsName keeps the bare name.
				cm = "  "+cm;
				itemCount++;
				li.add(new ImageAndText(cameras[i][0], cm, Boolean.parseBoolean(cameras[i][3])));
			}
		}
        
		if (itemCount==0) {
			 previusCamCount = 0;
			 isshowalert = true;
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Please click menu button to add camera.").setCancelable(false).setTitle("Alert")
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   dialog.dismiss();
		               }
		           });
				AlertDialog alert = builder.create();
				alert.show();
		}
		 
        // Every branch installs a new adapter over li, so each call rebuilds all rows whatever the
        // previous count was.
        if (previusCamCount != itemCount) {
        	setListAdapter(new ImageAndTextListAdapter(this, li));	
        }else if (previusCamCount == 0){
        	setListAdapter(new ImageAndTextListAdapter(this, li));
        }else {
        	setListAdapter(new ImageAndTextListAdapter(this, li));
        }
        
        // A pass that finds no cameras leaves the count at the 0 set above; otherwise the new row
        // count is recorded for onResume.
        if (itemCount > 0) {
        	 previusCamCount = itemCount;
        }
        
        // CameraList is first assigned here, so populateList must run before onCreate attaches
        // the click listener.
        CameraList = getListView();
        CameraList.setTextFilterEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		
		// Delete is added under MENU_SETTINGS, id 0, which onOptionsItemSelected routes to
		// DeleteCamera.
		menu.add(0, MENU_ADD, 0, "Add Camera").setIcon(R.drawable.ic_menu_add);
		menu.add(0, MENU_THUMB_VIEW, 0, "Thumbnail").setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, MENU_SETTINGS, 0, "Delete").setIcon(R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, MENU_CONT, 0, "Contact US").setIcon(R.drawable.dialog_48);
		menu.add(0, MENU_HELP, 0, "Help").setIcon(R.drawable.ic_menu_help);
		menu.add(0, MENU_CAMERA_SETTINGS, 0, "Camera Settings").setIcon(R.drawable.equalizer_48);
		menu.add(0, MENU_PREFERENCE, 0, "Preference").setIcon(R.drawable.ic_menu_preferences);
		
		
		return true;
	}
	
	/**
	 * Help, Thumbnail and Contact US are started without a result, so returning from them reaches
	 * onResume but not onActivityResult.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				DeleteCamera();
				return true;
			case 1:
				showHelp();
				return true;
			case 2:
				quit();
				return true;
			case 3:
				AddCamera();
				return true;
			case 4:
				ThambnailView();
				return true;
			case 5:
				Preferences();
				return true;
			case 6:
				cameraSettings();
				return true;
			case 7:
				ContactUS();
					return true;
				
		}
		return false;
	}
	
	private void ContactUS(){
		Intent intent = new Intent(getApplicationContext(), SendEmail.class);
		startActivity(intent);
	}
	
	/**
	 * CameraID is sent as the int -1 here, whereas AddCamera sends a slot label string.
	 */
	private void cameraSettings(){
    	Intent intent = new Intent(getApplicationContext(), CamSettings.class);
    	intent.putExtra("CameraID", -1);
    	startActivityForResult(intent, 1);
		
	}
	
	private void showHelp(){

    	Intent intent = new Intent(getApplicationContext(), Help.class);
    	startActivity(intent);
		
	}
	
	private void DeleteCamera(){
		
    	Intent intent = new Intent(getApplicationContext(), DeleteCamera.class);
    	startActivityForResult(intent, 1);
    	
	}
	
	private void Preferences(){
		
    	Intent intent = new Intent(getApplicationContext(), Preferences.class);
    	intent.putExtra("CameraID", -1);
    	startActivityForResult(intent, 1);
    	
	}
	
	/**
	 * Picks the first slot without a CameraName, for example "Camera 2" when only Camera 1 is
	 * named. With all four named, it shows the limit alert and starts nothing.
	 */
	private void AddCamera(){
		String CameraID = "";		 
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		for (int i = 0; i < 4; i++) {
			String URL = settings.getString("CameraName"+items[i], "");
			if (URL.length()==0) {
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
	    	startActivityForResult(intent, 1);
		}
		
	}
	
	  /**
	   * Request and result codes are ignored: any return from a screen started with request code 1
	   * resets gridThumb and rebuilds the list from preferences.
	   */
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
		  gridThumb = 0;
		  populateList();
	  }
	
	private void quit(){
		super.onDestroy();
		finish();
	}
	
    private void ThambnailView(){
    	Intent intent = new Intent(getApplicationContext(), Grid.class);
    	startActivity(intent);
    }
    
    
	// Need handler for callbacks to the UI thread 
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }	
    };
   
    public void run() { 
    	
    	// Probe the camera, then notify the UI thread
    	CheckCamera.isCameraOnline("guest", "guest", "http://camera.example:8151");
        handler.sendEmptyMessage(0);
    }
    
	private static class LoadedImage {
	    Bitmap mBitmap;
	    
	    public Bitmap getBitmap() {
	        return mBitmap;
	    }
	}
	
	/**
	 * Adapts the ImageAndText rows built by populateList; position here is the row index, not the
	 * preference slot.
	 */
	public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {

		public ImageAndTextListAdapter(Activity activity, List<ImageAndText> imageAndTexts) {
			super(activity, 0, imageAndTexts);
		}

		// One row per named camera: the rows this adapter was given.
		@Override
		public int getCount() {
		    return super.getCount();
		}
		
		/**
		 * Builds a View for an ImageAndText object.
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageAndText imageAndText = getItem(position);
			
			// A new row view is inflated every time.
			Activity activity = (Activity) getContext();
            View view = activity.getLayoutInflater().inflate(R.layout.image_and_text_row, null);

            final ImageView imageView = (ImageView) view.findViewById(R.id.image);
			

			// Set the background for the TextView.
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setBackgroundResource(R.drawable.camera_list_bg);
            
            // The icon reflects only the stored isOnline flag read in populateList; nothing here
            // contacts the camera.
            if (imageAndText.getCameraStatus()) {
                imageView.setImageResource(R.drawable.camera_on);
            } else {		
                imageView.setImageResource(R.drawable.camera_off);
            }
			
			
			tv.setText(imageAndText.getText());
			
			return view;
		}

	}
}
