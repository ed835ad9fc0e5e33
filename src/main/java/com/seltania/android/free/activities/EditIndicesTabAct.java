package com.seltania.android.free.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.seltania.android.free.activities.utils.CommonData;

public class EditIndicesTabAct extends MenuActivity {
	
	private ListView listView;
	String[] labels;
	int index;
	/**
	 * Sixteen slots, but only indices 0 to 12 are copied to and from the shared selection.
	 */
	boolean[] indicesChecked = {true, false, false, true, false, false, false, false, false, 
			false, false, false, false, false, false, false};
	private boolean isFromConfigHome = false;
	
	public void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		setContentView(R.layout.indices_act);
		
		isFromConfigHome = getIntent().getBooleanExtra("isFromConfigHome", false);
		
		listView = (ListView) this.findViewById(R.id.indices_list_view);
		labels = getResources().getStringArray(R.array.commodityNames);
		listView.setAdapter(new EditIndicesTabAct$EditPrecListAdapter(this));


	}
	
	@Override
	protected void onResume() {
		loadCounter();
		
		// Also when opened from the home configuration, which saves its defaults first, the stored
		// choices are loaded, so a recreated screen does not fall back to the built-in ones.
		CommonData.loadIndicesSelection(this);
		for (int i=0; i < 13; i++) {
			indicesChecked[i] = CommonData.indexSelected[i];
		}
		
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// Copies the 13 used slots back to the shared selection before saving, so changes made
		// here persist.
		for (int i=0; i < 13; i++) {
			CommonData.indexSelected[i] = indicesChecked[i];			
		}
		
		CommonData.saveIndicesSelection(this);
		super.onPause();
	}
}
