/*
 * A TextView that, when inflated from XML outside the layout editor, loads its typeface from the
 * fonts folder of the assets using the file name in the first KcastTextView styleable attribute.
 */
package com.seltania.android.free.activities.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seltania.android.free.activities.R;

/**
 * Extendable class of TextView to handle externally provided Fonts.
 * 
 */

public class KcastTextView extends TextView {

	public KcastTextView(Context context) {
		super(context);
	}

	public KcastTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs);
	}

	public KcastTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs);
	}

	private void initFromAttributes(Context context, AttributeSet attrs) {
		// Skipped in edit mode, where the layout preview runs, so no asset is opened there.
		if (!isInEditMode()) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KcastTextView);
			// With the attribute absent this is null and the path becomes fonts/null.
			final String asset = ta.getString(0);
			setFontFromAsset(context, asset);
			ta.recycle();
		}
	}

	/**
	 * Returns false and keeps the current typeface if loading throws; returns true once the font
	 * is applied.
	 */
	public boolean setFontFromAsset(Context context, String asset) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", asset));
		} catch (Exception e) {
			return false;
		}
		setTypeface(tf);
		return true;
	}
}
