/*
 * Probes a URL on a background thread and reports 1 for an HTTP 200 answer, or 0 otherwise, to a
 * callback on the calling thread. loadDrawable starts the worker and posts the boxed result
 * through a Handler.
 */
package com.NordaRex;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class AsyncImageLoader {

	public AsyncImageLoader() {
		
	}
	
	public  int loadDrawable(final String imageUrl,final ImageCallback imageCallback) {
		
		// Created on the calling thread, which must have a Looper; imageLoaded runs on that
		// thread.
		final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message message) {
	        	imageCallback.imageLoaded((Integer) message.obj);
	        }
	    };
	    
		new Thread() {
	        @Override
	        public void run() {
	        	int isOnline = AsyncImageLoader.loadImageFromUrl(imageUrl);
	            Message message = handler.obtainMessage(0, isOnline);
	            handler.sendMessage(message);
	        }
	    }.start();
		// Always returns 2, independent of the probe.
		return 2;
		
}
	
	public interface ImageCallback {
		   public void imageLoaded( int isOnline);
	}

	
	/**
	 * Only a three-second connect timeout is set. Any status other than 200, an unknown host or
	 * another I/O failure yields 0.
	 */
	public static int loadImageFromUrl(String url) {
		 URL imageUrl = null;
		 boolean result = false;
		try {
			imageUrl = new URL(url);
			HttpURLConnection httpcon =  (HttpURLConnection) imageUrl.openConnection();
			httpcon.setConnectTimeout(3000);
			int code = httpcon.getResponseCode();
	        httpcon.disconnect(); 
	       	result = code == HttpURLConnection.HTTP_OK;
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		}

		return result ? 1 : 0;
	}

}
