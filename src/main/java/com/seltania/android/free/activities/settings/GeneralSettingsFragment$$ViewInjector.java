/*
 * Connects the required done view, found by id, to an OnDoneClickListener that calls returnToHome;
 * reset has nothing to clear because no fields are bound.
 */
package com.seltania.android.free.activities.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

public class GeneralSettingsFragment$$ViewInjector implements ButterKnife.Injector<GeneralSettingsFragment> {

  @Override
  public void inject(Finder finder, GeneralSettingsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624466, "method 'onDone'");
    view.setOnClickListener(
      new OnDoneClickListener(target)
    );
  }

  @Override
  public void reset(GeneralSettingsFragment target) {
  }
}
