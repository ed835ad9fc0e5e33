package com.seltania.android.free.activities;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.CommonValues;
import com.seltania.android.free.activities.utils.NetworkUtil;

class EditIndicesTabAct$EditPrecListAdapter extends BaseAdapter {

	final EditIndicesTabAct activity;

	EditIndicesTabAct$EditPrecListAdapter(EditIndicesTabAct act) {
		super();
		activity = act;
	}

	public int getCount() {
		// Sixteen rows: three section headers plus thirteen selectable indices.
		return 16;
	} // 16 items

	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout rowLayout = null;
		activity.index = position;

		// rows 0, 8 and 14 are section headers
		if (position == 0 || position == 8 || position == 14) {
			TextView headerView = new TextView(activity);
			headerView.setBackgroundResource(R.drawable.custom_selector);
			headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			headerView.setTypeface(Typeface.create("", Typeface.BOLD));
			headerView.setTextColor(0xFF003366);
			headerView.setText("   "+activity.labels[position]);
			headerView.setGravity(16);
				
			if (NetworkUtil.isLargeScreen(activity)) {
				headerView.setTextSize(18);
			} else {
				headerView.setTextSize(14);
			}
			
			rowLayout = new LinearLayout(activity);
			rowLayout.addView(headerView);
		} else {
			rowLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.on_select_list_row, null);
			
			final CheckBox checkBox = (CheckBox) rowLayout.findViewById(R.id.cb);

			// Maps a row to its slot by skipping the headers before it, e.g. row 9 to slot 7 and
			// row 15 to slot 12.
			if (position > 0 && position < 8) {
				activity.index = position - 1;
			} else if (position > 8 && position < 14) {
				activity.index = position - 2;
			} else if (position == 15) {
				activity.index = 12;
			}

			// Labels are indexed by row, not by slot, so the label array holds the header titles
			// too.
			checkBox.setText(activity.labels[position]);
			checkBox.setChecked(activity.indicesChecked[activity.index]);
			checkBox.setOnCheckedChangeListener(new EditIndicesTabAct$MyCheckBoxListener(activity, position));
		}

		return rowLayout;
	}
}
