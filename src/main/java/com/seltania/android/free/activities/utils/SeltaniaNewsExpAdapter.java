/*
 * Feeds an expandable news list from newsData[group][child][field], where field 0 is a yyyy-MM-dd
 * HH:mm:ss timestamp, field 1 the source, field 2 the title and field 3 optional. Each child row
 * shows the title, the source, a localized date and an age in hours, days or months. It carries a
 * tag built from fields 3 and 1, and is grayed when its position is in the activity's clickedRows
 * for that group. Group headers come from news_group, or from news_tabs when displayMode is 2.
 */
package com.seltania.android.free.activities.utils;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltania.android.free.activities.NewsNewsAct;
import com.seltania.android.free.activities.R;

import java.io.UnsupportedEncodingException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class SeltaniaNewsExpAdapter extends BaseExpandableListAdapter {

	private NewsNewsAct activity;
	LayoutInflater inflater;
	private String[] groupNames;
	private LinearLayout groupLayout;
	private LinearLayout childLayout;
	String[][][] newsData;
	static int lastGroup = 0;
	private TextView titleView;
	private TextView sourceView;
	private TextView dateView;
	private TextView ageView;
	private ImageView iconView;
	private TextView groupTitleView;
	/**
	 * Kept between calls, so a row whose date fails to parse shows the age computed for the
	 * previous row.
	 */
	private long hoursAgo;
	private int displayMode = 0;
	private String[] modeLabels;
	String[][] selectedChildren;
	public static List newsItems;
	String[] shortMonths = new DateFormatSymbols().getShortMonths();
	private TimeZone timeZone;

	public SeltaniaNewsExpAdapter(NewsNewsAct act, String[][][] data, int displayMode) {
		activity = act;
		groupNames = activity.getResources().getStringArray(R.array.news_group);
		modeLabels = activity.getResources().getStringArray(R.array.news_tabs);
		newsData = data.clone();
		newsItems = new ArrayList();
		inflater = activity.getLayoutInflater();
		selectedChildren = new String[groupNames.length][];
		// Fixed zone used to shift the parsed times in getChildView.
		timeZone = TimeZone.getTimeZone("America/New_York");
		this.displayMode = displayMode;
	}

	public Object getChild(int groupPosition, int childPosition) {

		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			childLayout = (LinearLayout) inflater.inflate(R.layout.seltania_news_child_row, null);
		} else {
			childLayout = (LinearLayout) convertView;
		}

		titleView = (TextView) childLayout.findViewById(R.id.titleTextView);
		dateView = (TextView) childLayout.findViewById(R.id.dateTextView);
		sourceView = (TextView) childLayout.findViewById(R.id.sourceTextView);
		ageView = (TextView) childLayout.findViewById(R.id.ageTextView);
		iconView = (ImageView) childLayout.findViewById(R.id.iconImageView);

		try {
			// Re-encoding to ISO-8859-1 bytes and decoding with the platform charset, UTF-8 on
			// Android, repairs titles whose UTF-8 bytes were read as Latin-1, such as Ã© becoming
			// é.
			byte[] bytes = newsData[groupPosition][childPosition][2].getBytes("ISO-8859-1");
			String str = new String(bytes);
			titleView.setText(str);
		} catch (UnsupportedEncodingException e) {

			titleView.setText(newsData[groupPosition][childPosition][2]);
		}
		sourceView.setText(newsData[groupPosition][childPosition][1]);

		SimpleDateFormat date = new SimpleDateFormat(activity.getString(R.string.dateDisplayFormat),
				CommonValues.getLocale(activity));
		Date parsed;
		try {
			parsed = DateUtils.parseDate(newsData[groupPosition][childPosition][0], new String[] { "yyyy-MM-dd HH:mm:ss" });
			// The New York offset is negative, so subtracting it moves the time later: with −5 h,
			// 10:00 becomes 15:00.
			Date local = new Date(parsed.getTime() - timeZone.getOffset(parsed.getTime()));
			dateView.setText(date.format(local));
			// 3600000 ms in one hour
			hoursAgo = (new Date().getTime() - local.getTime()) / 3600000L;

		} catch (DateParseException e) {
			e.printStackTrace();
		}

		// Integer division truncates, so 89 minutes is 1 hour; 50 hours shows 2 days; 1500 hours
		// is 62 days, so months gives 1500/720 = 2. A future date gives a negative count in the
		// hours branch.
		if (hoursAgo < 24) {
			// less than 24 hours ago
			ageView.setText(activity.getString(R.string.hours_ago, hoursAgo));
		} else if (hoursAgo / 24 < 30) {
			// less than 30 days ago
			ageView.setText(activity.getString(R.string.days_ago, hoursAgo / 24));
		} else {
			// more than 30 days ago
			ageView.setText(activity.getString(R.string.months_ago, hoursAgo / 720)); // 720=24*30
		}

		// Three-field rows get a null tag; otherwise the tag is field 3, two commas, then the
		// source.
		if (newsData[groupPosition][childPosition].length > 3) {
			childLayout.setTag(newsData[groupPosition][childPosition][3] + ",,"
					+ newsData[groupPosition][childPosition][1]);
		} else {
			childLayout.setTag(null);
		}

		// When a group has no clickedRows entry the colors are left as the inflated or recycled
		// view had them.
		if (activity.clickedRows[groupPosition] != null) {
			if (activity.clickedRows[groupPosition].contains(childPosition)) {

				titleView.setTextColor(Color.parseColor("#666666"));
				sourceView.setTextColor(Color.parseColor("#666666"));
				dateView.setTextColor(Color.parseColor("#666666"));
				ageView.setTextColor(Color.parseColor("#666666"));
				iconView.setBackgroundResource(R.drawable.list_right_arrow);
			} else {
				titleView.setTextColor(Color.parseColor("#000000"));
				sourceView.setTextColor(Color.parseColor("#003366"));
				dateView.setTextColor(Color.parseColor("#003366"));
				ageView.setTextColor(Color.parseColor("#003366"));
				iconView.setBackgroundResource(R.drawable.list_right_arrow);
			}

		}
		return childLayout;

	}

	/**
	 * Group count comes from groupNames, so newsData needs at least that many groups or this
	 * throws.
	 */
	public int getChildrenCount(int groupPosition) {

		return newsData[groupPosition].length;
	}

	public Object getGroup(int groupPosition) {

		return groupNames[groupPosition];
	}

	public int getGroupCount() {

		return groupNames.length;
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A fresh layout is inflated every call, since expanded and collapsed groups use different
		// layouts; convertView is not reused.
		if (isExpanded) {
			groupLayout = (LinearLayout) inflater.inflate(R.layout. 
					exp_group_expanded_indicator, null);
		} else {
			groupLayout = (LinearLayout) inflater.inflate(R.layout.
					exp_group_collapsed_indicator, null);
		}
		groupTitleView = (TextView) groupLayout.findViewById(R.id.groupTitleTextView);
		// Other modes, such as 1, keep the layout's default title text.
		if (displayMode == 0 || displayMode == 3) {
			groupTitleView.setText(groupNames[groupPosition]);
		}
		if (displayMode == 2) {
			groupTitleView.setText(modeLabels[groupPosition]);
		}
		return groupLayout;

	}

	public boolean hasStableIds() {

		// Ids are the positions themselves.
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
