/*
 * Shows a fixed list of 16 commodity rows, three of them bold section headers and the rest
 * checkboxes, for choosing which indices are selected. onResume copies the stored choices from
 * CommonData into indicesChecked, each checkbox listener writes its box's state back into that
 * array, and onPause copies the array into CommonData.indexSelected and saves it. The 13 checkbox
 * rows map onto slots 0 to 12 by skipping the headers. The adapter and the listener each compute
 * that mapping on their own, so both must change together.
 */
package com.seltania.android.free.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.NetworkUtil;

public class EditIndicesTabAct extends MenuActivity {
	
	private ListView listView;
	String[] labels;
	int index;
	/**
	 * These are defaults until onResume overwrites slots 0 to 12; the row mapping never reaches
	 * the last three slots.
	 */
	boolean[] indicesChecked = {true, false, false, true, false, false, false, false, false, 
			false, false, false, false, false, false, false};
	private boolean isFromConfigHome = false;
	
	public void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		setContentView(R.layout.indices_act);
		
		isFromConfigHome = getIntent().getBooleanExtra("isFromConfigHome", false);
		
		listView = (ListView) this.findViewById(R.id.indices_list_view);
		// getView indexes this array by row position, so it needs at least 16 entries.
		labels = getResources().getStringArray(R.array.commodityNames);
		listView.setAdapter(new EditPrecListAdapter(this));


	}
	
	@Override
	protected void onResume() {
		loadCounter();
		
		// Also when opened from the home configuration, which saves its defaults first, the stored
		// choices are loaded, so a recreated screen does not fall back to the built-in ones.
		CommonData.loadIndicesSelection(this);
		// Thirteen slots, one for each checkbox row.
		for (int i=0; i < 13; i++) {
			indicesChecked[i] = CommonData.indexSelected[i];
		}
		
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		for (int i=0; i < 13; i++) {
			CommonData.indexSelected[i] = indicesChecked[i];			
		}
		
		CommonData.saveIndicesSelection(this);
		super.onPause();
	}

	static class EditPrecListAdapter extends BaseAdapter {

		final EditIndicesTabAct activity;

		EditPrecListAdapter(EditIndicesTabAct act) {
			super();
			activity = act;
		}

		public int getCount() {
			// 13 checkbox rows plus the headers at rows 0, 8 and 14.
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
			// This is a shared field: a header row leaves it at its position, and a checkbox row
			// overwrites it with its slot below.
			activity.index = position;

			// rows 0, 8 and 14 are section headers
			if (position == 0 || position == 8 || position == 14) {
				TextView headerView = new TextView(activity);
				headerView.setBackgroundResource(R.drawable.custom_selector);
				headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				headerView.setTypeface(Typeface.create("", Typeface.BOLD));
				headerView.setTextColor(0xFF003366);
				headerView.setText("   "+activity.labels[position]);
				headerView.setGravity(Gravity.CENTER_VERTICAL);
				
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

				// Rows 1 to 7 skip one header and rows 9 to 13 skip two, while row 15 comes after
				// the third header. So row 10 maps to slot 8 and row 15 to slot 12.
				if (position > 0 && position < 8) {
					activity.index = position - 1;
				} else if (position > 8 && position < 14) {
					activity.index = position - 2;
				} else if (position == 15) {
					activity.index = 12;
				}

				checkBox.setText(activity.labels[position]);
				checkBox.setChecked(activity.indicesChecked[activity.index]);
				// A new listener is attached each time the row is built, and it carries the row
				// position rather than the slot.
				checkBox.setOnCheckedChangeListener(new MyCheckBoxListener(activity, position));
			}

			return rowLayout;
		}
	}

	static class MyCheckBoxListener implements
			CompoundButton.OnCheckedChangeListener {

		final EditIndicesTabAct activity;
		int index;

		public MyCheckBoxListener(EditIndicesTabAct act, int position) {
			super();
			activity = act;
		
			if (position > 0 && position < 8) {
				index = position - 1;
			} else if (position > 8 && position < 14) {
				index = position - 2;
			} else if (position == 15) {
				index = 12;
			}
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The box ends up in whatever state toggleSelection returns for the requested one, and
			// that actual state, not isChecked, is what gets stored.
			buttonView.setChecked(activity.toggleSelection(isChecked));
			activity.indicesChecked[index] = buttonView.isChecked();
		}
	}
}
