package com.seltania.android.free.activities.utils;

import android.graphics.Bitmap;

/**
 * Holds the home chart image and its data rows.
 * 
 */
public class HomeStateData {

	/**
	 * Both fields start as null, and the getters return null until they are set.
	 */
	private Bitmap bitmap = null;
	private String[][] rows = null;

	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @param bitmap
	 *            the bitmap to set
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @return the rows
	 */
	public String[][] getRows() {
		return rows;
	}

	/**
	 * @param rows
	 *            the rows to set
	 */
	public void setRows(String[][] rows) {
		this.rows = rows;
	}

}
