/*
 * Shows up to four fixed rows built from comma-separated price lines: PM fixing, fix time, AM
 * fixing and metal spots, chosen by position. Field 2 is the value and field 3 the change; NA is
 * shown as is and numbers get two decimals. The constructor also sets the static hasUnavailable
 * from the whole set of lines.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltania.android.free.activities.R;

import java.text.DecimalFormat;

/**
 * The list adapter for displaying data that loaded from server.
 * 
 */
public class SeltaniaLondonAdapter extends BaseAdapter {

	TextView labelView;
	TextView valueView;
	TextView changeView;
	Activity activity;
	String[] items;
	String[] labels;
	int unavailableFlag = 0;
	/**
	 * Static, so the last adapter constructed decides it for all readers.
	 */
	public static int hasUnavailable;

	public SeltaniaLondonAdapter(Activity activity, String[] items) {
		labels = activity.getResources().getStringArray(R.array.londonAfternoonFixPrice);
		this.activity = activity;
		this.items = items.clone();
		unavailableFlag = 0;
		hasUnavailable = 1;
		int i = 0;
		try {
			// hasUnavailable ends 1 if any line has a field 2 other than NA or has fewer than
			// three fields, and 0 only when every line has NA there: ["a,b,NA", "a,b,1.5"] gives
			// 1, ["a,b,NA"] gives 0, and an empty array gives 0.
			for (i = 0; i < this.items.length; i++) {
				String[] tmpElement = this.items[i].split(",");

				// A line with fewer than three fields skips to the else branch.
				if (tmpElement.length > 2 && tmpElement[2].trim().equals("NA")) {
					hasUnavailable = 0;
				} else {
					unavailableFlag = 1;
				}
			}
			hasUnavailable = unavailableFlag;
		} catch (NullPointerException e) {
			// A null line stops the loop with hasUnavailable as it stood: 1, or 0 if an earlier
			// line had NA.
			e.printStackTrace();
		}
	}

	public int getCount() {
		// Positions past 3 hit the default branch and keep the layout's default texts.
		return this.items.length;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int itemIndex, View reusableView, ViewGroup arg2) {

		LinearLayout temp;
		LayoutInflater factory;

		factory = activity.getLayoutInflater();
		// A new row is inflated each call; reusableView is not used.
		temp = (LinearLayout) factory.inflate(R.layout.seltania_london_row, null);

		labelView = (TextView) temp.findViewById(R.id.labelTextView);
		valueView = (TextView) temp.findViewById(R.id.valueTextView);
		changeView = (TextView) temp.findViewById(R.id.changeTextView);
		DecimalFormat df = new DecimalFormat("#.00");
		// Without this 0.5 would show as .50; with it, 0.50, and 3 shows as 3.00.
		df.setMinimumIntegerDigits(1);
		try {

			String[] element = items[itemIndex].split(",");
			changeView.setVisibility(View.VISIBLE);
			switch (itemIndex) {
			case 0:
				labelView.setText(R.string.pm_fixing_label);
				// for .00
				if (!element[2].trim().equals("NA")) {
					// A value that is neither NA nor numeric throws NumberFormatException, caught
					// below with a short line's index exception; the row keeps what was set.
					valueView.setText(df.format(Float.parseFloat(element[2])));
				} else {
					valueView.setText(element[2]);
				}
				// Line feeds are removed before the NA test so the shown text carries no line
				// break.
				if (!element[3].replaceAll("\\n", "").trim().equals("NA")) {
					changeView.setText(df.format(Float.parseFloat(element[3].replaceAll("\\n", ""))));
				} else {
					changeView.setText(element[3].replaceAll("\\n", ""));
				}

				break;
			case 1:
				labelView.setText(R.string.fix_time_label);
				// Widths are in pixels; this row shows only the time value, parsed and formatted
				// like the prices.
				labelView.setWidth(200);
				changeView.setVisibility(View.GONE);
				valueView.setWidth(20);

				if (!element[2].replaceAll("\\n", "").trim().equals("NA")) {
					valueView.setText(df.format(Float.parseFloat(element[2].replaceAll("\\n", ""))));
				} else {
					valueView.setText(element[2].replaceAll("\\n", ""));
				}

				break;
			case 2:
				labelView.setText(R.string.am_fixing_label);

				if (!element[2].trim().equals("NA")) {
					valueView.setText(df.format(Float.parseFloat(element[2])));
				} else {
					valueView.setText(element[2]);
				}

				if (!element[3].replaceAll("\\n", "").trim().equals("NA")) {
					changeView.setText(df.format(Float.parseFloat(element[3].replaceAll("\\n", ""))));
				} else {
					changeView.setText(element[3].replaceAll("\\n", ""));
				}

				break;
			case 3:
				labelView.setText(R.string.nav_metal_spots);

				if (!element[2].trim().equals("NA")) {
					valueView.setText(df.format(Float.parseFloat(element[2])));
				} else {
					valueView.setText(element[2]);
				}
				if (!element[3].replaceAll("\\n", "").trim().equals("NA")) {
					changeView.setText(df.format(Float.parseFloat(element[3].replaceAll("\\n", ""))));
				} else {
					changeView.setText(element[3].replaceAll("\\n", ""));
				}

				break;

			default:
				break;
			}

		} catch (NullPointerException | ArrayIndexOutOfBoundsException | NumberFormatException ex) {

			// Whatever was set before the failure stays: a line "a,b,1.5" in row 0 shows 1.50,
			// then fails on field 3, leaving the change text unset.
			ex.printStackTrace();
		}
		return temp;

	}

}
