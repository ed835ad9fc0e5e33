/*
 * Sets the fragment's colorSchemeChanged flag whenever either scheme button changes, so that
 * onPause reads the group's selection.
 */
package com.seltania.android.free.activities.settings;

import android.widget.CompoundButton;

class ColorSchemeCheckedListener implements CompoundButton.OnCheckedChangeListener {
  final GeneralSettingsFragment fragment;

  ColorSchemeCheckedListener(GeneralSettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView,
                               boolean isChecked) {
    fragment.colorSchemeChanged = true;
  }
}
