package com.soldelin.sdm.info;

import android.view.View;

import com.soldelin.sdm.model.SDMImagable;

/**
 * A row of info: a category, a description and either a drawable resource id or an image address,
 * plus an optional click listener.
 */
public class SDMInfo extends SDMImagable {

	public String category = "";
	public String description = "";
	// one of field should be used or just for directly passing image path
	public int imageId = 0;
	// passing a custom onclick listener for the info
	public View.OnClickListener onClickListener = null;

	public SDMInfo(String category, String description) {
		this.category = category;
		this.description = description;
		// With an empty address and imageId 0, InfoAdapter hides the row's image.
		this.setImageAddress("");
	}

	public SDMInfo(String category, String description, int imageId) {
		this.category = category;
		this.description = description;
		this.imageId = imageId;
		this.setImageAddress("");
	}

	/**
	 * The image addresses come from the given imagable; imageId stays 0, so the address is what
	 * gets shown.
	 */
	public SDMInfo(String category, String description, SDMImagable image) {
		this.category = category;
		this.description = description;
		this.setImageAddress(image.getImageAddress());
		this.setAltImageAddress(image.getAltImageAddress());
		this.setEmptyImage(image.getEmptyImage());
	}
}
