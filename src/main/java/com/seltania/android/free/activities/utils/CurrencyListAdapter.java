/*
 * Supplies a fixed list of fifteen currency entries for both the closed view and the drop-down.
 * Each entry pairs a flag drawable with the name at the same index of the
 * precious_metal_currencies_type_currencies array. Both views are inflated anew on every call, and
 * the recycled view passed in is ignored.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltania.android.free.R;

public class CurrencyListAdapter extends BaseAdapter {
	/**
	 * Position indexes this array and names in step, so the resource array must hold at least
	 * fifteen names in the same order.
	 */
	int[] flagIds = new int[] {
			R.drawable.china,
			R.drawable.usd,
			R.drawable.aed,
			R.drawable.aud,
			R.drawable.bhd,
			R.drawable.eur,
			R.drawable.gbp,
			R.drawable.hkd,
			R.drawable.jpy, 
			R.drawable.myr,
			R.drawable.nzd,
			R.drawable.qar,
			R.drawable.sgd,
			R.drawable.twd,
			R.drawable.zar
	};
	Activity activity;
	String[] names;

	public CurrencyListAdapter(Activity a) {
		this.activity=a;
		this.names = activity.getResources().getStringArray(R.array.precious_metal_currencies_type_currencies);
	}


	@Override
	public int getCount() {
		// Fixed at the length of flagIds, not of names.
		return 15;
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
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Uses the drop-down item layout, while getView uses currency_list_row. Both layouts share
		// the member_flags_imageview and member_text ids.
		convertView = activity.getLayoutInflater().inflate(R.layout.precious_metal_currencies_type_dropdown_item, null, true);
		ImageView currencyCountryFlagImage = (ImageView) convertView.findViewById(R.id.member_flags_imageview);
		TextView currencyCountryNameText = (TextView) convertView.findViewById(R.id.member_text);
		currencyCountryNameText.setText(names[position]);
		currencyCountryFlagImage.setImageResource(flagIds[position]);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.currency_list_row, parent, false);
		ImageView currencyCountryFlagImage = (ImageView) view.findViewById(R.id.member_flags_imageview);
		TextView currencyCountryNameText = (TextView) view.findViewById(R.id.member_text);
		currencyCountryNameText.setText(names[position]);
		currencyCountryFlagImage.setImageResource(flagIds[position]);
		return view;
	}  
}
