package com.mjpegsample;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A camera's MJPEG stream (multipart/x-mixed-replace): each part is one JPEG frame.
 */
public class MjpegInputStream extends DataInputStream {
	private static final int HEADER_MAX = 1000;
	private static final int FRAME_MAX = 1000000;
	private static final Pattern CONTENT_LENGTH = Pattern.compile("Content-Length:\\s*(\\d+)",
			Pattern.CASE_INSENSITIVE);
	private final HttpGet request;

	private MjpegInputStream(InputStream in, HttpGet request) {
		super(new BufferedInputStream(in));
		this.request = request;
	}

	/**
	 * Opens url with the login, connecting within timeoutMs. Returns null when the camera can't
	 * be reached, refuses the login or answers anything but 200.
	 */
	public static MjpegInputStream read(String url, String username, String password, long timeoutMs) {
		HttpParams params = new BasicHttpParams();
		int timeout = (int) Math.max(1, Math.min(timeoutMs, Integer.MAX_VALUE));
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		DefaultHttpClient httpclient = new DefaultHttpClient(params);
		httpclient.getCredentialsProvider().setCredentials(new AuthScope(null, -1),
				new UsernamePasswordCredentials(username, password));
		HttpGet request = new HttpGet(URI.create(url));
		try {
			HttpResponse res = httpclient.execute(request);
			if (res.getStatusLine().getStatusCode() != 200) {
				request.abort();
				return null;
			}
			return new MjpegInputStream(res.getEntity().getContent(), request);
		} catch (Exception e) {
			request.abort();
			return null;
		}
	}

	/**
	 * Reads the next part: its headers up to the JPEG start, then Content-Length bytes or, with
	 * no length given, up to the JPEG end marker. Returns the decoded frame.
	 */
	public Bitmap readMjpegFrame() throws IOException {
		mark(HEADER_MAX);
		int headerLength = skipPast(new byte[] { (byte) 0xFF, (byte) 0xD8 }, HEADER_MAX) - 2;
		reset();
		byte[] header = new byte[headerLength];
		readFully(header);
		Matcher m = CONTENT_LENGTH.matcher(new String(header, "ISO-8859-1"));
		int length;
		if (m.find()) {
			length = Integer.parseInt(m.group(1));
		} else {
			mark(FRAME_MAX);
			length = skipPast(new byte[] { (byte) 0xFF, (byte) 0xD9 }, FRAME_MAX);
			reset();
		}
		byte[] frame = new byte[length];
		readFully(frame);
		return BitmapFactory.decodeByteArray(frame, 0, length);
	}

	/** Reads up to and including marker and returns how many bytes that took. */
	private int skipPast(byte[] marker, int limit) throws IOException {
		int matched = 0;
		for (int count = 1; count <= limit; count++) {
			byte b = readByte();
			matched = b == marker[matched] ? matched + 1 : (b == marker[0] ? 1 : 0);
			if (matched == marker.length) {
				return count;
			}
		}
		throw new IOException("No JPEG frame within " + limit + " bytes");
	}

	/** Drops the connection: the stream has no end to read up to. */
	@Override
	public void close() {
		request.abort();
	}
}
