/*
 * Sets the process-wide default Locale to the one CommonValues returns for the context. This
 * happens before the picker is constructed and before each init or updateDate, so the picker's
 * date text follows that locale. Because Locale.setDefault is global, every later default-locale
 * formatting in the app is affected as well.
 */
package com.seltania.android.free.activities.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.util.Locale;

public class CustomDatePicker extends DatePicker{

	Context context;

	public CustomDatePicker(Context context) {
		super(context);
		this.context = context;
		Locale.setDefault(CommonValues.getLocale(context));
	}

	public CustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		Locale.setDefault(CommonValues.getLocale(context));
	}

	public CustomDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		Locale.setDefault(CommonValues.getLocale(context));
	}

	@Override
	public void init(int year, int monthOfYear, int dayOfMonth, android.widget.DatePicker.OnDateChangedListener onDateChangedListener) {
		Locale.setDefault(CommonValues.getLocale(getContext()));
		super.init(year, monthOfYear, dayOfMonth, onDateChangedListener);
	}

	@Override
	public void updateDate(int year, int month, int dayOfMonth) {
		Locale.setDefault(CommonValues.getLocale(getContext()));
		super.updateDate(year, month, dayOfMonth);
	}

}
