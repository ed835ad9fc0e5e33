/*
 * Adapts a list of strings for a spinner, where an item of the form "label_value" shows both parts
 * in its drop-down row but only the label in the closed spinner. Drop-down rows can show an icon
 * from a drawable array parallel to the items. Both row kinds reuse recycled views through holder
 * objects stored as view tags.
 */
package com.seltania.android.free.activities.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltania.android.free.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter {
	List items;
	Typeface typeface;
	int[] icons;
	int layoutResId;

	public SpinnerAdapter(Context context, int resource, List items, int[] drawableIds) {
		super(context, resource, items);

		this.items = items;
		// Loaded once per adapter and applied to every closed-spinner row in getView.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");
		// Indexed by item position, so when not null it needs at least as many entries as items.
		this.icons = drawableIds;
		this.layoutResId = resource;
	}

	public String getItemText(int pos) {
		return (String) items.get(pos);
	}

	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {
		DropDownViewHolder holder;

		if (convertView == null) {
			holder = new DropDownViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drop_down_item, null, true);
			holder.icon = (ImageView) convertView.findViewById(R.id.left_image);
			holder.label = (TextView) convertView.findViewById(R.id.text1);
			holder.value = (TextView) convertView.findViewById(R.id.text2);
			// Storing the holder lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (DropDownViewHolder) convertView.getTag();
		}

		if (icons != null) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(icons[pos]);
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		// "Gold_XAU" shows "Gold" as label and "XAU" as value; any parts after the second are not
		// shown.
		if(((String) items.get(pos)).contains("_")) {
			holder.value.setVisibility(View.VISIBLE);
			String[] parts = ((String) items.get(pos)).split("_");

			holder.label.setText(parts[0]);
			holder.value.setText(parts[1]);
		}
		else {
			holder.value.setVisibility(View.GONE);
			holder.label.setText((CharSequence) items.get(pos));
		}
		return convertView;
	}

	@Override
	public Object getItem(int pos) {
		return getItemText(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position itself serves as the stable id.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		SpinnerViewHolder holder;

		if (convertView == null) {
			holder = new SpinnerViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.spinner_text);
			convertView.setTag(holder);
		} else {
			holder = (SpinnerViewHolder) convertView.getTag();
		}

		holder.text.setTypeface(typeface);

		// The closed spinner shows only the text before the first underscore.
		if(((String) items.get(pos)).contains("_")) {
			String[] parts = ((String) items.get(pos)).split("_");
			holder.text.setText(parts[0]);
		}
		else {
			holder.text.setText((CharSequence) items.get(pos));
		}

		return convertView;
	}
}
