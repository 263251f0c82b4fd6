/*
 * Plays one camera's live stream with sound through MediaPlayer on a SurfaceView. The camera URL,
 * credentials and slot position arrive as intent extras. The URL's http scheme is changed to rtsp
 * and a fixed stream path is appended. Setup follows callbacks in order: surfaceCreated builds the
 * player and prepares it asynchronously, and playback starts once both onPrepared and a nonzero
 * onVideoSizeChanged have fired, whichever comes last. A setup failure or player error dismisses
 * the progress dialog and shows an alert whose Ok closes the activity. Menu items open other
 * screens, stop the player and close this one.
 */
package com.NordaRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoSound extends Activity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

	MediaPlayer mp;
	Uri video;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	/**
	 * onOptionsItemSelected switches on the raw values 0 to 7, so changing a value here needs the
	 * matching case changed there.
	 */
	static int MENU_SETTINGS = 0x00, MENU_HELP = 0x01, MENU_QUIT = 0x02,
			MENU_ADD = 0x03, MENU_THUMB_VIEW = 0x04, MENU_SNAP_SHOT = 0x05,
			MENU_PREFERENCE = 0x06, MENU_ENABLE_SOUND = 0x07;

	private static final String TAG = "MediaPlayerDemo";
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Playback needs both flags. They are set by separate callbacks that can arrive in either
	 * order.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	/**
	 * These values are kept so the disable sound item can pass the same camera back to ViewImage.
	 */
	String BaseURL = "", Username = "", Password = "";
	int position = 0;
	ProgressDialog dialog = null;

	/**
	 * Called when the activity is first created. 
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_sound);
		System.gc();
		// This dialog is dismissed either in startVideoPlayback or on a failure (playvideo, onError).
		dialog = ProgressDialog
				.show(VideoSound.this, "", "Wait a moment ...", true);
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		setTitle(R.string.LIVE_TEXT);

		// The keys match the ones ViewImage.enableSound puts: "BaseUrl", "username", "password"
		// and "position".
		BaseURL = extras.getString("BaseUrl");
		Username = extras.getString("username");
		Password = extras.getString("password");
		position = extras.getInt("position");

		//get the required instance to play video
		this.mPreview = (SurfaceView) findViewById(R.id.surface);
		this.holder = mPreview.getHolder();
		this.holder.addCallback(this);
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		video = Uri.parse(BaseURL.replaceFirst("^http", "rtsp") + "/live_mpeg4.sdp");

	}

	/**
	 * Adds the menu options to the specified menu. 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only ids 4, 7, 1 and 6 are added here, so these are the only switch cases this menu can
		// reach.
		menu.add(0, MENU_THUMB_VIEW, 0, "Thumbnail").setIcon(
				R.drawable.ic_menu_gallery);
		menu.add(0, MENU_ENABLE_SOUND, 0, "Disable Sound").setIcon(
				R.drawable.ic_menu_mylocation);
		menu.add(0, MENU_HELP, 0, "Help").setIcon(R.drawable.ic_menu_help);
		menu.add(0, MENU_PREFERENCE, 0, "Preference").setIcon(
				R.drawable.ic_menu_preferences);
		return true;
	}

	/** 
	 * When user presses back, stop playback and close this activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the stream before closing. The key event is still passed on to the superclass.
			if (mp.isPlaying()) {
				mp.stop();
			}
			finish();
		}

		return super.onKeyDown(keyCode, msg);
	}

	/** 
	 * Functionality when the menu item is clicked
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Each case starts its target screen, stops the player and closes this activity. In cases
		// 6 and 7, finish comes before stop, but stop still runs because finish does not return
		// from the method.
		case 0:
			Preferences();
			if (mp.isPlaying()) {
				mp.stop();
			}
			finish();
			return true;
		case 1:
			showHelp();
			if (mp.isPlaying()) {
				mp.stop();
			}
			finish();
			return true;
		case 2:
			quit();
			if (mp.isPlaying()) {
				mp.stop();
			}
			finish();
			return true;
		case 4:
			Grid();
			if (mp.isPlaying()) {
				mp.stop();
			}
			finish();
			return true;
		case 6:
			Preferences();
			finish();
			if (mp.isPlaying()) {
				mp.stop();
			}
			return true;
		case 7:

			showVideoWithSound();
			finish();
			if (mp.isPlaying()) {
				mp.stop();
			}
			return true;
		}
		return false;

	}

	/** Called when the disable sound menu item is clicked; returns to the
	 * image stream view.
	 */
	private void showVideoWithSound() {
		// ViewImage reads the URL from the "filename" key. No "Stream" extra is sent, so getInt
		// there yields 0 and it opens /stream.jpg.
		Intent intent = new Intent(getApplicationContext(), ViewImage.class);
		intent.putExtra("filename", BaseURL);
		intent.putExtra("username", Username);
		intent.putExtra("password", Password);	
		intent.putExtra("position",position);	
		startActivity(intent);
	}

	/**
	 * Launch Grid view 
	 */
	private void Grid() {
		Intent intent = new Intent(getApplicationContext(), Grid.class);
		startActivity(intent);
	}

	/** 
	 * Launch camera Preferences 
	 */
	private void Preferences() {
		Intent intent = new Intent(getApplicationContext(), Preferences.class);
		// Sends -1 as CameraID, the same value ViewImage sends for its preference item.
		intent.putExtra("CameraID", -1);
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
	 * Close application 
	 */
	private void quit() {
		super.onDestroy();
		finish();
	}

	/*
	 * playvideo():
	 * -Sets up a mediaplayer on the surface holder
	 * -Shows an alert and closes the activity if the stream cannot be opened
	 */
	public void playvideo() {
		// A new player is created on every surface creation, and surfaceDestroyed releases it.
		mp = new MediaPlayer();
		try {

			mp.setDataSource(getApplicationContext(), video);
			mp.setDisplay(holder);
			mp.setOnBufferingUpdateListener(this);
			mp.setOnCompletionListener(this);
			mp.setOnPreparedListener(this);
			mp.setOnVideoSizeChangedListener(this);
			mp.setOnErrorListener(this);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepareAsync() returns at once; onPrepared or onError follows when the stream
			// opens or fails.
			mp.prepareAsync();

		} catch (IllegalStateException e) {

			// All three catch blocks dismiss the progress dialog first, so it does not stay over
			// the alert. An IOException gets the router hint; the other two get the generic camera
			// message.
			dialog.dismiss();

			AlertDialog.Builder builder = new AlertDialog.Builder(VideoSound.this);
			builder.setMessage(
					"Error while connecting camera please check the camera")
					.setCancelable(false)
					.setTitle("Alert")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
									finish();
								}
							});

			builder.show();

		} catch (IOException e) {
			dialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(VideoSound.this);
			builder.setMessage(
					"Place your camera under DMZ zone of the router")
					.setCancelable(false)
					.setTitle("Alert")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
									finish();
								}
							});

			builder.show();

		} catch (Exception e) {
			dialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(VideoSound.this);
			builder.setMessage(
					"Error while connecting camera please check the camera")
					.setCancelable(false)
					.setTitle("Alert")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
									finish();
								}
							});

			builder.show();

		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * The player needs a surface to draw on, so it is built here rather than in onCreate.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		playvideo();
	}

	/**
	 * The player goes with its surface; surfaceCreated sets up a new one if the screen returns.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mp.release();
	}

	public void onBufferingUpdate(MediaPlayer arg0, int percent) {

	}

	@Override
	public void onCompletion(MediaPlayer arg0) {

	}

	/** The stream could not be opened or played. */
	public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		dialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(VideoSound.this);
		builder.setMessage(
				"Error while connecting camera please check the camera")
				.setCancelable(false)
				.setTitle("Alert")
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.dismiss();
								finish();
							}
						});

		builder.show();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
		mIsVideoReadyToBePlayed = true;
		// If the size is already known, the stream starts here. Otherwise onVideoSizeChanged
		// starts it when a valid size arrives.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A zero dimension leaves mIsVideoSizeKnown unset, so playback waits for a later valid
		// report.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height("
					+ height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// Fixes the surface buffer at 100 by 100 pixels before starting, whatever the reported
		// video size.
		holder.setFixedSize(100, 100);
		dialog.dismiss();
		mp.start();
		mp.setLooping(true);

	}

}
