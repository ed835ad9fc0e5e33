package com.seltania.android.free.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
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
	static EditMiningTabAct$MiningTabListAdapter adapter;
	
	private TextView marketText;
	
	private boolean fromMarket = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.edit_mining_tab);
		listView = (ListView)findViewById(R.id.edit_list_view);
		adapter = new EditMiningTabAct$MiningTabListAdapter(this);
		listView.setAdapter(adapter);
	
		addButton = (ImageButton)findViewById(R.id.addButton);
		adContainer = (RelativeLayout)findViewById(R.id.addHolderContainer);
		marketText = (TextView)findViewById(R.id.market_text);
		
		adView = (PublisherAdView)findViewById(R.id.adView);
		PublisherAdRequest request = new PublisherAdRequest.Builder().build();
		adView.loadAd(request);
		
	
		
		fromMarket = getIntent().getBooleanExtra("fromMarket", false);
		
		// The ad banner only appears when opened from the market; otherwise the market text shows
		// instead.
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
				startActivityForResult(new Intent(EditMiningTabAct.this, AddMiningStocksAct.class), 1336);
			}
		});

		inflater  =  getLayoutInflater();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Result code 1122 from the add screen means the list changed, so the rows are redrawn.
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
			// checkStates runs parallel to miningItems, and the symbol is the second element of
			// each entry.
			for(int i = 0; i < miningItems.size(); i++)
			{
				if((Boolean)checkStates.get(i) == true)
				{
					selectedSymbols.add(((String[])miningItems.get(i))[1]);
				}
			}

			// Any failure here is only logged, so the screen still pauses.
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
			// If miningStocks is null, this throws before the list is built, and the catch leaves
			// the old state.
			checkStates = new ArrayList(miningStocks.length);
			selectedSymbols = CommonData.loadHomeStockList(EditMiningTabAct.this);
			if (selectedSymbols == null)
			{
				selectedSymbols = new ArrayList();
			}

			// miningItems is static and shared with the adapter's delete handler.
			if (miningStocks != null) {
				miningItems = new ArrayList();
				Collections.addAll(miningItems, miningStocks);
			}
			// A row is checked only when its symbol is in the saved home list.
			for (int i = 0; i < miningStocks.length; i++) {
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
}
