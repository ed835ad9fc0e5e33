/*
 * Feeds an Android expandable list of market groups from one flat table of string rows. The
 * constructor reads selection flags and unit settings from CommonData and records which
 * currencies, base metals, oil and indexes are selected. It then compacts the present groups into
 * groupTypes, slices the table into one row array per group, and applies currency and unit
 * conversion to the currency and metal rows. In each group, child 0 is a header and each later
 * child binds data row child - 1; the list widget drives getGroupView and getChildView. Per-group
 * percent toggles live in static flags, which a checked-change listener flips before asking the
 * list to rebind.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seltania.android.free.activities.HomeTab;
import com.seltania.android.free.activities.R;
import com.seltania.android.free.activities.alerts.Constants;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * The selection counts, index arrays, currency and metal display rows and percent flags are
 * static, so every instance shares them and each new adapter overwrites what the previous one
 * built; the split oil, index and extra-stock rows are per instance.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private Activity activity;
	/**
	 * The unsplit input table; splitRows walks it in group order with a single cursor.
	 */
	String[][] rawData;

	/**
	 * Counts of selected currencies and base metals, set by buildCurrencyIndexes and
	 * buildMetalIndexes; each group shows this many data rows plus its header.
	 */
	public static int currencyCount = 0;
	public static int metalCount = 0;

	/*
	 * 0 for currency <br>
	 * 1 for base metal <br> 
	 * 2 for oil <br>
	 * 3 for indices<br>
	 * 4 for extra stocks <br>
	 */
	public static int[] groupTypes = {0,1,2,3,4};
	/**
	 * Maps child - 1 to the selected currency's position in the full list, for example {0, 2} when
	 * only the first and third are selected; it becomes null when none is selected, which hides
	 * the group. The initial values are replaced in the constructor.
	 */
	public static int[] currencyIndexes = {0,1,2,3,4};
	/**
	 * Same mapping for the six possible base metals; oilIndexes is {0} when oil is selected and
	 * null otherwise, and indicesIndexes follows the currency pattern.
	 */
	public static int[] metalIndexes = {0,1,2,3,4,5};
	public static int[] oilIndexes = {0};
	public static int[] indicesIndexes = {0,1,2,3,4,5,6,7,8,9,10,11,12,13};
	public static int iconResourceId = R.drawable.black_alt;

	/**
	 * Currency rows as received, before conversion; recalculateRows copies or converts them into
	 * convertedRows.
	 */
	public static String[][] baseRows;
	/**
	 * Currency rows after conversion into the chosen currency, before unit scaling.
	 */
	public static String[][] convertedRows;
	/**
	 * Currency rows as shown: convertedRows with columns 2 to 7 scaled by the unit factor except
	 * column 5; bindCurrencyRow reads from here.
	 */
	public static String[][] displayRows;
	/**
	 * Metal rows scaled in place by the base-unit factor; bindCurrencyRow reads these for the
	 * metal group.
	 */
	static String[][] metalDisplayRows;
	static String[][] oilDisplayRows;
	private String[][] metalRows;
	private String[][] oilRows;
	private String[][] indicesRows;
	private String[][] extraRows;

	static CurrencyListAdapter currencyListAdapter;
	static CurrencyLayoutClickListener currencyLayoutClickListener;
	static CurrencyListOnItemClickListener currencyListOnItemClickListener;

	LayoutInflater inflater;
	/**
	 * Per-group display flags set from the header toggles; where a row has one change column, true
	 * shows the absolute change and false the percent change with a "%" suffix.
	 */
	static boolean showCurrencyPercent = true;
	static boolean showMetalPercent = true;
	static boolean showOilPercent = true;
	static boolean showIndicesPercent = true;
	static boolean showExtraPercent = true;
	static String[] titles;
	String[][] extraCopyRows;
	/**
	 * Number of groups the list shows, equal to the length of groupTypes after construction.
	 */
	public int visibleGroupCount = 5;
	/**
	 * Read once in the constructor and used by bindCurrencyRow, whereas header views query the
	 * configuration again each time they are built.
	 */
	public boolean isPortrait = true;

	public int oilCount = 0;
	public int indicesCount = 0;
	public int extraCount = 0;


	/**
	 * Builds the adapter from one flat table. The rows of values are expected in group order:
	 * selected currencies, selected base metals, the oil row, selected indexes, then home stocks.
	 * Any exception during setup is only printed, so a failure leaves the adapter partly built.
	 */
	public MyExpandableListAdapter(HomeTab context, String[][] values) {
		try{
			// The map is replaced before the index builders run, because they fill it with one key
			// per selected item (currency index, metal index plus 100, or 200 for oil), each
			// mapped to the item's row position within its group.
			Constants.cachedMessages=new HashMap<Integer,Integer>();
			inflater = context.getLayoutInflater();
			activity = context;

			// Identify if it's portrait mode.
			Configuration config = activity.getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isPortrait = false;
			} else {
				isPortrait = true;
			}

			titles = activity.getResources().getStringArray(R.array.precious_metal_currencies_type_currencies);

			rawData = values;
			// The index builders set the counts and the null-or-not arrays that buildGroupTypes
			// and splitRows read, so they must run first.
			buildCurrencyIndexes();
			buildMetalIndexes();
			buildOilIndexes();
			buildIndicesIndexes();
			visibleGroupCount = buildGroupTypes(); // The number of groups that will be displayed

			// Separate all the raw data into different groups.
			splitRows();

			// The display arrays hold clones, so the conversion and scaling in recalculateRows
			// never alter baseRows; with a count of zero they are just empty.
			convertedRows = new String[currencyCount][];
			displayRows = new String[currencyCount][];
			for (int i = 0; i < currencyCount; i++) {
				convertedRows[i] = baseRows[i].clone();
				displayRows[i] = baseRows[i].clone();
			}

			metalDisplayRows = new String[metalCount][];
			for (int i = 0; i < metalCount; i++) {
				metalDisplayRows[i] = metalRows[i].clone();
			}

			oilDisplayRows = new String[oilCount][];
			for (int i = 0; i < oilCount; i++)
				oilDisplayRows[i] = oilRows[i].clone();

			extraCopyRows = new String[extraCount][];
			for (int i = 0; i < extraCount; i++)
				extraCopyRows[i] = extraRows[i].clone();

			// These helpers sit in static fields, so the latest adapter's instances replace
			// earlier ones.
			currencyListAdapter = new CurrencyListAdapter(activity);
			currencyLayoutClickListener = new CurrencyLayoutClickListener(context, this);
			currencyListOnItemClickListener = new CurrencyListOnItemClickListener(this, context);
			// Runs last because it reads the convertedRows and displayRows arrays allocated above.
			recalculateRows();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Create the tab row, with a toggle that switches between the change and
	 * the percent change in portrait mode.
	 * 
	 * @param group the group type
	 * @return the tab row view
	 */
	private View createToggleView(int group) {
		// A fresh header is inflated on each call, so its toggle always reflects the current
		// static flag.
		View view = inflater.inflate(R.layout.home_metal_header, null);

		// For potrait mode. Add a toggle button into the
		// view
		Configuration config = activity.getResources().getConfiguration();
		// Only portrait headers get the toggle wired; in landscape the header is returned as
		// inflated.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			ToggleButton toggle = (ToggleButton) view.findViewById(R.id.metal_header_toggle);
			if (toggle != null) {
				if (group == CURRENCY_INDEX_TAG) {
					toggle.setChecked(showCurrencyPercent);
				} else if (group == BASE_METAL_INDEX_TAG) {
					toggle.setChecked(showMetalPercent);
				}
				// The listener writes the flag for this group tag and then rebinds the list.
				toggle.setOnCheckedChangeListener(new ChangeToggleOnChangeListener(this, group));
			}
		}
		return view;
	}

	private View getRowView(int group, int child, View convertView) {
		// group is a list position; groupTypes turns it into a tag, so with only currencies and
		// indexes present, position 1 means INDICES_INDEX_TAG.
		int type = groupTypes[group];

		View res;
		// A row that fails to bind shows as an empty view
		switch (type) {
		case CURRENCY_INDEX_TAG:
			// Child 0 is the header; data rows start at child 1, which the binders map to row
			// child - 1.
			if (child == 0) // Is the tab
				return createToggleView(type);
			else {
				View r;
				if (convertView == null) {
					r = inflater.inflate(R.layout.home_metal_row, null);
				} else if (convertView.getId() == R.id.metal_row) {
					r = inflater.inflate(R.layout.home_metal_row, null);
				} else {
					r = inflater.inflate(R.layout.home_metal_row, null);
				}
				try {
					return bindCurrencyRow(type, child, r);
				} catch (NullPointerException e) {
					Log.e("MyeList", "Not possible to converto to float");
					System.out.println(e.getMessage());
				}
				return new View(activity);
			}
		case BASE_METAL_INDEX_TAG:
			if (child == 0) // Is the tab
				return createToggleView(type);
			else {
				View r;
				if (convertView == null) {
					r = inflater.inflate(R.layout.home_metal_row, null);
				} else if (convertView.getId() == R.id.metal_row) {
					// Only a view carrying the metal row id is reused, so a header view handed
					// back by the list is never bound as a data row.
					r = convertView;
				} else {
					r = inflater.inflate(R.layout.home_metal_row, null);
				}
				try {
					return bindCurrencyRow(type, child, r);
				} catch (NullPointerException e) {
					System.out.println(e.getMessage());
				}
				return new View(activity);
			}
		case OIL_INDEX_TAG:
		case INDICES_INDEX_TAG:
		case EXTRA_TYPE_TAG:
			{
				LinearLayout r;
				if (child == 0) {
					r = (LinearLayout) inflater.inflate(R.layout.home_summary_header, null);

					// For potrait mode. Add a toggle button into the
					// view
					Configuration config = activity.getResources().getConfiguration();
					if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
						ToggleButton toggle = (ToggleButton) r.findViewById(R.id.summary_header_toggle);
						if (toggle != null) {
							if (type == OIL_INDEX_TAG) {
								toggle.setChecked(showOilPercent);
							} else if (type == INDICES_INDEX_TAG) {
								toggle.setChecked(showIndicesPercent);
							} else if (type == EXTRA_TYPE_TAG) {
								toggle.setChecked(showExtraPercent);
							}

							toggle.setOnCheckedChangeListener(new ChangeToggleOnChangeListener(this, type));
						}
					}
					// For landscape mode. Show the high and low columns only
					// for the extra stocks
					else {
						// High and low header cells are shown only for home stocks, the only rows
						// whose binder fills those columns.
						View high = r.findViewById(R.id.summary_header_high);
						View low = r.findViewById(R.id.summary_header_low);
						if (type == EXTRA_TYPE_TAG) {
							high.setVisibility(View.VISIBLE);
							low.setVisibility(View.VISIBLE);
						} else {
							high.setVisibility(View.INVISIBLE);
							low.setVisibility(View.INVISIBLE);
						}
					}

					// On a large screen the same visibility rule is applied whatever the
					// orientation.
					if (NetworkUtil.isLargeScreen(activity)) {
						View high = r.findViewById(R.id.summary_header_high);
						View low = r.findViewById(R.id.summary_header_low);
						if (type == EXTRA_TYPE_TAG) {
							high.setVisibility(View.VISIBLE);
							low.setVisibility(View.VISIBLE);
						} else {
							high.setVisibility(View.INVISIBLE);
							low.setVisibility(View.INVISIBLE);
						}
					}

					// Indices share the summary header layout but get their own caption.
					if (type == INDICES_INDEX_TAG) {
						TextView textView = (TextView) r.findViewById(R.id.summary_header_caption);
						textView.setText(R.string.indices_header_caption);

					}
					return r;
				} else {
					LinearLayout view = null;
					// A recycled view is reused only when it is a summary row, since header views
					// come from a different layout.
					if (convertView == null) {
						view = (LinearLayout) inflater.inflate(R.layout.home_summary_row, null);
					} else if (convertView.getId() == R.id.summary_row) {
						view = (LinearLayout) convertView;
					} else {
						view = (LinearLayout) inflater.inflate(R.layout.home_summary_row, null);
					}

					try {
						// A null or short row array surfaces here as a null-pointer or
						// out-of-bounds exception.
						return bindSummaryRow(type, child, view);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
		default: {
			res = new View(activity);
			break;
		}
		}

		return res;
	}

	/**
	 * Binds an index, oil or extra stock row. Column layout is: 0 symbol, 1 timestamp, 2 value, 3
	 * change, 4 percent change, 5 low, 6 high, 7 a suffix shown after the value for extra stocks.
	 * A non-numeric cell throws from the float parsing.
	 */
	private LinearLayout bindSummaryRow(int type, int child, LinearLayout view) {
		ColorScheme colorScheme = new ColorScheme(activity);

		TextView dateTime = (TextView) view.findViewById(R.id.summary_row_time);
		TextView value = (TextView) view.findViewById(R.id.summary_row_value);
		TextView change = (TextView) view.findViewById(R.id.summary_row_change);
		TextView symbol = (TextView) view.findViewById(R.id.summary_row_symbol);
		TextView changePercent = (TextView) view.findViewById(R.id.summary_row_change_pct);

		// Always two decimals and at least one integer digit: 0.5 becomes "0.50" and 1234.5
		// becomes "1234.50".
		DecimalFormat decFormat = new DecimalFormat("#.00");
		decFormat.setMinimumIntegerDigits(1);
		// Signed pattern: 1.5 becomes "+1.50", -0.25 becomes "-0.25" and 0 becomes "+0.00".
		DecimalFormat decSignFormat = new DecimalFormat("'+'0.00;'-'0.00");
		decSignFormat.setMinimumIntegerDigits(1);

		TextView high = (TextView) view.findViewById(R.id.summary_row_high);
		TextView low = (TextView) view.findViewById(R.id.summary_row_low);

		boolean percentInPercent = false;
		String[] dataArr;
		if (type == OIL_INDEX_TAG) {
			// The oil group has one row, so it always reads oilRows[0].
			dataArr = oilRows[0];
			symbol.setText(R.string.cl);
			percentInPercent = showOilPercent;
		} else if (type == INDICES_INDEX_TAG) {
			// Index rows follow selection order, while the name is read from R.array.Indexes at
			// the original position; with indicesIndexes {1, 4}, child 2 shows entry 4.
			dataArr = indicesRows[child - 1];
			symbol.setText(activity.getResources().getStringArray(R.array.Indexes)[indicesIndexes[child - 1]]);
			percentInPercent = showIndicesPercent;
		} else {
			dataArr = extraRows[child - 1];
			// Home stock rows carry their own symbol in column 0.
			symbol.setText(dataArr[0]);
			percentInPercent = showExtraPercent;
		}

		dateTime.setText(CommonData.formatTimestamp(dataArr[1], activity));

		// Add the extra symbol if necessary
		if (type == EXTRA_TYPE_TAG) {
			value.setText(decFormat.format(Float.parseFloat(dataArr[2])) + " " + dataArr[7]);
		} else
			value.setText(decFormat.format(Float.parseFloat(dataArr[2])));

		// The colour follows the sign of column 3: below zero the alternate colour, zero gray,
		// above zero the accent colour, with the percent view given the same colour.
		if (Float.valueOf(dataArr[3]) < 0) {
			change.setTextColor(colorScheme.getAlternateColor());
			if (changePercent != null)
				changePercent.setTextColor(colorScheme.getAlternateColor());
		} else if (Float.valueOf(dataArr[3]) == 0) {
			change.setTextColor(colorScheme.getGrayColor());
			if (changePercent != null)
				changePercent.setTextColor(colorScheme.getGrayColor());
		} else if (Float.valueOf(dataArr[3]) > 0) {
			change.setTextColor(colorScheme.getAccentColor());
			if (changePercent != null)
				changePercent.setTextColor(colorScheme.getAccentColor());
		}

		// For the medium and big screens
		if (changePercent == null) {
			// Without a separate percent view, the group's flag picks column 3 when true, or
			// column 4 when false; a column 4 of -0.25 is formatted "-0.25", passed through
			// trimPaddedValue and suffixed with "%".
			if (percentInPercent)
				change.setText(CommonValues.trimPaddedValue(decSignFormat.format(Float.parseFloat(dataArr[3]))));
			else
				change.setText(CommonValues.trimPaddedValue(decSignFormat.format(Float.parseFloat(dataArr[4]))) + "%");
		}
		// Display two changes change and changePercent
		else {
			// Layouts with both views always show both values, whatever the flag.
			change.setText(CommonValues.trimPaddedValue(decSignFormat.format(Float.parseFloat(dataArr[3]))));
			changePercent.setText(CommonValues.trimPaddedValue(decSignFormat.format(Float.parseFloat(dataArr[4]))) + "%");
		}

		// Display the high and the low for large screens
		if (high != null && low != null) {
			// Only home stocks fill high (column 6) and low (column 5); other groups hide those
			// cells, and View.INVISIBLE keeps their space.
			if (type == EXTRA_TYPE_TAG) {
				high.setVisibility(View.VISIBLE);
				low.setVisibility(View.VISIBLE);
				high.setText(decFormat.format(Float.parseFloat(dataArr[6])));
				low.setText(decFormat.format(Float.parseFloat(dataArr[5])));
			} else {
				high.setVisibility(View.INVISIBLE);
				low.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	/** Formats a string to use a two decimal convention. */
	static String formatTwoDecimals(String nonFormatted,int type) {
		// Minimum and maximum fraction digits of 2 force exactly two decimals, so "3" becomes
		// "3.00" and "0.456" becomes "0.46"; a non-numeric string makes Float.parseFloat throw
		// NumberFormatException.
		DecimalFormat decFormat = new DecimalFormat("#.##");
		decFormat.setMaximumFractionDigits(2);
		decFormat.setMinimumFractionDigits(2);
		decFormat.setMinimumIntegerDigits(1);
			return decFormat.format(Float.parseFloat(nonFormatted));	
	}
	
	/**
	 * Binds a currency or base metal row. Columns are 1 timestamp, 2 bid, 3 ask, 4 change, 5
	 * percent change, 6 high, 7 low; the values arrive already converted and unit-scaled, so this
	 * method only formats and colours them.
	 */
	private View bindCurrencyRow(int type, int child, View r) {
		TextView symbol = (TextView) r.findViewById(R.id.metal_row_time);
		TextView name = (TextView) r.findViewById(R.id.metal_row_name);
		TextView bid = (TextView) r.findViewById(R.id.metal_row_bid);
		TextView ask = (TextView) r.findViewById(R.id.metal_row_ask);
		TextView change = (TextView) r.findViewById(R.id.metal_row_change);
		TextView changePct = (TextView) r.findViewById(R.id.metal_row_change_pct);
		TextView high = (TextView) r.findViewById(R.id.metal_row_high);
		TextView low = (TextView) r.findViewById(R.id.metal_row_low);

		boolean percentInPercent = false;
		String[] dataArr;
		if (type == CURRENCY_INDEX_TAG) {
			// Currency rows come from displayRows, which recalculateRows has already converted and
			// scaled.
			dataArr = displayRows[child - 1];
			percentInPercent = showCurrencyPercent;
			Log.e("currency is","currency is " +CommonData.preciousCurrencyIndex);
			if(CommonData.preciousCurrencyIndex == 1){
				bid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				ask.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
		} else{
			dataArr = metalDisplayRows[child - 1];
			percentInPercent = showMetalPercent;
		}

		symbol.setText(CommonData.formatTimestamp(dataArr[1], activity));

		ColorScheme cs = new ColorScheme(activity);

		// The colour follows the sign of column 4, using the same three-way rule as
		// bindSummaryRow.
		if (Float.valueOf(dataArr[4]) < 0) {
			change.setTextColor(cs.getAlternateColor());
			if (changePct != null)
				changePct.setTextColor(cs.getAlternateColor());
		} else if (Float.valueOf(dataArr[4]) == 0) {
			change.setTextColor(cs.getGrayColor());
			if (changePct != null)
				changePct.setTextColor(cs.getGrayColor());
		} else if (Float.valueOf(dataArr[4]) > 0) {
			change.setTextColor(cs.getAccentColor());
			if (changePct != null)
				changePct.setTextColor(cs.getAccentColor());
		}
		Log.e("MeElist","calling formatTo2Decimal. dataArr[2] is " +dataArr[2] + ". and dataarr3 is " +dataArr[3]);
		if(Float.parseFloat(dataArr[3]) < 1){
		}
		bid.setText(formatTwoDecimals(dataArr[2],type));
		ask.setText(formatTwoDecimals(dataArr[3],type));
			if(Float.parseFloat(dataArr[2])<1||Float.parseFloat(dataArr[3])<1){
				r.refreshDrawableState();
			}

		if (dataArr != null) {
			// Converted currency rows show a dash for high and low, because recalculateRows
			// rewrites only columns 2 to 5 and leaves columns 6 and 7 in the base currency; metal
			// rows are never currency-converted and show their values.
			if (CommonData.preciousCurrencyIndex == 0 || type == BASE_METAL_INDEX_TAG) {
				if (high != null || low != null) {
					high.setText(formatTwoDecimals(dataArr[6],type));
					low.setText(formatTwoDecimals(dataArr[7],type));
				}
			} else {
				if (high != null || low != null) {
					high.setText(" -   ");
					low.setText(" -   ");
				}
			}

			// In landscape both change values are written here, and the portrait block below is
			// skipped.
			if (!isPortrait) {
				change.setText(formatSignedPercent(dataArr[4], type));

				if (changePct != null)
					changePct.setText(formatSignedPercent(dataArr[5],0) + "%");
			}
		}

		if (isPortrait) {
			// Portrait mirrors the summary rows: without a percent view the flag picks column 4
			// when true, or column 5 with "%" when false; with a percent view both are shown.
			if (type == CURRENCY_INDEX_TAG) {//for currency unit rows (not metal) in potrait mode
				if (changePct == null) // In Case of: small or normal screen
										// size
				{
					if (percentInPercent)
						change.setText(formatSignedPercent(dataArr[4], type));
					else
						change.setText(formatSignedPercent(dataArr[5],type) + "%");
				} else // In case of larger screens
				{
					change.setText(formatSignedPercent(dataArr[4], type));
					changePct.setText(formatSignedPercent(dataArr[5],type) + "%");
				}
			} else if (type == BASE_METAL_INDEX_TAG) {
				if (changePct == null) // In Case of: small or normal screen
										// size
				{
					if (percentInPercent)
						change.setText(formatSignedPercent(dataArr[4], type));
					else
						change.setText(formatSignedPercent(dataArr[5], 0) + "%");
				} else // In case of larger screens
				{
					change.setText(formatSignedPercent(dataArr[4], type));
					changePct.setText(formatSignedPercent(dataArr[5],0) + "%");
				}
			}
		}

		//Gives name to the row
		if (type == CURRENCY_INDEX_TAG) {
			// The name is looked up by the original selection index rather than by child; with
			// currencyIndexes {0, 2}, child 2 shows entry 2 of R.array.PM, and the same index goes
			// into the row tag.
			name.setText(activity.getResources().getStringArray(R.array.PM)[currencyIndexes[child - 1]]);
			r.setTag(currencyIndexes[child - 1]);
		} else {
			name.setText(activity.getResources().getStringArray(R.array.BM)[metalIndexes[child - 1]]);
			r.setTag(metalIndexes[child - 1]);
		}
		return r;
	}

	/**
	 * Formats a numeric string with an explicit sign and exactly two decimals, for example "1.5"
	 * to "+1.50" before trimPaddedValue; callers add any "%" themselves.
	 */
	static String formatSignedPercent(String nonFormatted,int type) {
		DecimalFormat decFormat = new DecimalFormat("'+'0.00;'-'0.00");
		decFormat.setMaximumFractionDigits(2);
		decFormat.setMinimumFractionDigits(2);

		return CommonValues.trimPaddedValue(decFormat.format(Float.parseFloat(nonFormatted)));
	}

	/**
	 * Recalculates the units and currencies
	 */
	private void recalculateRows() {
		// Index 0 keeps the base currency, so the rows are plain copies; any other index converts
		// using the CommonData.extraNames entry at index - 1, split on commas.
		if (CommonData.preciousCurrencyIndex == 0) {
			for (int i = 0; i < currencyCount; i++) {
				convertedRows[i] = baseRows[i].clone();
			}
		} else {
			for (int i = 0; i < currencyCount; i++) {
				float[] convertedData = new CurrencyConverterCalculator(baseRows[i], CommonData.extraNames[CommonData.preciousCurrencyIndex - 1]
						.split(",")).calculate();
				// The four calculated values go into columns 2 to 5 in order; the other columns
				// keep their base values.
				int k = 0;
				for (int j = 2; j < 6 && k < 4; j++, k++) {
					convertedRows[i][j] = String.valueOf(convertedData[k]);
				}
			}
		}

		// BY defaul it takes the values as troy ounces
		float unitConvertionFactor = 1;

		// The precious unit index picks the factor applied below: index 1 multiplies by
		// 0.032150745 and index 2 by 32.150745, so a value of 1000 becomes about 32.15 or
		// 32150.75, while any other index leaves values unchanged.
		if (CommonData.preciousUnitIndex == 1) {
			unitConvertionFactor = 0.032150745F;
		} else if (CommonData.preciousUnitIndex == 2) {
			unitConvertionFactor = 32.150745F;
		}

		// Columns 2 to 7 are copied from convertedRows into displayRows; column 5 is only
		// re-parsed, not scaled, and bindCurrencyRow renders it as the percent change.
		for (int i = 2; i < 8; i++) {
			for (int j = 0; j < currencyCount; j++) {
				if (i != 5) // not the time column
				{
					displayRows[j][i] = String.valueOf(Float.parseFloat(convertedRows[j][i]) * unitConvertionFactor);
				} else {
					displayRows[j][i] = String.valueOf(Float.parseFloat(convertedRows[j][i]));
				}
			}
		}

		// Convert the metals to show the right units
		if (CommonData.baseUnitIndex == 1) {
			unitConvertionFactor = 2.2046225F;
		} else if (CommonData.baseUnitIndex == 2) {
			unitConvertionFactor = 2204.6226F;
		} else {
			unitConvertionFactor = 1;
		}

		for (int i = 2; i < 8; i++) {
			for (int j = 0; j < metalCount; j++) {
				if (i != 5) // not the time column
				{
					// Scaling is done in place on metalDisplayRows, which the constructor copied
					// from metalRows just before; column 5 is left as it is.
					metalDisplayRows[j][i] = String.valueOf(Float.parseFloat(metalDisplayRows[j][i]) * unitConvertionFactor);
				}
			}
		}

		// Tells the list to rebind with the new values.
		notifyDataSetChanged();
	}

	// Group types
	final static int CURRENCY_INDEX_TAG = 0;
	final static int BASE_METAL_INDEX_TAG = 1;
	final static int OIL_INDEX_TAG = 2;
	final static int INDICES_INDEX_TAG = 3;
	final static int EXTRA_TYPE_TAG = 4;
	
	
	/**
	 * Counts the selected currencies among the first five flags, stores the count in currencyCount
	 * and returns their positions in order. Flags true, false, true, false, false give {0, 2} and
	 * record keys 0 -> 0 and 2 -> 1 in the cached-message map; no selection gives null.
	 */
	private int[] buildCurrencyIndexes() {
		int count = 0;
		int[] res = { 0, 1, 2, 3, 4, 5 };

		// Calculate the number of selected currencies
		count = 0;
		for (int i = 0; i < 5; i++) {
			if (CommonData.preciousSelected[i]) {
				count++;
			}
		}
		currencyCount = count;

		// Generates an array of length count with the selected values that the
		// user have chosen
		if (count == 0) {
			res = null;
		} else {
			res = new int[count];
			count = 0;
			for (int i = 0; i < 5; i++) {
				if (CommonData.preciousSelected[i]) {
				res[count] = i;
					count++;
				Constants.cachedMessages.put(i,count-1);
				}
			}
		}

		if (res == null)
			currencyIndexes = null;
		else
			currencyIndexes = res.clone();

		return res;
	}

	/**
	 * Follows the same pattern as buildCurrencyIndexes over six base-metal flags, with map keys
	 * offset by 100: metals 1 and 4 selected give {1, 4} and keys 101 -> 0, 104 -> 1.
	 */
	private int[] buildMetalIndexes() {
		int count = 0;
		int[] res;

		// Calculate the number of selected metals
		count = 0;
		for (int i = 0; i < 6; i++) {
			if (CommonData.baseMetalSelected[i]) {
				count++;
			}
		}
		metalCount = count;

		// Generates an array of length count with the selected values that the
		// user have chosen
		if (count == 0) {
			res = null;
		} else {
			res = new int[count];
			count = 0;
			for (int i = 0; i < 6; i++) {
				if (CommonData.baseMetalSelected[i]) {
					res[count] = i;
					count++;
					Constants.cachedMessages.put(i+100,count-1);
				}
			}
		}

		if (res == null)
			metalIndexes = null;
		else
			metalIndexes = res.clone();

		return res;
	}

	/**
	 * The oil group has either one row or none, depending on the oils selection. When present its
	 * map key is 200.
	 */
	private int[] buildOilIndexes() {
		int[] res = { 0 };

		if (!CommonData.oilsSelected) {
			oilCount = 0;
			res = null;
			oilIndexes = null;
		} else {
			oilCount = 1;
			Constants.cachedMessages.put(200,0);
			oilIndexes = res.clone();
		}
		return res;
	}

	/**
	 * Follows the same pattern over the first 13 index flags but adds no map entries; flags 3 and
	 * 7 give {3, 7} and an indicesCount of 2.
	 */
	private int[] buildIndicesIndexes() {
		int count = 0;
		int[] res;

		// Calculate the number of selected indexes
		count = 0;
		for (int i = 0; i < 13; i++) {
			if (CommonData.indexSelected[i]) {
				count++;
			}
		}
		indicesCount = count;

		// Generates an array of length count with the selected values that the
		// user have chosen
		if (count == 0) {
			res = null;
		} else {
			res = new int[count];
			count = 0;
			for (int i = 0; i < 13; i++) {
				if (CommonData.indexSelected[i]) {
					res[count] = i;
					count++;
				}
			}
		}

		if (res == null)
			indicesIndexes = null;
		else
			indicesIndexes = res.clone();

		return res;
	}

	/**
	 * @return the number of groups that will be shown
	 */
	private int buildGroupTypes() {
		// Lists the group tags present in the fixed order currency, metal, oil, indices, extra;
		// with no metals and no oil, groupTypes becomes {0, 3, 4} and 3 is returned. Slots past
		// the count stay -1 and are not copied.
		int[] finalSections = { -1, -1, -1, -1, -1 };
		int numberOfSections = 0;

		if (currencyIndexes != null)
			finalSections[numberOfSections++] = CURRENCY_INDEX_TAG;
		if (metalIndexes != null)
			finalSections[numberOfSections++] = BASE_METAL_INDEX_TAG;
		if (oilIndexes != null)
			finalSections[numberOfSections++] = OIL_INDEX_TAG;
		if (indicesIndexes != null)
			finalSections[numberOfSections++] = INDICES_INDEX_TAG;
		// The extra group depends only on CommonData.homeStocks being non-empty, not on an index
		// array.
		if (CommonData.homeStocks != null && CommonData.homeStocks.length > 0)
			finalSections[numberOfSections++] = EXTRA_TYPE_TAG;

		groupTypes = new int[numberOfSections];

		for (int i = 0; i < numberOfSections; i++) {
			groupTypes[i] = finalSections[i];
		}

		return numberOfSections;
	}

	/**
	 * Each of these group checks uses the same test buildGroupTypes used to include that group.
	 */
	public boolean hasCurrencyGroup() {
		return currencyIndexes != null;
	}

	public boolean hasMetalGroup() {
		return metalIndexes != null;
	}

	public boolean hasOilGroup() {
		return oilIndexes != null;
	}

	public boolean hasIndicesGroup() {
		return indicesIndexes != null;
	}

	public boolean hasExtraGroup() {
		return CommonData.homeStocks != null && CommonData.homeStocks.length > 0;
	}

	/**
	 * Slices rawData in group order with one cursor. With 2 currencies, 1 metal, oil, 3 indexes
	 * and 2 stocks, rows 0–1 are currencies, row 2 the metal, row 3 oil, rows 4–6 indexes and rows
	 * 7–8 stocks; each row is cloned into a new array.
	 */
	private void splitRows() {
		int j = 0;
		// extraCount comes from homeStocks rather than from a selection array, so the table must
		// end with one row per home stock.
		if(CommonData.homeStocks != null)
			extraCount = CommonData.homeStocks.length;
		else
			extraCount = 0;

		baseRows = new String[currencyCount][];
		convertedRows = new String[currencyCount][];
		metalRows = new String[metalCount][];
		oilRows = new String[oilCount][];
		indicesRows = new String[indicesCount][];
		extraRows = new String[extraCount][];
		try{
		for (int i = 0; i < currencyCount; i++) {
			baseRows[i] = rawData[j++].clone();
		}

		for (int i = 0; i < metalCount; i++)
			metalRows[i] = rawData[j++].clone();

		for (int i = 0; i < oilCount; i++)
			oilRows[i] = rawData[j++].clone();

		for (int i = 0; i < indicesCount; i++)
			indicesRows[i] = rawData[j++].clone();

		for (int i = 0; i < extraCount; i++)
			extraRows[i] = rawData[j++].clone();
		}catch(Exception e)
		{
			// If rawData runs out before the counts are met, copying stops at the exception and
			// the remaining slots stay null.
			e.printStackTrace();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return rawData[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getRowView(groupPosition, childPosition, convertView);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has its data rows plus one header child; three selected indexes, for example,
		// give four children.
		int res = 0;
		if (groupTypes[groupPosition] == CURRENCY_INDEX_TAG) {
			res = currencyCount + 1;
		} else if (groupTypes[groupPosition] == BASE_METAL_INDEX_TAG) {
			res = metalCount + 1;
		} else if (groupTypes[groupPosition] == OIL_INDEX_TAG) {
			res = oilCount + 1;
		} else if (groupTypes[groupPosition] == INDICES_INDEX_TAG) {
			res = indicesCount + 1;
		} else if (groupTypes[groupPosition] == EXTRA_TYPE_TAG && CommonData.homeStocks != null) {
			res = CommonData.homeStocks.length + 1;
		}
		return res;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return rawData;
	}

	@Override
	public int getGroupCount() {

		return visibleGroupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view;
		// Collapsed groups show a header row built from the group tag; expanded ones show a
		// settings row for currencies, a unit row for metals and a plain title for the rest.
		if (!isExpanded) {
			view = HomePageListGroupsView.buildHeaderRow(activity, groupTypes[groupPosition]);
		} else {
			int type = groupTypes[groupPosition];
			if (type == CURRENCY_INDEX_TAG) {
				view = HomePageListGroupsView.buildSettingsRow(activity, this);
			}
			// Units layout
			else if (type == BASE_METAL_INDEX_TAG) {
				view = HomePageListGroupsView.buildUnitRow(activity, this);
			} else {
				LinearLayout layout;
				if (convertView != null) {
					// A recycled view is reused only if it is this title layout, since the
					// settings and unit rows come from other builders.
					if (convertView.getId() == R.id.group_title_layout) {
						layout = (LinearLayout) convertView;
					} else {
						layout = (LinearLayout) inflater.inflate(R.layout.home_group_title, null);
					}
				} else {
					layout = (LinearLayout) inflater.inflate(R.layout.home_group_title, null);
				}
				view = layout;
				TextView layoutName = (TextView) layout.findViewById(R.id.group_title_text);
				if (type == OIL_INDEX_TAG) {
					layoutName.setText(R.string.oil_group_title);
				} else if (type == INDICES_INDEX_TAG) {
					layoutName.setText(R.string.indices_group_title);
				} else if (type == EXTRA_TYPE_TAG) {
					layoutName.setText(R.string.home_stocks_group_title);
				}
			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Attached to a header toggle; index holds the group tag, not the list position.
	 */
	private static class ChangeToggleOnChangeListener implements CompoundButton.OnCheckedChangeListener {
		final MyExpandableListAdapter adapter;
		int index;
		
		public ChangeToggleOnChangeListener(
				final MyExpandableListAdapter adapter, int index) {
			this.adapter = adapter;
			this.index = index;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Writes the static flag of the group this listener was created for; the flags are
			// shared by every adapter instance.
			if (index == MyExpandableListAdapter.CURRENCY_INDEX_TAG) {
				MyExpandableListAdapter.showCurrencyPercent = isChecked;
			} else if (index == MyExpandableListAdapter.BASE_METAL_INDEX_TAG) {
				MyExpandableListAdapter.showMetalPercent = isChecked;
			} else if (index == MyExpandableListAdapter.OIL_INDEX_TAG) {
				MyExpandableListAdapter.showOilPercent = isChecked;
			} else if (index == MyExpandableListAdapter.INDICES_INDEX_TAG) {
				MyExpandableListAdapter.showIndicesPercent = isChecked;
			} else if (index == MyExpandableListAdapter.EXTRA_TYPE_TAG) {
				MyExpandableListAdapter.showExtraPercent = isChecked;
			}
			

			// Rebinding makes each visible row of that group read the new flag.
			adapter.notifyDataSetChanged();
		}
	}
}
