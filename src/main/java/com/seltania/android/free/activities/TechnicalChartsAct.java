package com.seltania.android.free.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.CommonValues;
import com.seltania.android.free.activities.utils.ImageDownloadTask;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.util.Locale;

/**
 * Shows the technical chart of the precious metal picked in the spinner. Charts come from the
 * config's chart server; when the download fails the last cached copy is shown, or the
 * no-connection text when there is none.
 */
public class TechnicalChartsAct extends MenuActivity implements AdapterView.OnItemSelectedListener {

	Spinner metalSpinner;
	ImageView chartImage;
	ProgressBar progressBar;
	TextView noConnectionText;
	private ImageButton backButton;
	/**
	 * Index into CommonData.preciousSymbols, following the spinner position, so the names array
	 * must not be longer than preciousSymbols.
	 */
	int selectedMetal = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before anything else, so formatting done while building the screen uses the app's
		// chosen locale instead of the device's.
		Locale.setDefault(CommonValues.getLocale(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.technical_charts_act);

		metalSpinner = (Spinner) findViewById(R.id.technical_charts_spinner);
		chartImage = (ImageView) findViewById(R.id.technical_charts_image);
		progressBar = (ProgressBar) findViewById(R.id.technical_charts_progress);
		noConnectionText = (TextView) findViewById(R.id.technical_charts_no_connection);
		backButton = (ImageButton) findViewById(R.id.technical_charts_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Entry i of the names is the metal CommonData.preciousSymbols[i].
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
				R.array.technical_charts_metals, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		metalSpinner.setAdapter(spinnerAdapter);
		// The spinner reports its first selection once laid out, which loads the first chart.
		metalSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Every selection, including the first one the spinner reports itself, starts a new
		// download.
		selectedMetal = position;
		loadChart();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * "**" in the chart suffix is replaced by the metal symbol, e.g. AU.
	 */
	void loadChart() {
		// The chart URL is the kcast URL plus the suffix; with AU, a suffix a**b becomes aAUb.
		String url = ConfigData.getInstance(this).getMiscData(this).getKcastUrl()
				+ getString(R.string.technical_charts_url_suffix).replace("**", CommonData.preciousSymbols[selectedMetal]);
		new ImageDownloadTask(this, progressBar, chartImage, noConnectionText).execute(new String[] { url });
	}
}
