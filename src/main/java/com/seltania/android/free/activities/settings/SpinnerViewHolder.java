/*
 * Holds the closed spinner row's text view for reuse by SpinnerAdapter.
 */
package com.seltania.android.free.activities.settings;

import android.widget.TextView;

class SpinnerViewHolder {
	TextView text;
}
