/*
 * Probes a camera by fetching its snapshot image with the given credentials, and reports it online
 * only when the response decodes into a bitmap.
 */
package com.NordaRex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckCamera {
	public static Boolean isCameraOnline(String Username, String Password, String URL){
		try{
		    DefaultHttpClient httpclient = new DefaultHttpClient();
		    httpclient.getCredentialsProvider().setCredentials(new AuthScope(null,-1), new UsernamePasswordCredentials(Username, Password));
		    HttpResponse res = httpclient.execute(new HttpGet(URI.create(URL + "/snapshot.jpg")));
		    InputStream is = res.getEntity().getContent();
		    Bitmap bmImg = BitmapFactory.decodeStream(is);
		    httpclient.getConnectionManager().shutdown();
		    // A body that is not an image, such as an error page, makes decodeStream return null
		    // and so gives false.
		    if(bmImg == null)
      			return false;
		}catch(Exception e){
			// Any exception, such as a malformed URL or a network failure, also reports the camera
			// offline.
			return false;
		}
		return true;
	}
}
