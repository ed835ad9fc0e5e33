/*
 * Fills one list row per comma-separated rate string. The row's position picks a flag drawable and
 * a name from the currency_codes resource, and field 1 becomes a formatted timestamp. The mean of
 * fields 2 and 3 is shown as a four-decimal rate together with its inverse. Field 4 or field 5 is
 * shown as a signed change, coloured by the sign of field 4. Rows are read only by position, so
 * their order must match both flagIds and currency_codes (offset by one).
 */
package com.seltania.android.free.activities.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.Currencies;

import java.text.DecimalFormat;

public class CurrencyAdapter extends BaseAdapter {
	
	private Currencies currencies;
	private String[] rows;
	/**
	 * Set only when rows is non-null, so a null array gives an empty list instead of failing in
	 * getCount.
	 */
	private int count;
	private ImageView flagImage;
	private TextView nameView;
	private TextView codeView;
	private TextView rateView;
	private TextView inverseRateView;
	private TextView changeView;
	private TextView percentView;
	private LayoutInflater inflater;
	
	/**
	 * Indexed directly by row position, so rows must arrive in this order and number no more than
	 * these fourteen entries.
	 */
	private int[] flagIds = new int[] {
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

	public CurrencyAdapter(Currencies currencies, String[] rows) {
		this.rows = rows;
		this.currencies=currencies;
		this.inflater = this.currencies.getLayoutInflater();
		if(rows!=null)
			this.count = rows.length;
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused when the list supplies one, but its child views are looked up
		// again because the row may now show a different position.
		if (view == null) {
			view = this.inflater.inflate(R.layout.currencies_pager_item, null);
		}

		this.flagImage = (ImageView) view.findViewById(R.id.currencies_rates_item_flag_imageview);
		this.nameView = (TextView) view.findViewById(R.id.currencies_rates_item_name_textview);
		this.codeView = (TextView) view.findViewById(R.id.currencies_rates_item_code_textview);
		this.rateView = (TextView) view.findViewById(R.id.currencies_rates_item_rate_textview);
		this.inverseRateView = (TextView) view.findViewById(R.id.currencies_rates_item_inverse_rate_textview);
		this.percentView = null;
		this.changeView = (TextView) view.findViewById(R.id.currencies_rates_item_change_textview);

		DecimalFormat rateFormat = null;
		int factorIndex = position;
		String[] values = rows[position].split(",");

		this.flagImage.setImageResource(this.flagIds[factorIndex]);
		// The +1 skips the first entry of currency_codes, so row 0 shows the second name.
		this.nameView.setText(this.currencies.getResources().getStringArray(R.array.currency_codes)[factorIndex+1]);
		this.codeView.setText(CommonData.formatTimestamp(values[1], this.currencies));

		// Mean of the two quoted values: fields 1.23455 and 1.23465 give 1.2346, which is then
		// rounded to four decimals for display.
		float rate = (Float.parseFloat(values[2])+Float.parseFloat(values[3]))/2;
		float roundValue = (float)Math.round(rate*10000)/10000;
		rateFormat = new DecimalFormat("#.0000");
		rateFormat.setMinimumIntegerDigits(1);
		// The patterns carry explicit sign prefixes, so positive values gain a '+'. A minimum of
		// one integer digit turns -.0123 into -0.0123.
		final DecimalFormat changeFormat = new DecimalFormat("'+'#.0000;'-'#.0000");
		changeFormat.setMinimumIntegerDigits(1);
		final DecimalFormat percentFormat = new DecimalFormat("'+'#.00;'-'#.00");
		percentFormat.setMinimumIntegerDigits(1);
		this.rateView.setText(rateFormat.format(roundValue));

		// inverse rate is taken from the rounded rate
		rate = 1/roundValue;

		// Rounds the inverse of the already rounded rate: 1/1.2346 ≈ 0.80998 becomes 8099.8,
		// rounds to 8100 and shows as 0.8100. The first row switches to three decimals, so there
		// it would read 0.810.
		roundValue = (float)Math.round(rate*10000)/10000;
		if(position==0) { 
			rateFormat = new DecimalFormat("#.000");
			rateFormat.setMinimumIntegerDigits(1);
		}
		this.inverseRateView.setText (rateFormat.format(roundValue));

		ColorScheme scheme = new ColorScheme(currencies);

		if(this.percentView==null){
			// The activity's showChangeValues flag chooses between the absolute change in field 4
			// and the percentage in field 5, whose newline is stripped before parsing.
			if(this.currencies.showChangeValues){
			this.changeView.setText(CommonValues.trimPaddedValue(changeFormat.format(Float.parseFloat(values[4]))));
			}
			else{
				this.changeView.setText(CommonValues.trimPaddedValue(percentFormat.format(Float.parseFloat(values[5].replaceAll("\\n","")))).concat("%"));
			}

			// The colour follows the sign of field 4 even when the percentage is the text shown,
			// and a zero change is grey.
			if(Float.parseFloat(values[4])>0)
				this.changeView.setTextColor(scheme.getAccentColor());
			else if(Float.parseFloat(values[4])<0)
				this.changeView.setTextColor(scheme.getAlternateColor());
			else if(Float.parseFloat(values[4])==0)
				this.changeView.setTextColor(scheme.getGrayColor());
		}
		else{

			this.changeView.setText(CommonValues.trimPaddedValue(changeFormat.format(Float.parseFloat(values[4]))));
			percentView.setText(CommonValues.trimPaddedValue(percentFormat.format(Float.parseFloat(values[5].replaceAll("\\n",""))))+"%");

			if(Float.parseFloat(values[4])>0){
				this.changeView.setTextColor(scheme.getAccentColor());
				this.percentView.setTextColor(scheme.getAccentColor());}
			else if(Float.parseFloat(values[4])<0){
				this.changeView.setTextColor(scheme.getAlternateColor());
				this.percentView.setTextColor(scheme.getAlternateColor());

			}
			else if(Float.parseFloat(values[4])==0){
				percentView.setTextColor(scheme.getGrayColor());
				this.changeView.setTextColor(scheme.getGrayColor());
			}

		}
		return view;
	}

}
