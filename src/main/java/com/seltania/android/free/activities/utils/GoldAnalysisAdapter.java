/*
 * Fills one row per comma-separated rate string, feeding the row as the rate input of a
 * CurrencyConverterCalculator against the shared referenceRates. The result supplies the shown
 * rate, a signed change and a percentage, all coloured by the sign of the change. Field 0 gives
 * the name and field 1 a time. The position picks the flag, so rows must follow the order of
 * flagIds.
 */
package com.seltania.android.free.activities.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.GoldCurrencyComparision;

import java.sql.Timestamp;
import java.text.DecimalFormat;

public class GoldAnalysisAdapter extends BaseAdapter {

	private GoldCurrencyComparision activity;
	private String[] rows;
	private int count;
	private ImageView flagImage;
	private TextView nameView;
	private TextView timeView;
	private TextView rateView;
	private TextView changeView;
	private TextView percentView;
	private String rateFactor;
	private Timestamp time;
	private String hourText;
	private String minuteText;

	private int[] flagIds = new int[] {
			R.drawable.usd, 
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

	private String[] referenceRates;

	public GoldAnalysisAdapter(GoldCurrencyComparision act, String[] rows, String rateFactor, String[] referenceRates) {
		this.rateFactor = rateFactor;
		this.rows = rows;
		this.activity = act;
		// rows must be non-null, because its length is read here.
		this.count = this.rows.length;
		this.referenceRates = referenceRates;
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
		if (view == null) {
			view = this.activity.getLayoutInflater().inflate(R.layout.gold_view_row_layout, null);
		}

		this.flagImage = (ImageView) view.findViewById(R.id.gold_currency_rates_item_flag_imageview);
		this.nameView = (TextView) view.findViewById(R.id.gold_currency_rates_item_name_textview);
		this.timeView = (TextView) view.findViewById(R.id.gold_currency_rates_item_time_textview);
		this.rateView = (TextView) view.findViewById(R.id.gold_currency_rates_item_rate_textview);
		this.percentView = (TextView) view.findViewById(R.id.gold_currency_rates_item_percent_textview);
		this.changeView = (TextView) view.findViewById(R.id.gold_currency_rates_item_change_textview);

		int factorIndex = position;
		String[] s = rows[position].split(",");
		// referenceRates is the reference row for every position, so its field count decides
		// whether calculate returns three or four values. This method reads fa[2] and fa[3].
		final CurrencyConverterCalculator currencyConverterCalculator = new CurrencyConverterCalculator(referenceRates, s);
		final float[] fa = currencyConverterCalculator.calculate();

		this.flagImage.setBackgroundResource(flagIds[factorIndex]);
		this.nameView.setText(s[0]);
		// Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss[.f] form and throws
		// IllegalArgumentException otherwise.
		time = Timestamp.valueOf(s[1]);
		// Pads hour and minute to two digits, so an hour of 9 and a minute of 5 show as 09:05.
		if(time.getHours()<10)
			hourText = "0"+time.getHours();
		else hourText = String.valueOf(time.getHours());
		if(time.getMinutes()<10)
			minuteText = "0"+time.getMinutes();
		else minuteText = String.valueOf(time.getMinutes());

		this.timeView.setText(hourText+":"+minuteText);

		float roundValue;
		final DecimalFormat rateFormat = new DecimalFormat("#.00");
		rateFormat.setMinimumIntegerDigits(1);
		// Explicit '+' and '-' prefixes with a forced leading digit mean -3.456 formats as -3.46
		// and 0.5 as +0.50.
		final DecimalFormat signedFormat = new DecimalFormat("'+'#.00;'-'#.00");
		signedFormat.setMinimumIntegerDigits(1);

		roundValue = (float)Math.ceil(Float.parseFloat(s[4]));

		this.changeView.setText(CommonValues.trimPaddedValue(signedFormat.format(fa[2])));

		float rate = Float.parseFloat(s[2]) * Float.parseFloat(rateFactor);

		roundValue = (float)Math.round(rate*10000)/10000;

		// fa[0] is the reference low value times the mean of the rate row, shown with two
		// decimals.
		this.rateView.setText(rateFormat.format(fa[0]));
		this.percentView.setText(CommonValues.trimPaddedValue(signedFormat.format(fa[3]))+"%");
		ColorScheme scheme = new ColorScheme(this.activity);


		if(fa[2]>0){
			this.changeView.setTextColor(scheme.getAccentColor());
			this.percentView.setTextColor(scheme.getAccentColor());
		}
		else if(fa[2]<0){
			this.percentView.setTextColor(scheme.getAlternateColor());
			this.changeView.setTextColor(scheme.getAlternateColor());
		}
		else{
			// Reached for a zero change and also for NaN, which fails both comparisons. The texts
			// are overwritten with unsigned zeros because signedFormat would print +0.00.
			percentView.setTextColor(scheme.getGrayColor());
			this.percentView.setText("0.00%");
			this.changeView.setText("0.00");
			this.changeView.setTextColor(scheme.getGrayColor());
		}
		return view;
	}

}
