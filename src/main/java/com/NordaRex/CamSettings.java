/*
 * Lets the user view and change the settings of one stored camera. onCreate reads per-camera
 * entries from the shared preferences file, lists the cameras whose URL is set in a spinner, and
 * wires Save and Cancel. Choosing a camera starts a worker thread that fetches the alarm, audio
 * and night-vision states with authenticated HTTP GETs and passes them to the controls through
 * runOnUiThread; the stream choice comes from preferences instead. Save runs on its own worker
 * thread: it checks the user name and the model, sends one GET per setting, stores the stream
 * choice locally and reports the outcome in an alert. Every preference key is a field name joined
 * to a camera label such as "Camera 1".
 */
package com.NordaRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CamSettings extends Activity {
	
	// Declare our View variables
    private Spinner CameraList;
    private ImageButton Save, Cancel;
    
    private CheckBox Alarm, Audio;
    private Spinner infrared, stream;
    /**
     * Spinner position passed by the launching Intent, or -1 when the extra is absent, in which
     * case the user picks the camera from the list.
     */
    private int CameraID;
   
	public static final String PREFS_NAME = "StreamPrefsFile";
	/**
	 * The fixed camera labels; each one is appended to the keys "URL", "Username", "Password",
	 * "CameraName" and "Stream" to find that camera's entries.
	 */
	String[] items = {"Camera 1","Camera 2","Camera 3","Camera 4"};
	/** The label of the camera at each spinner position. */
	String[] CameraSlot;
	
	ProgressDialog dialog=null;
	/**
	 * Progress dialog shared by the load and save paths; each handler assigns it before starting
	 * its worker, and the worker dismisses whatever the field holds at that moment.
	 */
	ProgressDialog dialog2=null;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_settings);
         
        // Only a hint to the VM to collect garbage; the call does not guarantee a collection.
        System.gc();
        
        Intent i = getIntent();
        Bundle exters = i.getExtras();
        // getInt falls back to -1 when the extras do not hold a "CameraID" entry.
        CameraID = exters.getInt("CameraID", -1);
                
        CameraList = (Spinner) this.findViewById(R.id.CameraList);
        Save = (ImageButton) this.findViewById(R.id.Save);
        Cancel = (ImageButton) this.findViewById(R.id.Cancel);
        Alarm =  (CheckBox) findViewById(R.id.Alarm);
        Audio = (CheckBox) findViewById(R.id.audio);
        infrared = (Spinner) findViewById(R.id.infrared);
        stream = (Spinner) findViewById(R.id.stream);
		
        // Must run after Save and Cancel are looked up, because it sets their background images.
        screenChange();
              
		// First pass counts the cameras with a non-empty URL so the arrays below can be sized
		// exactly; for example, URLs stored only for Camera 1 and Camera 3 give ActiveCamera 2.
		int ActiveCamera = 0;
		for(int index = 0; index < items.length;index++){
			SharedPreferences settings1 = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			if(!settings1.getString("URL" + items[index], "").equals(""))
				ActiveCamera++;
		}
		
		// Spinner position k shows CameraArray[k], the camera whose label is CameraSlot[k].
		int itempinter = 0;
		String[] CameraArray = new String[ActiveCamera]; 
		CameraSlot = new String[ActiveCamera];
		// Second pass fills the arrays in label order; with the example above, position 0 maps to
		// "Camera 1" and position 1 to "Camera 3", and a camera with no stored name shows as an
		// empty string.
		for(int index = 0; index < items.length;index++){
			SharedPreferences settings1 = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			if(!settings1.getString("URL" + items[index], "").equals("")){
				CameraArray[itempinter] = settings1.getString("CameraName" + items[index], "");
				CameraSlot[itempinter] = items[index];
				itempinter++;
			}
		}
        
        //Creating the ArrayAdapter instance having the camera name list
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, CameraArray);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        CameraList.setAdapter(aa);
        // When the Intent names a camera, the spinner is preset to that position and hidden, so
        // the screen edits only that camera; the value is a position in the packed list, not an
        // index into items.
        if(CameraID != -1){
        	CameraList.setSelection(CameraID);
        	CameraList.setVisibility(View.GONE);
        }
        
        // The spinner also reports its initial selection once it is laid out, so this listener
        // triggers the first load without any user action.
        CameraList.setOnItemSelectedListener(new MyOnItemSelectedListener());
        
        // The position of each entry is the value sent to the camera: Off 0, On 1, Auto 2, used as
        // LEDCTRL by saveCameraSettings2 and matched by loadCameraSettings2.
        String[] infraredSettings = new String[3];
        infraredSettings[0] = "Off";
        infraredSettings[1] = "On";
        infraredSettings[2] = "Auto";
        
        ArrayAdapter<String> infraredSettingsAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, infraredSettings);
        
        infraredSettingsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        infrared.setAdapter(infraredSettingsAdapter);
        
        // Position 0 or 1 is what saveStream stores under the "Stream" key and what selectStream
        // reads back.
        String[] StreamSettings = new String[2];
        StreamSettings[0] = "Stream1";
        StreamSettings[1] = "Stream2";
                
        ArrayAdapter<String> StreamSettingsAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, StreamSettings);
        
        StreamSettingsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stream.setAdapter(StreamSettingsAdapter);
        
        Cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        Save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no camera stored there is nothing to save.
				if(CameraList.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
					return;
				// Shown on the UI thread before the worker starts; each branch of the worker
				// dismisses it before showing its alert.
				dialog2 = ProgressDialog.show(CamSettings.this, "", "Wait a moment ...", true);
				
				Thread t = new Thread() {
				    public void run() {
				    	boolean isError = false;
				    	SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						// The selected position is read again at each use, so every request goes
						// to whichever camera is selected at that moment.
						String Username = settings1.getString("Username" + CameraSlot[CameraList.getSelectedItemPosition()], "");
				    	// Only a stored user name equal to "admin", in any letter case, may change
				    	// settings; any other name gets the alert below and no request is sent.
				    	if(Username.toLowerCase().equals("admin")){
				    		// One status request is made before any setting is changed, and the
				    		// four saves run only when it returns true.
				    		if(isYcam(CameraSlot[CameraList.getSelectedItemPosition()])){
				    			// Each of the four steps runs even when an earlier one fails, and
				    			// isError only records that at least one returned false; for
				    			// example, a checked Alarm box sends camURL +
				    			// "/form/setAlarm?ENABLE=1".
				    			if(saveCameraSettings(CameraSlot[CameraList.getSelectedItemPosition()],Alarm,"/form/setAlarm?ENABLE=") == false)
				    	        	isError = true;
				    	        
				    	        if(saveCameraSettings(CameraSlot[CameraList.getSelectedItemPosition()],Audio,"/form/setAudio?VOLUME=10&BITRATE=16&ENABLE=") == false)
				    	        	isError = true;
				    	        	
				    	        if(saveCameraSettings2(CameraSlot[CameraList.getSelectedItemPosition()],infrared,"/form/setNightVision?BWCTRL=2&LEDCTRL=") == false)
				    	        	isError = true;
				    	        
				    	        // saveStream only writes the preference and always returns true,
				    	        // so this step never sets isError.
				    	        if(saveStream(CameraSlot[CameraList.getSelectedItemPosition()],stream) == false)
				    	        	isError = true;
				    	                    	        	
				    	        dialog2.dismiss();
				    	        if(isError){
				    	        	// Looper.prepare gives this worker thread a message queue so
				    	        	// the dialog can be built here. loop() then runs that queue
				    	        	// until the alert's Ok quits the looper.
				    	        	Looper.prepare();
				    	        	AlertDialog.Builder builder = new AlertDialog.Builder(CamSettings.this);
				    	        	builder.setMessage("Error while saving the changes")
				    	        	.setCancelable(false)
				    	        	.setTitle("Alert")
				    	        	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				    	        	public void onClick(DialogInterface dialog2, int id) {
				            			  dialog2.dismiss();
				            			  // Quitting the looper ends the Looper.loop() call below,
				            			  // which lets the worker's run method return.
				            			  Looper.myLooper().quit();
				            		   }
				            		});
				    	        	AlertDialog alert = builder.create();
				    	        	alert.show();
				    	        	Looper.loop();
						    	    Looper.myLooper().quit();
				    	        }else{
				    	        	Looper.prepare();
				    	        	AlertDialog.Builder builder = new AlertDialog.Builder(CamSettings.this);
				    	        	builder.setMessage("Sucsessfully save the settings")
				    	        	.setCancelable(false)
				    	        	.setTitle("Alert")
				    	        	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				    	        	   public void onClick(DialogInterface dialog2, int id) {
				    	        		   dialog2.dismiss();
				    	        		   Looper.myLooper().quit();
				    	        		   // On success, pressing Ok also closes the activity and
				    	        		   // returns to the caller.
				    	        		   finish();
				    	        	   }
				    	        	});
				    	        	AlertDialog alert = builder.create();
				    	        	alert.show();
				    	        	Looper.loop();
						    	    Looper.myLooper().quit();
				    	        }
				    		}else{
				    			dialog2.dismiss();
				    			Looper.prepare();
				    			AlertDialog.Builder builder = new AlertDialog.Builder(CamSettings.this);
		    	        		builder.setMessage("Camera not support")
		    	        		.setCancelable(false)
		    	        		.setTitle("Alert")
		    	        		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    	        		public void onClick(DialogInterface dialog2, int id) {
		    	        			dialog2.dismiss();
		    	        			Looper.myLooper().quit();
		    	        		}
		    	        	});
		    	        	AlertDialog alert = builder.create();
		    	        	alert.show();
		    	        	Looper.loop();
				    	    Looper.myLooper().quit();
				    		}
				    	}else{
				    		dialog2.dismiss();
				    		Looper.prepare();
				    		AlertDialog.Builder builder = new AlertDialog.Builder(CamSettings.this);
		    	       		builder.setMessage("You have to be an Admin user to change camera setting.")
		    	       		.setCancelable(false)
		    	       		.setTitle("Alert")
		    	       		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    	       		public void onClick(DialogInterface dialog2, int id) {
		    	                  dialog2.dismiss();
		    	                  Looper.myLooper().quit();
		    	               }
		    	       	});
		    	       	AlertDialog alert = builder.create();
		    	       	alert.show();
		    	       	Looper.loop();
				    	Looper.myLooper().quit();
				    	}
				    }
				    // A camera is rejected only if it answers with status 000 and another model; failures count as supported
				    private boolean isYcam(String camera){
				    	try{
				    		SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				    		String camURL = settings1.getString("URL" + camera, "");
				    		String Username = settings1.getString("Username" + camera, "");
				    		String Password = settings1.getString("Password" + camera, "");
			      
				    		DefaultHttpClient httpclient = new DefaultHttpClient();
			                    
				    		httpclient.getCredentialsProvider().setCredentials(new AuthScope(null,-1), new UsernamePasswordCredentials(Username, Password));
			                    
				    		// AuthScope(null, -1) offers the stored credentials to any host and
				    		// port that asks for them.
				    		HttpResponse res = httpclient.execute(new HttpGet(URI.create(camURL + "/form/getSysStatus")));
				    		InputStream is = res.getEntity().getContent();
				    		String rd = convertStreamToString(is);
				    		// A reply that contains "000" is accepted only with the model string;
				    		// a reply without "000" is accepted, so a camera answering with
				    		// another status still counts as supported.
				    		if(rd.contains("000")){
				    			if(rd.contains("MODEL=Y-CAM"))
				    				return true;
				    			return false;
				    		}else
				    			return true;
			      
				    	}catch(Exception e) {
				    	}
				    	return true;
				    }
				};
				t.start();
			}
        });

    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Called only when the activity handles the change itself, so its views survive and need
		// the button images for the new orientation reapplied.
		screenChange();
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Picks portrait images when the display is taller than wide; a square display, where height
	 * equals width, gets the landscape images.
	 */
	protected void screenChange() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		if(height > width)
		{
			Save.setBackgroundResource(R.drawable.savebutton);
			Cancel.setBackgroundResource(R.drawable.cancelbutton);
		}else{
			Save.setBackgroundResource(R.drawable.savebutton_l);
			Cancel.setBackgroundResource(R.drawable.cancelbutton_l);
		}
	}
	
	/**
	 * Sends one fixed setStream request with AUTHENABLE=0 using the camera's stored credentials,
	 * and returns true only when the reply contains "000"; a "100" reply, any other text, an empty
	 * body or an exception gives false.
	 */
	public boolean DisableAuthantication(String camera){
		try{
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String camURL = settings.getString("URL" + camera, "");
			String Username = settings.getString("Username" + camera, "");
			String Password = settings.getString("Password" + camera, "");
      
			DefaultHttpClient httpclient = new DefaultHttpClient();
                    
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(null,-1), new UsernamePasswordCredentials(Username, Password));
                    
			HttpResponse res = httpclient.execute(new HttpGet(URI.create(camURL + "/form/setStream?TYPE=2&ENABLE=1&SIZE=QSIZE&FRAMERATE=15&BITRATE=128&MJPEGQA=20&SNAPQA=40&AUDIOENABLE=1&AUTHENABLE=0")));
			InputStream is = res.getEntity().getContent();
			String rd = convertStreamToString(is);
			if(rd != ""){
				if(rd.contains("000"))
					return true;
				else if(rd.contains("100"))
					return false;
				else
					return false;
			}else
				return false;
      
		}catch(Exception e) {
		}
		return false;
	}
	
	/**
	 * Appends 1 for a checked box and 0 otherwise to apiFile, so the API path must end with the
	 * parameter name and "="; the result is true only when the reply contains "000", and an
	 * exception gives false.
	 */
	private boolean saveCameraSettings(String camera, CheckBox chkControl, String apiFile){
        try{
        	SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    		String camURL = settings1.getString("URL" + camera, "");
    		String Username = settings1.getString("Username" + camera, "");
    		String Password = settings1.getString("Password" + camera, "");
      
    		DefaultHttpClient httpclient = new DefaultHttpClient();
                    
    		httpclient.getCredentialsProvider().setCredentials(new AuthScope(null,-1), new UsernamePasswordCredentials(Username, Password));

    		int StatusValue = 0;
    		if(chkControl.isChecked())
    			StatusValue = 1;

    		HttpResponse res = httpclient.execute(new HttpGet(URI.create(camURL + apiFile + StatusValue)));
    		InputStream is = res.getEntity().getContent();
    		String rd = convertStreamToString(is);
    		if(rd != ""){
    			if(rd.contains("000"))
    				return true;
    			else if(rd.contains("100"))
    				return false;
    			else
    				return false;
    		}else
    			return false;
      
        }catch(Exception e) {
        }
    	return false;
    }
	
	/**
	 * Same request and result rules as saveCameraSettings, but the value is the spinner position;
	 * for example, Auto at position 2 sends "...LEDCTRL=2".
	 */
	private boolean saveCameraSettings2(String camera, Spinner chkControl, String apiFile){
        try{
        	SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    		String camURL = settings1.getString("URL" + camera, "");
    		String Username = settings1.getString("Username" + camera, "");
    		String Password = settings1.getString("Password" + camera, "");
      
    		DefaultHttpClient httpclient = new DefaultHttpClient();
                    
    		httpclient.getCredentialsProvider().setCredentials(new AuthScope(null,-1), new UsernamePasswordCredentials(Username, Password));
		
    		HttpResponse res = httpclient.execute(new HttpGet(URI.create(camURL + apiFile + chkControl.getSelectedItemPosition())));
    		InputStream is = res.getEntity().getContent();
    		String rd = convertStreamToString(is);
    		if(rd != ""){
    			if(rd.contains("000"))
    				return true;
    			else if(rd.contains("100"))
    				return false;
    			else
    				return false;
    		}else
    			return false;
      
        }catch(Exception e) {
        }
    	return false;
    }
	
	/**
	 * A stored "1" selects Stream2; any other value, including the default "0" for a camera with
	 * no stored choice, selects Stream1.
	 */
	private void selectStream(String camera, Spinner chkControl) {
        try{
        	SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        	if(settings1.getString("Stream" + camera, "0").equals("1"))
        		chkControl.setSelection(1);
        	else
        		chkControl.setSelection(0);
        }catch(Exception e){
        }
        
    }
	
	/**
	 * commit writes synchronously, but its result is ignored and the method always reports
	 * success.
	 */
	private boolean saveStream(String camera, Spinner chkControl) {
		SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings1.edit();
        
        editor.putString("Stream" + camera, Integer.toString(chkControl.getSelectedItemPosition()));
        
        editor.commit();
        
        return true;
    }
	
	/**
	 * Sets the checkbox from the camera's reply: a body containing "Unauthorized" unchecks it;
	 * otherwise "ENABLE=1" is tested before "ENABLE=0". A reply with neither value, an empty body
	 * or any exception leaves the box as it was.
	 */
	private void loadCameraSettings(String camera, CheckBox chkControl, String apiFile) {
        try{
        	SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            String camURL = settings1.getString("URL" + camera, "");
            String Username = settings1.getString("Username" + camera, "");
            String Password = settings1.getString("Password" + camera, "");
      
            DefaultHttpClient httpclient = new DefaultHttpClient();
                    
            httpclient.getCredentialsProvider().setCredentials(new AuthScope(null,-1), new UsernamePasswordCredentials(Username, Password));
                    
            HttpResponse res = httpclient.execute(new HttpGet(URI.create(camURL + apiFile)));
            InputStream is = res.getEntity().getContent();
            String rd = convertStreamToString(is);
            if(rd != ""){
            	if(!rd.contains("Unauthorized")){
            		if(rd.contains("ENABLE=1"))
            			check(chkControl, true);
            		else if(rd.contains("ENABLE=0"))
            			check(chkControl, false);
            	}else
            		check(chkControl, false);
            }
        }catch(Exception e){
        }
        
    }
	
	/**
	 * Maps the LEDCTRL value in the reply to the matching infrared position, testing 0, then 1,
	 * then 2; a reply with none of them, or any failure, leaves the spinner unchanged.
	 */
	private void loadCameraSettings2(String camera, Spinner chkControl, String apiFile) {
        try{
        	SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            String camURL = settings1.getString("URL" + camera, "");
            String Username = settings1.getString("Username" + camera, "");
            String Password = settings1.getString("Password" + camera, "");
      
            DefaultHttpClient httpclient = new DefaultHttpClient();
                    
            httpclient.getCredentialsProvider().setCredentials(new AuthScope(null,-1), new UsernamePasswordCredentials(Username, Password));
  
            HttpResponse res = httpclient.execute(new HttpGet(URI.create(camURL + apiFile)));
            InputStream is = res.getEntity().getContent();
            
	        String rd = convertStreamToString(is);
	        if(rd != ""){
	        	if(rd.contains("LEDCTRL=0"))
	        		select(chkControl, 0);
	        	else if(rd.contains("LEDCTRL=1"))
	        		select(chkControl, 1);
	        	else if(rd.contains("LEDCTRL=2"))
	        		select(chkControl, 2);
	        }
        }catch(Exception e){
        }
        
    }
	
	/** The loads run on a worker thread, so they set their controls on the UI thread. */
	private void check(final CheckBox chkControl, final boolean checked) {
		runOnUiThread(new Runnable() {
			public void run() {
				chkControl.setChecked(checked);
			}
		});
	}

	/**
	 * Spinner counterpart of check, used by loadCameraSettings2 from the worker thread.
	 */
	private void select(final Spinner chkControl, final int position) {
		runOnUiThread(new Runnable() {
			public void run() {
				chkControl.setSelection(position);
			}
		});
	}

	/**
	 * Reads the body as UTF-8 lines and ends each one with "\n", so a body "A\r\nB" becomes
	 * "A\nB\n"; a null stream gives "", and the stream is closed even when reading throws.
	 */
	public String convertStreamToString(InputStream is)
	throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
	
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {        
			return "";
		}
	}
	
	/**
	 * pos indexes CameraSlot, the same as the save path.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {
				// The progress dialog stays up while a worker thread asks the camera; the worker
				// dismisses it after the three loads.
				dialog2 = ProgressDialog.show(CamSettings.this, "", "Wait a moment ...", true);
		        
		        new Thread() {
		        	public void run() {
		        		// The three loads run one after another on the same thread; each catches
		        		// its own exceptions, so the dismiss below is still reached when the
		        		// camera cannot be reached.
		        		loadCameraSettings(CameraSlot[pos],Alarm,"/form/getAlarm");
		        		loadCameraSettings(CameraSlot[pos],Audio,"/form/getAudio");
		        		loadCameraSettings2(CameraSlot[pos],infrared,"/form/getNightVision");
		        		dialog2.dismiss();
		        	}
		        }.start();
		        // Runs directly on the UI thread, because it only reads preferences and sets the
		        // spinner.
		        selectStream(CameraSlot[pos], stream);
		        	                        
		}
 
		@Override
		public void onNothingSelected(AdapterView parent) {
		  // Do nothing.
		}

    }
}
