/*
 * Edits the name, address, username and password of one of four camera slots kept in a private
 * preferences file, and offers a menu that opens the app's other screens. onCreate lists every
 * slot with a stored URL in a spinner. When the launching intent carries a CameraID other than -1,
 * it preselects that entry and hides the spinner. populateScreen copies the selected slot's values
 * into the fields, and Save writes them back under keys made of a field name plus the slot label
 * held in SelectedCamera, such as URLCamera 2.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class Preferences extends Activity {

	/**
	 * Name of the private preferences file that every camera value in this class is read from and
	 * that Save writes to.
	 */
	public static final String PREFS_NAME = "StreamPrefsFile";
   
	/**
	 * Menu item ids; onOptionsItemSelected matches them by their literal values 0 to 6, so
	 * changing one here needs the matching case changed too.
	 */
	static int MENU_SETTINGS   = Menu.NONE +0;
	static int MENU_HELP   = Menu.NONE +1;
	static int MENU_QUIT  = Menu.NONE + 2;
	static int MENU_ADD  = Menu.NONE + 3;
	static int MENU_THUMB_VIEW  = Menu.NONE + 4;
	static int MENU_LIST  = Menu.NONE + 5;
	static int MENU_CONT  = Menu.NONE + 6;
	
	
	    
	private TextView URL; 
	private TextView Username; 
	private TextView Password;
	private TextView CameraName;

	private ImageButton Save;
	private ImageButton Cancel;
	private Spinner CameraList;
	
	/**
	 * Spinner position from the launching intent's extras, or -1 when the user picks the camera
	 * from the spinner.
	 */
	private int CameraID;
	/**
	 * Slot label from items, appended to each preference key read or written for the camera being
	 * edited.
	 */
	private String SelectedCamera;
	
	private ImageView ImgCameraName;
	private ImageView imgURL;
	private ImageView imgUsername;
	private ImageView imgPassword;
	
	
	
	
	/**
	 * Fixed slot labels; their order sets the spinner order and which free slot AddCamera takes
	 * first.
	 */
	String[] items = { "Camera 1","Camera 2","Camera 3","Camera 4"};
	/** The label of the camera at each spinner position. */
	String[] CameraSlot;
	
	  public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);  
		
		  setContentView(R.layout.preferences );
		   setTitle(R.string.preferences);
		   System.gc();
		   
		   Intent i = getIntent();
	   	   Bundle b = i.getExtras();
		   CameraID=b.getInt("CameraID", -1);
		   
		   URL =  (TextView)findViewById(R.id.EditURL);
		   Username =  (TextView)findViewById(R.id.EditUsername);
		   Password =  (TextView)findViewById(R.id.EditPassword);
		   CameraName =  (TextView)findViewById(R.id.EditName);
		   Save =  (ImageButton)findViewById(R.id.Save);
		   Cancel =  (ImageButton)findViewById(R.id.Cancel);
		   CameraList=(Spinner)findViewById(R.id.PICK_CAM);
		   
		   ImgCameraName=( ImageView)findViewById(R.id.ImgCameraName);
		   imgURL=( ImageView)findViewById(R.id.imgURL);
		   imgUsername=( ImageView)findViewById(R.id.imgUsername);
		   imgPassword=( ImageView)findViewById(R.id.imgPassword);
		   
		   
		   // Each of the four fields swaps the icon beside it to a highlighted drawable while it
		   // has focus, and back when it loses focus.
		   CameraName.setOnFocusChangeListener(
		            new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							ImgCameraName.setBackgroundResource(R.drawable.camera_name_highlighted);
							
			            } else {
				                ImgCameraName.setBackgroundResource(R.drawable.camera_name);
			            }
						
					}
		   });
		   
		   URL.setOnFocusChangeListener(
		            new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							imgURL.setBackgroundResource(R.drawable.ip_port_highlighted);
							
			            } else {
				                imgURL.setBackgroundResource(R.drawable.ip_port);
			            }
						
					}
		   });
		    
		   Username.setOnFocusChangeListener(
		            new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							imgUsername.setBackgroundResource(R.drawable.username_highlighted);
			            } else {
			                	imgUsername.setBackgroundResource(R.drawable.username);
			            }
						
					}
		   });
		   
		   Password.setOnFocusChangeListener(
		            new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							imgPassword.setBackgroundResource(R.drawable.password_highlighted);
			            } else {
				                imgPassword.setBackgroundResource(R.drawable.password);
			            }
						
					}
		   });
		   
		   
			
			// First pass only counts slots whose URL is non-empty, so the two arrays below can be
			// sized exactly; a slot with a name but no URL is not listed.
			int ActiveCamera=0;	
		    for(int i1 = 0; i1 < items.length; i1++) {  
		    	SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    	String URLNAME     = settings.getString("URL"+items[i1], "");
		    	if(!URLNAME.equals(""))
		    		ActiveCamera++;		    
		    }
		    
		  
		    int itempinter=0;
		    String[] CameraArray=new String[ActiveCamera];
		    CameraSlot=new String[ActiveCamera];
		  
		    // Second pass fills both arrays in the same order. Example: with URLs stored only for
		    // Camera 1 and Camera 3, ActiveCamera is 2, CameraArray holds their two names, and
		    // CameraSlot is Camera 1, Camera 3, so spinner position 1 maps to Camera 3.
		    for(int i1 = 0; i1 < items.length; i1++) {  
		    	SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    	String CAM_NAME     = settings.getString("CameraName"+items[i1], "");
		    	String URLNAME     = settings.getString("URL"+items[i1], "");
		    	if(!URLNAME.equals("")){
		    		CameraArray[itempinter]=CAM_NAME;
		    		CameraSlot[itempinter]=items[i1];
		    		itempinter++;
		    	}
		    }
		    
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, CameraArray);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			CameraList.setAdapter(aa);
			
			// A given CameraID is used as a spinner position, so it must be below the number of
			// listed cameras; hiding the spinner limits editing to that camera.
			if(CameraID!=-1){
				SelectedCamera=CameraSlot[CameraID];
				CameraList.setSelection(CameraID);
				CameraList.setVisibility(View.GONE);
				
			}

		   
			CameraList.setOnItemSelectedListener((new AdapterView.OnItemSelectedListener(){

				public void onItemSelected(AdapterView parent, View v, int position, long id) {
					// The position indexes CameraArray, whose labels are in CameraSlot.
					SelectedCamera=CameraSlot[position];
					populateScreen();
				}

				public void onNothingSelected(AdapterView parent) {
					
				}

			}));
			// Fills the fields at once; the listener above fills them again whenever the spinner
			// reports a selection.
			populateScreen();
			
			///Alert for save
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("You have successfully saved selected camera")
			       .setCancelable(false)
			       .setTitle("Alert")
			       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			              dialog.dismiss();
			              Preferences.this.finish();
			           }
			       });
			
			// Kept final so the Save handler can show it; its Ok button finishes the activity.
			final AlertDialog alert = builder.create();
		    
		   
			///end for save
			
			Save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
						   // Both branches leave strCameraID equal to the selected slot label,
						   // which becomes the suffix of the four keys written below.
						   String strCameraID = "";
						   if(CameraID!=-1){
							    SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
							        for(int i1 = 0; i1 < 4; i1++) {  
							   	    	strCameraID     = SelectedCamera;
							   	    	String CAM_NAME     = settings1.getString("CameraName"+SelectedCamera, "");
							   	    	if(CAM_NAME=="")
							   	    		break;
							   	   
							   	    }
							       
							         
						   }else
							   strCameraID=SelectedCamera;
						   
						   // The alert appears before the values are stored, but its Ok handler
						   // can only run after this click handler returns, so the commit below is
						   // done before the activity closes.
						   alert.show();    
						   String strCameraName=CameraName.getText().toString().trim();
						   String strURL=URL.getText().toString().trim();
						   if (strURL.toLowerCase().startsWith("http") == false) {
							   strURL = "http://" + strURL;
						   }
						   String strUsername=Username.getText().toString().trim();
						   String strPassword=Password.getText().toString().trim();

						   
						   SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						   SharedPreferences.Editor editor = settings.edit();
						   
						   editor.putString("CameraName"+strCameraID, strCameraName);
						   editor.putString("URL"+strCameraID, strURL);
						   editor.putString("Username"+strCameraID, strUsername);
						   editor.putString("Password"+strCameraID, strPassword);
						   editor.commit();
					   }
			});

			
			Cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Preferences.this.finish();
					
				}
			});
			
		}
	  
	  private void Errorcheck(String Meaage) {
		    new AlertDialog.Builder(this).setMessage(Meaage).setPositiveButton("OK",
		        new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		          }
		        }).show();
		  }
	  
	  
	  public void populateScreen(){
		    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String CameraNamee = settings.getString("CameraName"+SelectedCamera, "");
			CameraName.setText(CameraNamee);
			String camURL = settings.getString("URL"+SelectedCamera, "");			
			URL.setText(camURL.replace("http://", ""));
			Username.setText( settings.getString("Username"+SelectedCamera, ""));
			Password.setText( settings.getString("Password"+SelectedCamera, ""));
			

	    }
	    @Override
		public boolean onCreateOptionsMenu(Menu menu) {

			menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "Add Camera").setIcon(
					R.drawable.ic_menu_add);
			
			
			menu.add(Menu.NONE, MENU_THUMB_VIEW, Menu.NONE, "Thumbnail").setIcon(
					R.drawable.ic_menu_gallery);
			menu.add(Menu.NONE, MENU_LIST, Menu.NONE, "List").setIcon(
					R.drawable.monitor);
			menu.add(Menu.NONE, MENU_CONT, Menu.NONE, "Contact US").setIcon(
					R.drawable.dialog_48);

			menu.add(Menu.NONE, MENU_HELP, Menu.NONE, "Help").setIcon(
					R.drawable.ic_menu_help);
			
			
			
			return true;
		}

		/**
		 * Each handled id opens its screen, if it has one, and then finishes this activity; the
		 * List item only finishes it. Other ids return false so the framework can handle them.
		 */
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean ret = false;
			switch (item.getItemId()) {
			
				case 0:
					Preferences();
					finish();
					ret =  true;
					break;				

				case 1:
					showHelp();
					finish();
					ret =  true;
					break;

				case 2:
					quit();
					finish();
					ret =  true;
					break;
					
				case 3:
						AddCamera();
						finish();
						ret =  true;
						break;
					
				case 4:
					ThambnailView();
					finish();
					ret =  true;
					break;				

				case 5:
					finish();
					ret =  true;
					break;
					
				case 6:
					ContactUS();
					finish();
					ret =  true;
					break;
			}
			return ret;
		}
		
		
		private void showHelp() {
			Intent intent = new Intent(getApplicationContext(), Help.class);
			startActivity(intent);
		}

		private void ContactUS() {
			Intent intent = new Intent(getApplicationContext(),SendEmail.class);
			startActivity(intent);
			
		}
		
		/**
		 * Reopens this screen with CameraID -1 so the spinner is shown and any listed camera can
		 * be chosen.
		 */
		private void Preferences() {
			Intent intent = new Intent(getApplicationContext(), Preferences.class);
			intent.putExtra("CameraID", -1);
			startActivity(intent);
			
	}
		
		
		/**
		 * Takes the first of the four slots whose stored name is empty and passes its label, not a
		 * position, to the AddCamera screen as the CameraID extra. With Camera 1 and Camera 2
		 * named, Camera 3 is sent; when all four have names, the maximum-camera alert shows
		 * instead. Free slots are judged by name here, while onCreate lists slots by URL.
		 */
		private void AddCamera() {
			String CameraID="";
			SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		        for(int i1 = 0; i1 < 4; i1++) {  
		   	    	String CAM_NAME     = settings1.getString("CameraName"+items[i1], "");
		   	    	if(CAM_NAME.equals("")){
		   	    		CameraID=items[i1];
		   	    		break;
		   	    	}
		   	    }
		        
		        if(CameraID=="") {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setMessage("You have reach maximum number of camera")
					       .setCancelable(false)
					       .setTitle("Alert")
					       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					              dialog.dismiss();
					           }
					       });
					
					AlertDialog alert = builder.create();

					 alert.show();
					
		        }else{
		        	Intent intent = new Intent(getApplicationContext(), AddCamera.class);
					intent.putExtra("CameraID", CameraID);
			    	startActivity(intent);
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
		
		private void List(){
			
			Intent intent = new Intent(getApplicationContext(), ImageGriD.class);
			startActivity(intent);
			
			
		}

}
