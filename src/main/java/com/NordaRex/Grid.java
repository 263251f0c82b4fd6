/*
 * Shows a thumbnail grid of the stored cameras that have a URL, under a progress dialog that stays
 * up until every thumbnail has finished. onCreate loads four slots from preferences into cameras
 * and fills rowSlot with the slots that have a URL, in order. The ImageAdapter counts the same
 * slots. For online slots, getView shows a placeholder and asks AsyncGridImageLoader for the
 * image, and its callback composes the framed thumbnail. Offline slots get an offline frame at
 * once. Each finished thumbnail increments gridThumb, and the dialog is dismissed when that count
 * reaches the URL count. Tapping a thumbnail opens ViewImage for that slot and finishes this
 * screen.
 */
package com.NordaRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class Grid extends Activity {
	public static final String PREFS_NAME = "StreamPrefsFile";
	static int MENU_SETTINGS = 0;
	static int MENU_HELP = 1;
	static int MENU_QUIT = 2;
	static int MENU_ADD = 3;
	static int MENU_THUMB_VIEW = 4;
	/**
	 * Menu ids; onOptionsItemSelected matches their literal values.
	 */
	static int MENU_PREFERENCE = 5;
	static int MENU_REFRESH = 6;
	static int MENU_CONT = 7;
	ListView CameraList;
	private ImageAdapter imageAdapter;
	String[] items = { "Camera 1", "Camera 2", "Camera 3", "Camera 4" };
	String[] itemsName = new String[4];
	ProgressDialog dialog = null;
	/**
	 * Per slot: [0] URL, [1] username, [2] password, [3] online flag as text, [4] camera name.
	 */
	final String cameras[][] = new String[4][5];
	/** The slot shown at each grid position: the grid shows only the slots with a URL. */
	final int[] rowSlot = new int[4];
	Bitmap bmImg;
	private Runnable viewOrders;
	private Display display;
	private GridView imGrid;
	/**
	 * Thumbnails finished so far; the progress dialog is dismissed when it reaches the URL count.
	 */
	int gridThumb=0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid);
		System.gc();

		setTitle(R.string.THUMB_TEXT);
		// Stays up until every thumbnail has finished or, when there is no camera URL, until the
		// check just below.
		dialog = ProgressDialog
				.show(this, "", "Wait a moment ...", true);		
		
		int cmaracount=0;		
		for (int i = 0; i < cameras.length; i++) {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			cameras[i][0] = settings.getString("URL" + items[i], "");
			cameras[i][1] = settings.getString("Username" + items[i], "");
			cameras[i][2] = settings.getString("Password" + items[i], "");
			// A slot with no stored flag counts as online, so its image is requested.
			cameras[i][3] = settings.getString("isOnline" + items[i], "true");
			cameras[i][4] = settings.getString("CameraName" + items[i], "");
			// Counted as the grid counts its thumbnails: by URL.
			if (cameras[i][0].length() != 0) {
				rowSlot[cmaracount] = i;
				cmaracount++;
			}
		}
		// With no camera URL no thumbnail will finish, so the dialog is dismissed here instead.
		if (cmaracount==0){
			dialog.dismiss();
		}
		
		display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		
		
		imGrid = (GridView) findViewById(R.id.sdcard);
        imGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int row,
					long id) {
				System.gc();
				int position = rowSlot[row];
				// The URL, credentials and slot index go to ViewImage, and this screen then
				// finishes.
				String i = cameras[position][0];				
				Intent intent = new Intent(getApplicationContext(),
					ViewImage.class);
				intent.putExtra("filename", i);
				intent.putExtra("username", cameras[position][1]);
				intent.putExtra("password", cameras[position][2]);
				intent.putExtra("position", position);
				startActivity(intent);
			    finish();
				
			}
		});
        // Built with the application context; views are inflated in getView through the activity's
        // own LayoutInflater.
        imageAdapter = new ImageAdapter(this.getApplicationContext());
        imGrid.setAdapter(imageAdapter);	

	}


	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD, 0, "Add Camera").setIcon(R.drawable.ic_menu_add);
		menu.add(0, MENU_THUMB_VIEW, 0, "List").setIcon(R.drawable.monitor);
		menu.add(0, MENU_REFRESH, 0, "Refresh").setIcon(R.drawable.ic_menu_rotate);	
		menu.add(0, MENU_CONT, 0, "Contact US").setIcon(R.drawable.dialog_48);
		menu.add(0, MENU_HELP, 0, "Help").setIcon(R.drawable.ic_menu_help);	
		menu.add(0, MENU_PREFERENCE, 0, "Preference").setIcon(R.drawable.ic_menu_preferences);

		return true;
	}

	/**
	 * Any pause finishes this screen, so it is never kept in the back stack. Its progress dialog
	 * goes with it, so thumbnails that finish later find it already dismissed.
	 */
	public void onPause() {
		super.onPause();
		dialog.dismiss();
		finish();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Literal ids equal the MENU_* values: 0 settings, 1 help, 2 quit, 3 add, 4 list, 5
		// preference, 6 refresh, 7 contact. "List" only finishes this screen.
		case 0:
			Preferences();
			finish();
			result = true;
			break;
		case 1:
			showHelp();
			finish();
			result = true;
			break;
		case 2:
			quit();
			finish();
			result = true;
			break;
		case 3:
			AddCamera();
			finish();
			result = true;
			break;		
		case 4:
			finish();
			result = true;
			break;		
		case 5:
			Preferences();
			finish();
			result = true;
			break;			
		case 6:
			Grid();
			finish();
			result = true;
			break;		
		case 7:
			ContactUS();
			finish();
			result = true;
			break;	
		}
		return result;
	}
	private void showHelp() {
		Intent intent = new Intent(this.getApplicationContext(), Help.class);
		startActivity(intent);
	}
	private void ContactUS() {
		Intent intent = new Intent(this.getApplicationContext(),
				SendEmail.class);
		startActivity(intent);
		
	}
	/**
	 * Refresh opens a new Grid, which rereads storage and reloads every thumbnail, while the menu
	 * handler finishes this one.
	 */
	private void Grid() {
		Intent intent = new Intent(this.getApplicationContext(),
				Grid.class);
		startActivity(intent);
		
	}

	private void List() {
		Intent intent = new Intent(this.getApplicationContext(),
				ImageGriD.class);
		startActivity(intent);

	}
	
	private void Preferences() {
		Intent intent = new Intent(this.getApplicationContext(),
				Preferences.class);
		intent.putExtra("CameraID", -1);
		startActivity(intent);
	}

	/**
	 * Picks a free slot by empty name, as the list screens do, not by empty URL as the grid
	 * counts.
	 */
	private void AddCamera() {

		String CameraID = "";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// first number 4 is camera item array
		for (int i = 0; i < 4; i++) {

			if (settings.getString("CameraName" + items[i], "").length() == 0) {
				CameraID = items[i];
				break;
			}
		}
		if (CameraID == "") {
			// show dialog saying maximum camera reach
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("You have reach maximum number of camera")
					.setCancelable(false)
					.setTitle("Alert")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.dismiss();

								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} else {

			Intent intent = new Intent(this.getApplicationContext(),
					AddCamera.class);
			intent.putExtra("CameraID", CameraID);
			startActivity(intent);
		}

	}

	private void quit() {
		super.onDestroy();
		this.finish();
	}
			
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
	
		public ImageAdapter(Context c) {			
			this.mContext = c;
	
		}
		// return the number of cameras that have a URL
		public int getCount() {
			int count = 0;
			for (int i = 0; i < cameras.length; i++) {

				if(cameras[i][0].length() > 0)
					count += 1;
			}
			return count;
		}
	
		/**
		 * No item objects or ids are returned; clicks find their slot through rowSlot instead.
		 */
		public Object getItem(int position) {
			return null;
		}
	
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Grid positions 0 to getCount()-1 show the slots that have a URL, in order.
		 */
		public View getView(int row, View convertView, ViewGroup parent) {
			final int position = rowSlot[row];
			final View v;
			// only inflate the layout if it's not been created yet
			LayoutInflater li = getLayoutInflater();
			
			if (convertView == null) {				

				v = li.inflate(R.layout.thumb, null);
						
			}
			else {
				v = convertView;
			}
			final TextView tv = (TextView) v.findViewById(R.id.icon_text);
			final ImageView imageView = (ImageView) v.findViewById(R.id.icon_image);

			// parseBoolean yields true only for "true" in any case, so any other stored flag,
			// including an empty one, takes the offline branch with no network load.
			if(Boolean.parseBoolean(cameras[position][3])){ 

				// The callback can run after getView has returned; it captures tv, imageView and
				// position, so it writes into the view bound at the time of this call.
				AsyncGridImageLoader.loadDrawable(cameras[position][0] , cameras[position][1], cameras[position][2], new AsyncGridImageLoader.ImageCallback() {
	
					public void imageLoaded(Bitmap image) {							
						if (image != null) {
							Bitmap bmpFrame = BitmapFactory.decodeResource(Grid.this.getResources(), R.drawable.thumbnail_frame);
							
						    // The overlay has the frame's size and config. The image is drawn at
						    // (8, 6) and the frame over it, so the frame's border covers the
						    // image's edges.
						    Bitmap overlay = Bitmap.createBitmap(bmpFrame.getWidth(), bmpFrame.getHeight(), bmpFrame.getConfig());
						    
						    // draw the camera image, then the frame on top of it
						    Canvas canvas = new Canvas(overlay);
						    
						    canvas.drawBitmap(image, 8, 6, null);
						    canvas.drawBitmap(bmpFrame, new Matrix(),  null);
						    
							tv.setText(cameras[position][4]);
							Matrix matrix = new Matrix();

							// Scales to 150 by 112.5 pixels whatever the frame's size; e.g. a 300
							// by 225 frame is halved on both axes.
							matrix.postScale((float) 150 / (float) bmpFrame.getWidth(),
									(float) 112.5 / (float) bmpFrame.getHeight());
							Bitmap newImage = Bitmap.createBitmap(overlay, 0, 0,
									overlay.getWidth(),
									overlay.getHeight(), matrix, true);
	
							imageView.setImageBitmap(newImage);
							tv.setBackgroundResource(R.drawable.thumbnail_frame_base);
	
						} else {
							tv.setText(cameras[position][4]);
							Bitmap bmpFrame = BitmapFactory.decodeResource(Grid.this.getResources(),
									R.drawable.thumbnail_frame_offline);
							Matrix matrix = new Matrix();
							matrix.postScale((float) 150 / (float) bmpFrame.getWidth(),
									(float) 112.5 / (float) bmpFrame.getHeight());
							Bitmap newImage = Bitmap.createBitmap(bmpFrame, 0, 0,
									bmpFrame.getWidth(), bmpFrame.getHeight(),
									matrix, true);
							imageView.setImageBitmap(newImage);
							tv.setBackgroundResource(R.drawable.thumbnail_frame_base);
						}
						// Counts each finished thumbnail, whether or not its image loaded; when
						// the count equals the number of slots with a URL, the progress dialog is
						// dismissed.
						gridThumb+=1;
						if (gridThumb == getCount())
							dialog.dismiss();
					}					
				});
				// placeholder shown until the image has loaded
				Bitmap bmpFrame = BitmapFactory.decodeResource(Grid.this.getResources(), R.drawable.ic_menu_no);
				Matrix matrix = new Matrix();
				matrix.postScale((float) 150 / (float) bmpFrame.getWidth(),
						(float) 112.5 / (float) bmpFrame.getHeight());
				Bitmap newImage = Bitmap.createBitmap(bmpFrame, 0, 0,
						bmpFrame.getWidth(),
						bmpFrame.getHeight(), matrix, true);

				imageView.setImageBitmap(newImage);
				
			}
			else{				
				// Offline slots finish immediately, so they count toward gridThumb without waiting
				// for a load.
				tv.setText(cameras[position][4]);
				Bitmap bmpFrame = BitmapFactory.decodeResource(Grid.this.getResources(),
						R.drawable.thumbnail_frame_offline);
				Matrix matrix = new Matrix();
				matrix.postScale((float) 150 / (float) bmpFrame.getWidth(),
						(float) 112.5 / (float) bmpFrame.getHeight());
				Bitmap newImage = Bitmap.createBitmap(bmpFrame, 0, 0,
						bmpFrame.getWidth(), bmpFrame.getHeight(),
						matrix, true);
				imageView.setImageBitmap(newImage);
				tv.setBackgroundResource(R.drawable.thumbnail_frame_base);
				gridThumb+=1;
				if (gridThumb == this.getCount())
					dialog.dismiss();
				
			}
			return v;
	
		}	
	
	}
	/**
	 * Holds one bitmap.
	 */
	private static class LoadedImage {
        LoadedImage(Bitmap bitmap) {
            mBitmap = bitmap;
        }
        
        public Bitmap getBitmap() {
            return mBitmap;
        }
        
        private Bitmap mBitmap;
	}
}
