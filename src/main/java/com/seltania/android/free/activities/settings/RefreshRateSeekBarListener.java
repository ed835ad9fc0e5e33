/*
 * Keeps the fragment's refresh-rate label, value and staged preference in step with the seek bar.
 * Both callbacks read seconds through getRefreshSeconds rather than the progress argument. They
 * round down to a whole or half minute and stage the result on the fragment's shared editor, which
 * onPause commits.
 */
package com.seltania.android.free.activities.settings;

import android.widget.SeekBar;

import com.seltania.android.free.R;

class RefreshRateSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final GeneralSettingsFragment fragment;

  RefreshRateSeekBarListener(GeneralSettingsFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Also fires on programmatic changes such as updateRefreshRateLabel in onResume. For example,
   * 170 seconds shows 2 minutes 30 seconds and stores 150.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
    int minuteVal = fragment.getRefreshSeconds() / 60;
    if (fragment.getRefreshSeconds() % 60 < 30)
      fragment.refreshRateText.setText(minuteVal + " " + fragment.getString(R.string.minutes)
          + " ");
    else
      fragment.refreshRateText.setText(minuteVal + " " + fragment.getString(R.string.minutes)
          + " 30 " + fragment.getString(R.string.seconds));
    fragment.refreshRate = (minuteVal * 60)
        + (fragment.getRefreshSeconds() % 60 < 30 ? 0 : 30);
    fragment.prefsEditor.putFloat("refreshRate", fragment.refreshRate);

  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    int minuteVal = fragment.getRefreshSeconds() / 60;
    if (fragment.getRefreshSeconds() % 60 < 30)
      fragment.refreshRateText.setText(minuteVal + " " + fragment.getString(R.string.minutes));
    else
      fragment.refreshRateText.setText(minuteVal + " " + fragment.getString(R.string.minutes)
          + " 30 " + fragment.getString(R.string.seconds));
    fragment.refreshRate = (minuteVal * 60)
        + (fragment.getRefreshSeconds() % 60 < 30 ? 0 : 30);
    fragment.prefsEditor.putFloat("refreshRate", fragment.refreshRate);
  }
}
