package com.NordaRex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * First-run instructions. Continuing stores IsFirstTime as false and opens the camera list.
 */
public class Instrction extends Activity {
	
	public static final String PREFS_NAME = "StreamPrefsFile";
	private ImageButton cont;

	public void onCreate(Bundle icicle) {
	  super.onCreate(icicle);
	  configChange();
	  
	}
	
	/**
	 *  This method will be called when the user rotates the phone.
	 *  It will determine if the phone is in landscape mode or portrait mode
	 *  and set the view accordingly.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    
		 configChange();
		 super.onConfigurationChanged(newConfig); 
	    
	}
	
	/**
	 * The portrait layout is used only when height exceeds width, so a square display gets the
	 * landscape layout.
	 */
	public void configChange(){
		int width =  getWindowManager().getDefaultDisplay().getWidth();  
	    int height =  getWindowManager().getDefaultDisplay().getHeight(); 
	    
	    if (height > width)
	    	setContentView(R.layout.instraction);
	    else
	    	setContentView(R.layout.instraction_land);
	    	
	    
		// The button is looked up again after each setContentView, because every layout change
		// creates a new button that needs the listener.
		cont = (ImageButton)findViewById(R.id.instrctionButton);
		
		cont.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("IsFirstTime", false);
				// Commit the edits!
				editor.commit();
				
				Intent intent = new Intent(getApplicationContext(), ImageGriD.class);
		    	startActivity(intent);
		    	// Finishing keeps this screen out of the back stack, so Back from the list does
		    	// not return here.
		    	finish();
		    }
		});
	}
}
