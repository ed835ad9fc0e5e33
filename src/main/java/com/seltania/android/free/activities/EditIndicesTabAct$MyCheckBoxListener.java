package com.seltania.android.free.activities;

import android.widget.CompoundButton;

class EditIndicesTabAct$MyCheckBoxListener implements
		CompoundButton.OnCheckedChangeListener {

	final EditIndicesTabAct activity;
	int index;

	public EditIndicesTabAct$MyCheckBoxListener(EditIndicesTabAct act, int position) {
		super();
		activity = act;
		
		// Same row-to-slot mapping as the adapter; both must change together. Header rows keep
		// slot 0.
		if (position > 0 && position < 8) {
			index = position - 1;
		} else if (position > 8 && position < 14) {
			index = position - 2;
		} else if (position == 15) {
			index = 12;
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// toggleSelection may reject the change, so the box is reset to its result and that result
		// is stored.
		buttonView.setChecked(activity.toggleSelection(isChecked));
		activity.indicesChecked[index] = buttonView.isChecked();
	}
}
