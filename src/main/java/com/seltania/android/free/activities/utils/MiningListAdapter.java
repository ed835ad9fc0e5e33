/*
 * Lists "name,code" entries in sorted order, splitting them into parallel names and codes arrays.
 * A check image marks each row whose code appears in the saved selections, and a star marks each
 * row whose code is in the home stock list. The constructor must parse before loading selections,
 * because matching reads codes.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltania.android.free.activities.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiningListAdapter extends BaseAdapter {

	ArrayList userCodes;
	public String[] names;
	public String[] codes;
	private Activity activity;
	int count;
	public boolean[] checked;
	private LayoutInflater inflater;
	private String[] rawEntries;

	public MiningListAdapter(Activity act, String[] listItems) {

		activity = act;
		// Cloned so sorting does not reorder the caller's array; sorting whole entries orders them
		// by name first.
		rawEntries = listItems.clone();
		Arrays.sort(rawEntries);
		count = rawEntries.length;
		inflater = activity.getLayoutInflater();
		parseEntries();
		loadSelections();
	}

	private void parseEntries() {

		try {
			codes = new String[count];
			names = new String[count];
			for (int i = 0; i < count; ++i) {
				// "Gold,XAU" gives name Gold and code XAU; "Gold," leaves the code null because
				// split drops trailing empty fields, and "Gold" takes the else branch with the
				// code left null.
				if (rawEntries[i].contains(",")) {
					String[] tmp = rawEntries[i].split(",");
					names[i] = tmp[0];
					codes[i] = tmp.length > 1 ? tmp[1] : null;
				} else {
					names[i] = rawEntries[i];
				}

			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	private void loadSelections() {

		String[][] selections = CommonData.loadSelectedNames(activity);

		try {
			this.userCodes = CommonData.loadHomeStockList(activity);
		} catch (NullPointerException e) {
			this.userCodes = null;
			e.printStackTrace();
		}
		List codesList = Arrays.asList(codes);

		int index;
		checked = new boolean[count];
		if (selections != null && codesList != null) {
			try {

				for (int i = 0; i < selections.length; ++i) {

					// indexOf matches the first equal code only, so duplicate codes check just the
					// first row; a selection row shorter than two throws and ends marking early.
					index = codesList.indexOf(selections[i][1]);
					if (index != -1) {
						checked[index] = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public int getCount() {

		return count;
	}

	public Object getItem(int itemIndex) {

		// The item is the boxed position, not row data.
		return itemIndex;
	}

	public long getItemId(int itemId) {

		return itemId;
	}

	public View getView(int itemIndex, View reusableView, ViewGroup parent) {

		LinearLayout view;
		if (reusableView == null) {
			view = (LinearLayout) inflater.inflate(R.layout.stock_list_item, null);
		} else {

			view = (LinearLayout) reusableView;
		}

		TextView codeView = (TextView) view.findViewById(R.id.stockCodeTextView);
		TextView nameView = (TextView) view.findViewById(R.id.stockNameTextView);
		ImageView imageView = (ImageView) view.findViewById(R.id.selectionImageView);
		ImageView imageView2 = (ImageView) view.findViewById(R.id.starImageView);

		try {

			codeView.setText(codes[itemIndex]);
			nameView.setText(names[itemIndex]);
			// With userCodes null the star keeps whatever visibility the inflated or recycled view
			// had.
			if (userCodes != null) {

				if (userCodes.contains(codes[itemIndex])) {
					imageView2.setVisibility(View.VISIBLE);
				} else {
					imageView2.setVisibility(View.INVISIBLE);
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {

			e.printStackTrace();
		}

		if (checked != null) {
			// Set on both branches so a recycled row drops its old check state.
			if (checked[itemIndex]) {

				imageView.setVisibility(View.VISIBLE);

			} else {

				imageView.setVisibility(View.INVISIBLE);
			}

		}
		return view;
	}
}
