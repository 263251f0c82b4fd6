/*
 * Lists the named cameras stored in the "StreamPrefsFile" preferences and deletes the one the user
 * taps after a confirmation dialog. populateList loads all four slots into cameras and maps each
 * list row to its slot through rowSlot. The click listener uses that map to pick the slot, and
 * deleteCamera then shifts every later slot up by one, commits, and calls populateList again so
 * the list matches storage. Menu choices open other screens and finish this one, and any pause
 * also finishes it.
 */
package com.NordaRex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

public class DeleteCamera extends ListActivity {

	public static final String PREFS_NAME = "StreamPrefsFile";
	/**
	 * Menu item ids; onOptionsItemSelected matches them by their literal values 0 to 5.
	 */
	static int MENU_SETTINGS = 0;
	static int MENU_HELP = 1;
	static int MENU_QUIT = 2;
	static int MENU_ADD = 3;
	static int MENU_THUMB_VIEW = 4;
	static int MENU_LIST_VIEW = 5;

	ListView CameraList;
	private ImageAdapter imageAdapter;
	/**
	 * Slot labels; every preference key is a field prefix such as "URL" joined with one of these,
	 * so slot i's keys end in items[i].
	 */
	String[] items = { "Camera 1", "Camera 2", "Camera 3", "Camera 4" };
	/**
	 * Names of the listed cameras in slot order; only the first itemCount entries from the last
	 * populateList are current.
	 */
	String[] itemsName = new String[4];
	/**
	 * Per slot: [0] URL, [1] username, [2] password, [3] camera name; an empty name marks a free
	 * slot.
	 */
	final String cameras[][] = new String[4][4];
	/** The slot shown in each row: rows list only the named cameras. */
	final int[] rowSlot = new int[4];
	Bitmap bmImg;

	private Display display;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.gc();
		setTitle(R.string.DELETE_TEXT);

		// Must run before the listener is set, because it assigns CameraList.
		populateList();

		CameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int row,
					long id) {
				System.gc();
				// Every listed camera has a name; a slot before it may be free.
				int position = rowSlot[row];
				// An empty name means the slot is free, so nothing is offered for deletion.
				if (cameras[position][3].length() != 0) {
					deleteCamera(position, cameras[position][3]);

				}
			}
		});

	}

	public void onPause() {
		super.onPause();
		finish();
	}

	/**
	 * Asks for confirmation. On Ok it compacts the slots from the deleted one onward so the named
	 * cameras stay in consecutive slots, then reloads the list. Cancel leaves storage unchanged.
	 */
	private void deleteCamera(final int CameraArrayID, String strName) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete " + strName + " ?")
				.setCancelable(false)
				.setTitle("Alert")
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
								// Reads go to the stored values while writes go to the editor,
								// which applies them only at commit, so each slot receives the
								// original contents of the next one. For example, deleting slot 1
								// makes slot 1 take slot 2, slot 2 take slot 3, and slot 3 become
								// empty, while slot 0 is untouched.
								SharedPreferences settings = getSharedPreferences(
										PREFS_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = settings
										.edit();
								// shift every following camera one slot up and clear the last slot
								for (int i = CameraArrayID; i < items.length; i++) {
									if (i + 1 < items.length) {
										editor.putString("CameraName"
												+ items[i], settings.getString(
												"CameraName" + items[i + 1], ""));
										editor.putString("URL" + items[i],
												settings.getString("URL"
														+ items[i + 1], ""));
										editor.putString("Username" + items[i],
												settings.getString("Username"
														+ items[i + 1], ""));
										editor.putString("Password" + items[i],
												settings.getString("Password"
														+ items[i + 1], ""));
										// isOnline and Stream move with the camera even though
										// this screen does not load them.
										editor.putString("isOnline" + items[i],
												settings.getString("isOnline"
														+ items[i + 1], ""));
										editor.putString("Stream" + items[i],
												settings.getString("Stream"
														+ items[i + 1], ""));
									} else {
										editor.putString("CameraName"
												+ items[i], "");
										editor.putString("URL" + items[i], "");
										editor.putString("Username" + items[i],
												"");
										editor.putString("Password" + items[i],
												"");
										editor.putString("isOnline" + items[i],
												"");
										editor.putString("Stream" + items[i], "");
									}

								}
								// Nothing is persisted until here; populateList then rereads the
								// committed values, so the deleted name disappears and later names
								// move up a row.
								editor.commit();
								populateList();

							}
						})
				.setNeutralButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();

							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Reloads all four slots into cameras, including empty ones. The list is then rebuilt from
	 * the non-empty names in slot order.
	 */
	private void populateList() {
		String cameraName;
		String[] itemListArray;
		int itemCount = 0;
		for (int i = 0; i < cameras.length; i++) {

			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			cameras[i][0] = settings.getString("URL" + items[i], "");
			cameras[i][1] = settings.getString("Username" + items[i], "");
			cameras[i][2] = settings.getString("Password" + items[i], "");
			cameras[i][3] = settings.getString("CameraName" + items[i], "");

			cameraName = settings.getString("CameraName" + items[i], "");
			if (cameraName.length() != 0) {
				// itemCount only grows for named slots, so with four slots it never exceeds the
				// four-entry arrays.
				itemsName[itemCount] = cameraName;
				rowSlot[itemCount] = i;
				itemCount++;
			}

		}
		// Copied into an exactly sized array so the list shows itemCount rows, or none when no
		// camera is named.
		itemListArray = new String[itemCount];
		for (int i = 0; i < itemCount; i++) {
			itemListArray[i] = itemsName[i];
		}

		// Each call installs a new adapter, replacing the rows from any earlier call.
		this.setListAdapter(new ArrayAdapter<String>(this,
				R.layout.list_item, R.id.list_item_textview, itemListArray));

		CameraList = getListView();

		CameraList.setTextFilterEnabled(true);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD, 0, "Add Camera").setIcon(
				R.drawable.ic_menu_add);
		menu.add(0, MENU_THUMB_VIEW, 0, "Thumbnail").setIcon(
				R.drawable.ic_menu_gallery);
		menu.add(0, MENU_LIST_VIEW, 0, "List").setIcon(R.drawable.monitor);
		menu.add(0, MENU_HELP, 0, "Help").setIcon(R.drawable.ic_menu_help);

		return true;
	}

	/**
	 * The cases use literal ids equal to the MENU_* values. The menu built above offers add (3),
	 * thumbnail (4), list (5) and help (1), and list only finishes this screen. Every handled case
	 * ends with this activity finishing, and unmatched ids return false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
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
			result = true;
			break;
		case 3:
			AddCamera();
			finish();
			result = true;
			break;
		case 4:
			ThambnailView();
			finish();
			result = true;
			break;		
		case 5:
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

	private void Preferences() {
		Intent intent = new Intent(this.getApplicationContext(),
				Preferences.class);
		// -1 here, where AddCamera passes a slot label as CameraID.
		intent.putExtra("CameraID", -1);
		startActivityForResult(intent, 1);
	}

	/**
	 * Finds the first slot whose name is empty and opens AddCamera with that slot's label, e.g.
	 * "Camera 3" when slots 0 and 1 are named and slot 2 is not. When all four names are set,
	 * CameraID keeps its initial empty literal and an alert is shown instead.
	 */
	private void AddCamera() {

		String CameraID = "";
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String cameraName;
		// first number 4 is camera item array
		for (int i = 0; i < 4; i++) {
			cameraName = settings.getString("CameraName" + items[i], "");
			if (cameraName.length() == 0) {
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
			startActivityForResult(intent, 1);
		}

	}

	/**
	 * Any returning request reloads the list from storage, whatever its request or result code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.populateList();
	}

	private void quit() {
		super.onDestroy();
		this.finish();
	}
	private void ThambnailView() {
		Intent intent = new Intent(this.getApplicationContext(),
				Grid.class);		
		startActivity(intent);
	}
	   /**
	    * Adapter over an in-memory list of LoadedImage bitmaps, with one ImageView per photo; the
	    * list only grows through addPhoto.
	    */
	   class ImageAdapter extends BaseAdapter {
	        public ImageAdapter(Context c) {
	            mContext = c;
	        }

	        public void addPhoto(LoadedImage photo) {
	            photos.add(photo);
	        }

	        public int getCount() {
	            return photos.size();
	        }

	        public Object getItem(int position) {
	            return photos.get(position);
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	            ImageView imageView;
	            
	            // Reuses a recycled ImageView when the list supplies one.
	            if (convertView == null) {
	            	imageView = new ImageView(mContext);
	            } else {
	            	imageView = (ImageView) convertView;
	            }

	            // With bounds adjusted, the view keeps the bitmap's aspect ratio while capped at
	            // 100 pixels high.
	            imageView.setAdjustViewBounds(true);
	            imageView.setMaxHeight(100);
	            
	            imageView.setScaleType(ImageView.ScaleType.FIT_START);
	            imageView.setPadding(8, 8, 8, 8);
	            imageView.setImageBitmap(photos.get(position).getBitmap());
	            return imageView;
	        }
	        private Context mContext;
	        private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
	    }
	   /**
	    * Holds one bitmap for ImageAdapter.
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
