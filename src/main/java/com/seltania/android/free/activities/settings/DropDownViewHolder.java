/*
 * Holds one drop-down row's icon and two text views for reuse by SpinnerAdapter.
 */
package com.seltania.android.free.activities.settings;

import android.widget.ImageView;
import android.widget.TextView;

class DropDownViewHolder {
	ImageView icon;
	TextView label;
	TextView value;
}
