/*
 * Holds one camera row for the list: an image URL, the display text and an online flag, set once
 * in the constructor and read through getters.
 */
package com.NordaRex;

public class ImageAndText {
	private String imageUrl;
	private String text;
	private boolean isOnline;

	public ImageAndText(String imageUrl, String text, boolean status) {
		this.imageUrl = imageUrl;
		this.text = text;
		isOnline = status;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getText() {
		return text;
	}
	
	public boolean getCameraStatus() {
		return isOnline;
	}
}
