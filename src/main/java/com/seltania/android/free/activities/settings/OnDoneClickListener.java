/*
 * Returns to the home screen through the fragment's returnToHome; the debouncing base class
 * ignores rapid repeat clicks.
 */
package com.seltania.android.free.activities.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OnDoneClickListener extends DebouncingOnClickListener {
  final GeneralSettingsFragment fragment;

  OnDoneClickListener(GeneralSettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.returnToHome();
  }
}
