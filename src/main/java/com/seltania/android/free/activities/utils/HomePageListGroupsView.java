/*
 * Builds the views for the home page expandable list: a header row titled from the childTitles
 * array, a settings row showing the chosen precious-metal currency and unit, and a unit row that
 * opens a unit picker. buildUnitRow stores the click handler for that picker in the static
 * dialogListener, and showUnitDialog hands that same field to each dialog it shows, so picks act
 * on the row built most recently. Current choices are read from and written to static fields of
 * CommonData and MyExpandableListAdapter.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltania.android.free.activities.HomeTab;
import com.seltania.android.free.activities.R;

public class HomePageListGroupsView {

	/**
	 * The type argument indexes R.array.childTitles directly, so a value outside that array's
	 * range throws ArrayIndexOutOfBoundsException.
	 */
	static View buildHeaderRow(Activity activity, int type) {
		String[] data;
		interface HeaderView {
			public static final int HEADER_VIEW = R.layout.custom_note_layout;
			public static final int TITLE = R.id.title;

		}
		LinearLayout  temp;
		LayoutInflater factory;

		factory = activity.getLayoutInflater();
		temp = (LinearLayout) factory.inflate(HeaderView.HEADER_VIEW, null);
		TextView title = (TextView) temp.findViewById(HeaderView.TITLE);
		data = activity.getResources().getStringArray(R.array.childTitles);
		title.setText(data[type]);
		return temp;

	}

	/**
	 * The same preciousCurrencyIndex selects both the currency title and its icon, so the two stay
	 * in step; the activity must be a HomeTab or the cast for the unit listener throws
	 * ClassCastException.
	 */
	static View buildSettingsRow(Activity activity,
			MyExpandableListAdapter adapter) {
		RelativeLayout currencyLayout;
		RelativeLayout unitLayout;
		TextView currencyTitle;
		TextView unitTitle;
		ImageView currencyImage;
		interface SettingsRow {

			public static final int LAYOUT = R.layout.metal_home_settings_row_layout;
			public static final int CURRENCY_LAYOUT = R.id.currencyLayout;
			public static final int CURRENCY_TITLE = R.id.currencyTitle;
			public static final int CURRENCY_IMAGE = R.id.currencyImage;
			public static final int UNIT_LAYOUT = R.id.unitLayout;
			public static final int UNIT_TITLE = R.id.unitTitle;
		}

		LinearLayout template = (LinearLayout) adapter.inflater.inflate(
				SettingsRow.LAYOUT, null);

		currencyLayout = (RelativeLayout) template
				.findViewById(SettingsRow.CURRENCY_LAYOUT);
		unitLayout = (RelativeLayout) template.findViewById(SettingsRow.UNIT_LAYOUT);

		currencyTitle = (TextView) template
				.findViewById(SettingsRow.CURRENCY_TITLE);
		currencyImage = (ImageView) template
				.findViewById(SettingsRow.CURRENCY_IMAGE);
		unitTitle = (TextView) template.findViewById(SettingsRow.UNIT_TITLE);

		currencyTitle
				.setText(MyExpandableListAdapter.titles[CommonData.preciousCurrencyIndex]);
		// Side effect: the chosen icon id is also stored in the adapter's static iconResourceId,
		// not only shown here.
		MyExpandableListAdapter.iconResourceId = ApplicationResources.drawableIds[CommonData.preciousCurrencyIndex];
		currencyImage
				.setImageResource(ApplicationResources.drawableIds[CommonData.preciousCurrencyIndex]);
		// This row reads metalUnitsList at preciousUnitIndex, while buildUnitRow reads
		// preciousMetalUnitsList at baseUnitIndex; the unit name is lowercased and appended to
		// per_text.
		unitTitle
				.setText(activity.getString(R.string.per_text)
						+ activity
								.getResources()
								.getStringArray(R.array.metalUnitsList)[CommonData.preciousUnitIndex]
								.toLowerCase());

		currencyLayout
				.setOnClickListener(MyExpandableListAdapter.currencyLayoutClickListener);
		unitLayout
				.setOnClickListener(new UnitButtonOnClickListener(
						(HomeTab) activity, adapter));

		return template;
	}

	/**
	 * Shows weight units selector dialog.
	 */
	static void showUnitDialog(Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(R.string.precious_unit_dialog_title);
		dialogBuilder.setIcon(R.drawable.changeunit);
		dialogBuilder.setInverseBackgroundForced(true);
		// The listener receives which, the position tapped in preciousMetalUnitsList, the same
		// array buildUnitRow indexes as units.
		dialogBuilder.setItems(activity.getResources().getTextArray(
				R.array.preciousMetalUnitsList), dialogListener);
		dialogBuilder.create().show();
	}

	/**
	 * Each call replaces the static dialogListener, so after several calls the dialog updates the
	 * title view and adapter of the last row built.
	 */
	static View buildUnitRow(final Activity activity,
			final MyExpandableListAdapter adapter) {

		interface CurrencyLayoutRow {
			public static final int ROW = R.layout.currency_layout_row;
			public static final int CURRENCY_TITLE = R.id.currencyLayoutTitle;
			public static final int CURRENCY_LAYOUT = R.id.currencyRowLayout;
		}
		RelativeLayout currencyLayout;
		final TextView currencyTitle;
		LinearLayout template = (LinearLayout) adapter.inflater.inflate(
				CurrencyLayoutRow.ROW, null);
		currencyLayout = (RelativeLayout) template
				.findViewById(CurrencyLayoutRow.CURRENCY_LAYOUT);

		currencyTitle = (TextView) template
				.findViewById(CurrencyLayoutRow.CURRENCY_TITLE);

		currencyTitle
				.setText(activity.getString(R.string.per_text)
						+ activity
								.getResources()
								.getStringArray(
										R.array.preciousMetalUnitsList)[CommonData.baseUnitIndex]
								.toLowerCase());
		final String[] units = activity.getResources().getStringArray(
				R.array.preciousMetalUnitsList);
		dialogListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Runs before baseUnitIndex is overwritten, so the old index is passed as the
				// source unit and the tapped position as the target; picking the current unit
				// passes the same index twice.
				CommonData.convertPreciousUnits(1, CommonData.baseUnitIndex,
						which);
				CommonData.baseUnitIndex = which;
				adapter.notifyDataSetChanged();
				((HomeTab) activity).loadCurrencyImage();
				// Later titles use the entry as stored, without the lowercasing applied when the
				// row was built.
				currencyTitle.setText(activity.getString(R.string.per_text)
						+ units[which]);
			}

		};
		currencyLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showUnitDialog(activity);

			}
		});
		return template;
	}

	/**
	 * Null until buildUnitRow first runs.
	 */
	private static DialogInterface.OnClickListener dialogListener;

}
