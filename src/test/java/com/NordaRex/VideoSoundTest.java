package com.NordaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** ShadowMediaPlayer stands in for the camera's RTSP video. */
@RunWith(RobolectricTestRunner.class)
public class VideoSoundTest {
	/** VideoSound as the live view starts it, once its surface is there. */
	private static VideoSound play(String url) throws Exception {
		VideoSound video = Robolectric.buildActivity(VideoSound.class, new Intent().putExtra("BaseUrl", url)
				.putExtra("username", "admin").putExtra("password", "pw").putExtra("position", 0)).setup().get();
		// Robolectric never creates the surface by itself, so each registered callback is told
		// surfaceCreated here, as a device would do.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.findViewById(R.id.surface))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Host.waitFor(() -> true);
		return video;
	}

	@Test
	public void knownStreamPlaysWithSound() throws Exception {
		// MediaInfo(60000, 0) registers a 60-second stream with no delay before it is prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("rtsp://door.example:8080/live_mpeg4.sdp")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoSound video = play("http://door.example:8080");
		// the player reports the picture's size once it knows it
		video.onVideoSizeChanged(video.mp, 640, 480);
		assertTrue(video.mp.isPlaying());
		video.surfaceDestroyed(null); // the screen goes: the player lets the stream go
		// ShadowMediaPlayer reports END after release, so removing the surface released the
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(video.mp).getState());
		Host.checkMenu(() -> play("http://door.example:8080"));
	}

	@Test
	public void unknownStreamAlertsAndCloses() throws Exception {
		// No media info was registered for gone.example, so the shadow player fails to prepare it.
		VideoSound video = play("http://gone.example");
		assertEquals("Error while connecting camera please check the camera", Host.alert());
		Host.confirm();
		assertTrue(video.isFinishing());
	}

	@Test
	public void slowStreamLeavesTheScreenFreeThenAlertsOnFailure() throws Exception {
		// A 20000 ms preparation delay keeps the player in PREPARING, because the test never moves
		// the clock that far.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("rtsp://slow.example/live_mpeg4.sdp")), new ShadowMediaPlayer.MediaInfo(60000, 20000));
		VideoSound video = play("http://slow.example");
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(video.mp).getState());
		// The waiting dialog stays up while the player prepares.
		assertTrue(video.dialog.isShowing());
		// The error is raised by hand, as if the camera had failed while the player was preparing.
		shadowOf(video.mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("Error while connecting camera please check the camera", Host.alert());
		Host.confirm();
		assertTrue(video.isFinishing());
	}
}
