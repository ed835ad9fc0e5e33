package com.seltania.android.free.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class EditMiningTabAct$MiningTabListAdapter extends BaseAdapter {

	final EditMiningTabAct activity;

	EditMiningTabAct$MiningTabListAdapter(EditMiningTabAct act) {
		super();
		activity = act;
	}

	public int getCount() {
		return activity.miningStocks != null ? activity.miningStocks.length : 0;
	}

	public Object getItem(int position) {
		return activity.miningStocks != null ? activity.miningStocks[position] : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout rowLayout = null;

		// An empty array gives getCount 0, so this branch returns a null row.
		if (activity.miningStocks != null && activity.miningStocks.length <= 0) {
			EditMiningTabAct.miningItems.clear();
			activity.listView.getAdapter().notifyAll();
			EditMiningTabAct.adapter.notifyDataSetChanged();
		} else {
			rowLayout = (LinearLayout) activity.inflater.inflate(R.layout.mining_edit_item, null);
			ImageView deleteIc = (ImageView) rowLayout.findViewById(R.id.edit_ic_delete);
			final TextView symbolVal = (TextView) rowLayout.findViewById(R.id.symbolValue);
			View symbolValHolder = (View) rowLayout.findViewById(R.id.symbol_value_holder);
			
			TextView nameVal = (TextView) rowLayout.findViewById(R.id.name_value);
			final CheckBox checkBox = (CheckBox) rowLayout.findViewById(R.id.checkbox);

			if (activity.miningStocks != null) {
				try {
					symbolVal.setText(activity.miningStocks[position][1]);
					nameVal.setText(activity.miningStocks[position][0]);
					checkBox.setTag(activity.miningStocks[position][1]);
					deleteIc.setTag(activity.miningStocks[position][1]);
				} catch (Exception e) {

					// If the entry is malformed, the shared list is cleared and a redraw is
					// requested.
					if (EditMiningTabAct.adapter != null) {
						EditMiningTabAct.miningItems.clear();
						rowLayout.removeAllViewsInLayout();
						EditMiningTabAct.adapter.notifyDataSetChanged();
					}
					
					e.printStackTrace();
				}
			}

			try{
				// A missing check state is only logged, and the box keeps its default.
				checkBox.setChecked((Boolean) activity.checkStates.get(position));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// Tapping the symbol area toggles the checkbox, which goes through the same listener.
			symbolValHolder.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View view) {
					checkBox.setChecked(!checkBox.isChecked());								
				}
			});

			// The listener keeps the position it was built with, so it depends on a redraw after
			// each deletion.
			checkBox.setOnCheckedChangeListener(new EditMiningTabAct$MyCheckEdChangeListener(activity, position));

			deleteIc.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					(new AlertDialog.Builder(activity))
							.setTitle(R.string.dialogTitle)
							.setPositiveButton(R.string.dialogOk,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {

											// Removes the entry from both parallel lists at the
											// same index, then rebuilds the array so getCount
											// matches; only a stock on the home list is counted off.
											if ((Boolean) activity.checkStates.get(position))
												activity.toggleSelection(false);

											if (EditMiningTabAct.miningItems.size() > 0) {
												EditMiningTabAct.miningItems.remove(position);
											}

											if (activity.checkStates.size() > 0) {
												activity.checkStates.remove(position);
											}

											activity.miningStocks = (String[][]) EditMiningTabAct.miningItems.toArray(new String[0][]);
											notifyDataSetChanged();

										}
									})
									.setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
										}
									}).create().show();

				}
			});
		}

		return rowLayout;
	}//end getView()
}
