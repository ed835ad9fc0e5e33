/*
 * Lets the user choose which saved mining stocks appear on the home list, delete entries and open
 * a screen to add more. A banner ad is shown only when the screen is opened with the fromMarket
 * extra. onResume loads the saved stocks, each a String array read as name at 0 and symbol at 1,
 * into miningStocks and into a static list copy, miningItems. It also builds checkStates in
 * parallel, checked where the symbol is already on the home list. Checkbox listeners update
 * checkStates by row position, deleting removes the same index from both lists and rebuilds
 * miningStocks, and onPause saves the checked symbols together with miningStocks. The three
 * collections must stay index-aligned for rows to pair correctly.
 */
package com.seltania.android.free.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.config.BannersData;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.util.ArrayList;
import java.util.Collections;

public class EditMiningTabAct extends MenuActivity {
	ListView listView;
	private ArrayList selectedSymbols;
	String[][] miningStocks;
	public static ArrayList miningItems;
	LayoutInflater inflater;
	ArrayList checkStates;
	private ImageButton addButton;
	
	private PublisherAdView adView;
	private RelativeLayout adContainer;
	/**
	 * Static; getView reaches it through the class to refresh the list.
	 */
	static MiningTabListAdapter adapter;
	
	private TextView marketText;
	
	private boolean fromMarket = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.edit_mining_tab);
		listView = (ListView)findViewById(R.id.edit_list_view);
		// The adapter reads miningStocks on every call, so it shows no rows until onResume loads
		// the array, and it picks the data up on the next redraw.
		adapter = new MiningTabListAdapter(this);
		listView.setAdapter(adapter);
	
		addButton = (ImageButton)findViewById(R.id.addButton);
		adContainer = (RelativeLayout)findViewById(R.id.addHolderContainer);
		marketText = (TextView)findViewById(R.id.market_text);
		
		adView = (PublisherAdView)findViewById(R.id.adView);
		PublisherAdRequest request = new PublisherAdRequest.Builder().build();
		adView.loadAd(request);
		
	
		
		fromMarket = getIntent().getBooleanExtra("fromMarket", false);
		
		// Without the extra, the ad area is hidden. With it, the market text is hidden and banner
		// "5" from the config is shown if one exists.
		if (!fromMarket)
		{
		adContainer.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);
		}
		else
		{
			marketText.setVisibility(View.GONE);
			
			BannersData bannersData = ConfigData.getInstance(this).getBannersData(this);
			if(bannersData.getBanner(this, "5") != null)
				bannersData.getBanner(this, "5").show();
		
		}
	
		
		

		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view1) {
				// Request code 1336 is matched in onActivityResult.
				startActivityForResult(new Intent(EditMiningTabAct.this, AddMiningStocksAct.class), 1336);
			}
		});

		inflater  =  getLayoutInflater();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only a 1122 result from that request triggers a redraw; onActivityResult runs before
		// onResume, which reloads the arrays.
		if(requestCode == 1336 && resultCode == 1122)
		{
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause()
	{
		try
		{
			selectedSymbols = new ArrayList();
			// checkStates is read at the same index as miningItems; if onResume left either one
			// null, the catch below skips saving.
			for(int i = 0; i < miningItems.size(); i++)
			{
				if((Boolean)checkStates.get(i) == true)
				{
					// Column 1 is the symbol.
					selectedSymbols.add(((String[])miningItems.get(i))[1]);
				}
			}

			CommonData.saveStockPreferences(this, miningStocks, selectedSymbols);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		loadCounter();
		
		try
		{
			
			miningStocks = CommonData.loadSelectedNames(EditMiningTabAct.this);
			// The size is only a capacity; the loop below fills it with one entry per stock, in
			// order.
			checkStates = new ArrayList(miningStocks.length);
			selectedSymbols = CommonData.loadHomeStockList(EditMiningTabAct.this);
			// With no saved home list, every row starts unchecked.
			if (selectedSymbols == null)
			{
				selectedSymbols = new ArrayList();
			}

			if (miningStocks != null) {
				miningItems = new ArrayList();
				Collections.addAll(miningItems, miningStocks);
			}
			for (int i = 0; i < miningStocks.length; i++) {
				// Matching uses the symbol column: a stock whose symbol is in the home list gets
				// true at its own index.
				if (selectedSymbols.contains(miningStocks[i][1])) {
					checkStates.add(i, true);
				} else {
					checkStates.add(i, false);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}


		super.onResume();
	}

	static class MiningTabListAdapter extends BaseAdapter {

		final EditMiningTabAct activity;

		MiningTabListAdapter(EditMiningTabAct act) {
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

			if (activity.miningStocks != null && activity.miningStocks.length <= 0) {
				EditMiningTabAct.miningItems.clear();
				activity.listView.getAdapter().notifyAll();
				EditMiningTabAct.adapter.notifyDataSetChanged();
			} else {
				rowLayout = (LinearLayout) activity.inflater.inflate(R.layout.mining_edit_item, null);
				ImageView deleteIc = (ImageView) rowLayout.findViewById(R.id.edit_ic_delete);
				final TextView symbolVal = (TextView) rowLayout.findViewById(R.id.symbolValue);
				View symbolValHolder = rowLayout.findViewById(R.id.symbol_value_holder);
			
				TextView nameVal = (TextView) rowLayout.findViewById(R.id.name_value);
				final CheckBox checkBox = (CheckBox) rowLayout.findViewById(R.id.checkbox);

				if (activity.miningStocks != null) {
					try {
						// A row with fewer than two columns throws here, and the catch empties
						// miningItems and redraws.
						symbolVal.setText(activity.miningStocks[position][1]);
						nameVal.setText(activity.miningStocks[position][0]);
						checkBox.setTag(activity.miningStocks[position][1]);
						deleteIc.setTag(activity.miningStocks[position][1]);
					} catch (Exception e) {

						if (EditMiningTabAct.adapter != null) {
							EditMiningTabAct.miningItems.clear();
							rowLayout.removeAllViewsInLayout();
							EditMiningTabAct.adapter.notifyDataSetChanged();
						}
					
						e.printStackTrace();
					}
				}

				try{
					// checkStates is indexed by row position, the same as miningStocks.
					checkBox.setChecked((Boolean) activity.checkStates.get(position));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				symbolValHolder.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View view) {
						// Tapping the symbol area flips the box, which runs the listener below
						// just as a direct tap would.
						checkBox.setChecked(!checkBox.isChecked());								
					}
				});

				checkBox.setOnCheckedChangeListener(new MyCheckedChangeListener(activity, position));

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
												// Every row is rebuilt, so the listeners and delete
												// handlers bound to the old positions are replaced
												// by ones matching the shortened data.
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

	static class MyCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {

		final EditMiningTabAct activity;
		int index;

		public MyCheckedChangeListener(EditMiningTabAct act, int position) {
			super();
			activity = act;
			index = position;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
			// The stored state is the one toggleSelection lets the box keep, so the home list
			// saved in onPause follows it.
			buttonView.setChecked(activity.toggleSelection(isChecked));	
			activity.checkStates.set(index, buttonView.isChecked());
		}
	}
}
