/*
 * Collects a name, reply address and message, checks them, and mails them to a fixed support
 * recipient through MailSender on a background thread. The Send handler tests the fields in order
 * and shows an alert for the first problem only. Once all checks pass, it shows a progress dialog
 * and calls sendMessage. The worker thread builds the mail from the same fields, prepares its own
 * Looper to show the result alert, and blocks in that loop until Ok finishes the activity and
 * quits it. screenChange picks portrait or landscape button images from the current display size.
 */
package com.NordaRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendEmail extends Activity{

	EditText name;
	EditText email;
	EditText msg;
	ImageButton save;
	ImageButton cancel;
	/**
	 * Progress dialog shown while sending; the worker thread dismisses it before showing the
	 * result.
	 */
	ProgressDialog dialog; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_email);
		System.gc();

		setTitle(R.string.Help_Screen);
		name = (EditText) this.findViewById(R.id.name);
		email = (EditText) this.findViewById(R.id.email);
		msg = (EditText) this.findViewById(R.id.msg);
		save = (ImageButton) this.findViewById(R.id.save);
		cancel = (ImageButton) this.findViewById(R.id.cancel);
		
		
		// Must run after save and cancel are found, since it sets their backgrounds.
		screenChange();

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The empty checks compare untrimmed text, while the format check trims it first.
				if(name.getText().toString().equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SendEmail.this);
		    		builder.setMessage("Enter your name")
		    		.setCancelable(false)
		    		.setTitle("Alert")
		    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				dialog.dismiss();
		    			}
		    		});
		    		AlertDialog alert = builder.create();
				
		    		alert.show();
				}
				else if(email.getText().toString().equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SendEmail.this);
		    		builder.setMessage("Enter your email")
		    		.setCancelable(false)
		    		.setTitle("Alert")
		    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				dialog.dismiss();
		    			}
		    		});
		    		AlertDialog alert = builder.create();
				
		    		alert.show();
				}
				else if(!isValidEmailAddress(email.getText().toString().trim()))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SendEmail.this);
		    		builder.setMessage("Email address in wrong format")
		    		.setCancelable(false)
		    		.setTitle("Alert")
		    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				dialog.dismiss();
		    			}
		    		});
		    		AlertDialog alert = builder.create();
				
		    		alert.show();
				}
				else if(msg.getText().toString().equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SendEmail.this);
		    		builder.setMessage("Enter message you need to send")
		    		.setCancelable(false)
		    		.setTitle("Alert")
		    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				dialog.dismiss();
		    			}
		    		});
		    		AlertDialog alert = builder.create();
				
		    		alert.show();	
				}
				else
				{
					dialog = ProgressDialog.show(SendEmail.this, "", 
				               "Wait a moment ...", true);
					
					sendMessage();
				}
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendEmail.this.finish();

			}
		});

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Refreshes the button images for the new display shape before passing the change on.
		screenChange();
       
		super.onConfigurationChanged(newConfig);
	}
	
	protected void screenChange() {

		// A display taller than it is wide counts as portrait; a square display gets the landscape
		// images.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHight = getWindowManager().getDefaultDisplay().getHeight();
		
		if(screenHight > screenWidth)
		{
			save.setBackgroundResource(R.drawable.sendbutton);
			cancel.setBackgroundResource(R.drawable.cancelbutton);
		}
		else
		{
			save.setBackgroundResource(R.drawable.sendbutton_l);
			cancel.setBackgroundResource(R.drawable.cancelbutton_l);
		}
	}
	
	public boolean isValidEmailAddress(String emailAddress) {				
		String expression = "^[\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = emailAddress;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
		}
	
	public void sendMessage()
	{
		Thread t = new Thread() {
			public void run() {
				// The mail account is a setting, not part of the app.
				MailSender ms = new MailSender(System.getProperty("mail.user"), System.getProperty("mail.password"));
				String recipients="support@supportdesk.example";
				// Body layout is a line with the name, a line with the reply address, then the
				// message; the user's address is also passed as the sender.
				String body ="Android app user " + name.getText().toString().trim() + "\n";
				body += "email " + email.getText().toString().trim() + "\n";
				body += msg.getText().toString().trim();
				String sender = email.getText().toString().trim();
				
				try
				{
					// Any exception from sending or from building and showing the success alert
					// lands in the catch block.
					ms.sendMail("customer support req from android app", body, sender, recipients);
					dialog.dismiss();
					// The thread needs its own Looper before it can build and show a dialog;
					// Looper.loop below then blocks until Ok quits it.
					Looper.prepare();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(SendEmail.this);
		    		builder.setMessage("Message Successfully sent")
		    		.setCancelable(false)
		    		.setTitle("Alert")
		    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				dialog.dismiss();
		    				// Ok closes the form after both success and failure, and ends this
		    				// thread's loop.
		    				SendEmail.this.finish();
		    				Looper.myLooper().quit();
		    			}
		    		});
		    		AlertDialog alert = builder.create();
				
		    		alert.show();
		    		Looper.loop();
		    		Looper.myLooper().quit();
				}
				catch(Exception ex)
				{
					// The user closed the form while it was sending: no alert can show there, and
					// the result alert that failed may have made this thread's Looper already.
					if (isFinishing())
						return;
					dialog.dismiss();
					Looper.prepare();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(SendEmail.this);
		    		builder.setMessage("Error while sending message please try again later")
		    		.setCancelable(false)
		    		.setTitle("Alert")
		    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				dialog.dismiss();
		    				SendEmail.this.finish();
		    				Looper.myLooper().quit();
		    			}
		    		});
		    		AlertDialog alert = builder.create();
				
		    		alert.show();
		    		Looper.loop();
		    		Looper.myLooper().quit();
        		
				}
			}
		};
		t.start();
	}
}
