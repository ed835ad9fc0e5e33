package com.seltania.android.free.activities.utils;

import android.widget.CompoundButton;

/**
 * Listener for a group's header toggle. The index is a group type, not a position.
 */
class MyExpandableListAdapter$ChangeTaggleOnChangeListener implements CompoundButton.OnCheckedChangeListener {
	final MyExpandableListAdapter adapter;
	int index;
	
	public MyExpandableListAdapter$ChangeTaggleOnChangeListener(
			final MyExpandableListAdapter adapter, int index) {
		this.adapter = adapter;
		this.index = index;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The flags are static, so the choice is shared by every adapter instance.
		if (index == MyExpandableListAdapter.CURRENCY_INDEX_TAG) {
			MyExpandableListAdapter.showCurrencyPercent = isChecked;
		} else if (index == MyExpandableListAdapter.BASE_METAL_INDEX_TAG) {
			MyExpandableListAdapter.showMetalPercent = isChecked;
		} else if (index == MyExpandableListAdapter.TAB_INDEX_TAG) {
			MyExpandableListAdapter.showGroupPercent = isChecked;
		} else if (index == MyExpandableListAdapter.SPOT_INDEX_TAG) {
			MyExpandableListAdapter.showStockPercent = isChecked;
		} else if (index == MyExpandableListAdapter.EXTRA_TYPE_TAG) {
			MyExpandableListAdapter.showExtraPercent = isChecked;
		}
		

		// Rebinds the visible rows so they read the new flag.
		adapter.notifyDataSetChanged();
	}
}
