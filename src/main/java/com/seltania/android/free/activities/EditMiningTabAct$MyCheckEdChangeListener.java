package com.seltania.android.free.activities;

import android.widget.CompoundButton;

class EditMiningTabAct$MyCheckEdChangeListener implements
		CompoundButton.OnCheckedChangeListener {

	final EditMiningTabAct activity;
	int index;

	public EditMiningTabAct$MyCheckEdChangeListener(EditMiningTabAct act, int position) {
		super();
		activity = act;
		index = position;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// toggleSelection decides the final state, and that state is what gets stored.
		buttonView.setChecked(activity.toggleSelection(isChecked));	
		activity.checkStates.set(index, buttonView.isChecked());
	}
}
