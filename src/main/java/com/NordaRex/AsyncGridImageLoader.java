/*
 * Downloads a camera snapshot as a Bitmap on a background thread and hands it to a callback on the
 * thread that called loadDrawable. loadDrawable starts the worker and posts the result through a
 * Handler created by the caller. loadImageFromUrl performs the blocking HTTP request using the
 * supplied credentials.
 */
package com.NordaRex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncGridImageLoader {
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	public static int loadDrawable(final String imageUrl,final String Username,final String Password, final ImageCallback imageCallback) {
		
		// A Handler made with no arguments binds to the calling thread's Looper. So loadDrawable
		// must be called from a thread that has one, such as the UI thread, and imageLoaded runs
		// on that thread.
		final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message message) {
	            imageCallback.imageLoaded((Bitmap) message.obj);
	        }
	    };
	    
		new Thread() {
	        @Override
	        public void run() {
	        	// Null is passed on when the request or decoding fails.
	        	Bitmap bitmap = AsyncGridImageLoader.loadImageFromUrl(imageUrl,Username,Password);
	            Message message = handler.obtainMessage(0, bitmap);
	            handler.sendMessage(message);
	        }
	    }.start();
	    
		// The return value is the constant 2, whatever the outcome.
		return 2;
		
	}
	
	public interface ImageCallback {
		  public void imageLoaded( Bitmap bitmap);
	}

	
	public static Bitmap  loadImageFromUrl(String url,String Username,String Password) {
		HttpParams httpParameters = new BasicHttpParams();
		 int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		 // AuthScope(null, -1) matches any host and port, so these credentials answer an
		 // authentication challenge from any server.
		 httpclient.getCredentialsProvider().setCredentials(
		               new AuthScope(null, -1),
		               new UsernamePasswordCredentials(Username, Password));
		
		Bitmap bmImg = null;
		HttpResponse res;
		try {
			res = httpclient.execute(new HttpGet(url+"/snapshot1.jpg"));
			InputStream is = res.getEntity().getContent();
			bmImg = BitmapFactory.decodeStream(is);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// Reached after both success and caught failures, releasing the client's connections.
		httpclient.getConnectionManager().shutdown();

		
			return bmImg;
		
	}
	
}
