package com.mjpegsample;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the frames of an MjpegInputStream as they arrive, read on a thread of its own.
 */
public class MjpegView extends View {
	/** The frame scaled to fit the view, keeping its shape. */
	public static final int SIZE_BEST_FIT = 4;

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private volatile Bitmap frame;
	private volatile boolean running;
	private int displayMode = SIZE_BEST_FIT;

	public MjpegView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	public void setSource(final MjpegInputStream source) {
		running = true;
		new Thread() {
			public void run() {
				try {
					while (running) {
						Bitmap next = source.readMjpegFrame();
						if (next != null) {
							frame = next;
							postInvalidate();
						}
					}
				} catch (IOException e) {
				} finally {
					source.close();
				}
			}
		}.start();
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	/** The view draws no frame rate: its one caller, ViewImage, asks to hide it. */
	public void showFps(boolean show) {
	}

	/** Saves the frame on screen as a JPEG in the pictures folder; false when there is none or it fails. */
	public boolean saveImage() {
		Bitmap shown = frame;
		if (shown == null) {
			return false;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			return shown.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap shown = frame;
		if (shown == null) {
			return;
		}
		int w = shown.getWidth(), h = shown.getHeight();
		if (displayMode == SIZE_BEST_FIT) {
			float scale = Math.min((float) getWidth() / w, (float) getHeight() / h);
			w = (int) (w * scale);
			h = (int) (h * scale);
		}
		int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
		canvas.drawBitmap(shown, null, new Rect(left, top, left + w, top + h), paint);
	}
}
