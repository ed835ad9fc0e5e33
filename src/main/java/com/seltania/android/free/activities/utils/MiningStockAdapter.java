/*
 * Feeds a list view with one row per comma-separated quote record, inflating a fresh row layout
 * and filling its views from the record's fields. The constructor copies the records, keeps the
 * hosting MiningStocksAct for its inflater and its checked flag, and loads the watched symbols
 * once so each row can show or hide a star. Company names come from a map keyed by the symbol in
 * the first field.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.MiningStocksAct;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MiningStockAdapter extends BaseAdapter{
	private MiningStocksAct activity;
	private String[] rows;
	ArrayList watchedSymbols;
	private HashMap companyNames;

	public MiningStockAdapter(Activity stocksList,String[] rows,HashMap companyNames){
		super();
		this.companyNames = companyNames;
		// The array is cloned, so later changes to the caller's array do not alter the rows
		// listed.
		this.rows = rows.clone();
		// The passed activity must be a MiningStocksAct; any other Activity throws
		// ClassCastException here.
		activity = (MiningStocksAct) stocksList;
		// Loaded once per adapter; if it is null, the star keeps the visibility the layout gives
		// it.
		watchedSymbols = CommonData.loadHomeStockList(stocksList);
	}
	@Override
	public int getCount() {
		return rows.length;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A new row is inflated on every call; the recycled view argument is not used.
		LinearLayout ll = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.stocks_list_row, null);
		TextView volume = (TextView) ll.findViewById(R.id.stocks_volume);
		TextView lowHigh = null;
		TextView symbol = (TextView) ll.findViewById(R.id.stocks_symbol);
		TextView last = (TextView) ll.findViewById(R.id.stocks_last);
		TextView change = (TextView) ll.findViewById(R.id.stocks_change);
		TextView companyNameView = (TextView) ll.findViewById(R.id.stocks_company_name);
		TextView changePercent = (TextView) ll.findViewById(R.id.stocks_changePerctenage);
		TextView stocksTobMD = (TextView) ll.findViewById(R.id.stocks_tob_md);
		ImageView starIco = (ImageView)ll.findViewById(R.id.starIco);
		// With at least one integer digit, 0.5 renders as "0.50" rather than ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		df.setMinimumIntegerDigits(1);
		// Signed pattern: 1.2 formats as "+1.20" and -1.2 as "-1.20".
		DecimalFormat decimalFormatPlus = new DecimalFormat("'+'#.00;'-'#.00");
		decimalFormatPlus.setMinimumIntegerDigits(1);
		ColorScheme cs = new ColorScheme(activity);

		try{
			// Fields: 0 symbol, 1 timestamp, 2 last price, 3 change, 4 percent change, 5 shown in
			// the percent view, 6 shown as volume, 7 text appended after the last price.
			String [] ticker = rows[position].split(",");
			
			String companyName = (String)companyNames.get(ticker[0]);
			
			companyNameView.setText(companyName == null ? "" : companyName);
			
			symbol.setText(ticker[0]);

			if (watchedSymbols != null) {
				if (watchedSymbols.contains(ticker[0])) {
					starIco.setVisibility(View.VISIBLE);
				}else
					starIco.setVisibility(View.INVISIBLE);
			}

			stocksTobMD.setText(CommonData.formatTimestamp(ticker[1], activity));

			// For example, fields "3.1" and "X" give "3.10 X".
			last.setText(df.format(Float.parseFloat(ticker[2])).concat(" ").concat(ticker[7]));

			// lowHigh is never bound in this layout, so only the first branch runs
			if(lowHigh ==null){
				// The activity's checked flag chooses absolute change (field 3) or percent change
				// (field 4, with "%" appended).
				if(activity.checked){
					change.setText(CommonValues.trimPaddedValue(decimalFormatPlus.format(Float.parseFloat(ticker[3]))));
				}else{
					change.setText(CommonValues.trimPaddedValue(decimalFormatPlus.format(Float.parseFloat(ticker[4]))) + "%");
				}
				// Colour follows the sign of field 3 even when the percent is shown: positive
				// accent, negative alternate, zero gray.
				if(Float.parseFloat(ticker[3])>0){
						change.setTextColor(cs.getAccentColor());
				}else if(Float.parseFloat(ticker[3])<0){
						change.setTextColor(cs.getAlternateColor());
				}else{
					change.setTextColor(cs.getGrayColor());
				}
			}else{
				lowHigh.setText(CommonValues.trimPaddedValue(decimalFormatPlus.format(Float.parseFloat(ticker[3]))));
				change.setText(CommonValues.trimPaddedValue(decimalFormatPlus.format(Float.parseFloat(ticker[4]))) + "%");
				if(Float.parseFloat(ticker[3])>0){
					lowHigh.setTextColor(cs.getAccentColor());
					change.setTextColor(cs.getAccentColor());
				}else if(Float.parseFloat(ticker[3])<0){
					lowHigh.setTextColor(cs.getAlternateColor());
					change.setTextColor(cs.getAlternateColor());
				}else{
					lowHigh.setTextColor(cs.getGrayColor());
					change.setTextColor(cs.getGrayColor());
				}
			}

			changePercent.setText(df.format(Float.parseFloat(ticker[5])));
			volume.setText(df.format(Float.parseFloat(ticker[6].trim())));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ll;
	}
}
