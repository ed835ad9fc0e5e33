/*
 * Binds DropdownViewsController's nine view fields. For each field, the finder looks up a required
 * view by id in the source and casts it to the field's type; a missing view makes the lookup fail.
 * ButterKnife.inject finds this class by the target class name followed by $$ViewInjector. reset
 * sets the same nine fields back to null, so the controller no longer holds the views.
 */
package com.seltania.android.free.activities.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

public class DropdownViewsController$$ViewInjector implements ButterKnife.Injector<DropdownViewsController> {

  @Override
  public void inject(Finder finder, DropdownViewsController target, Object source) {
    View view;
    // The quoted description names the field, and the finder uses it in the error when the view is
    // missing.
    view = finder.findRequiredView(source, 2131624451, "field 'mValueDivider'");
    target.mValueDivider = finder.castView(view, 2131624451, "field 'mValueDivider'");
    view = finder.findRequiredView(source, 2131624452, "field 'mValueFormatContainer'");
    target.mValueFormatContainer = finder.castView(view, 2131624452, "field 'mValueFormatContainer'");
    view = finder.findRequiredView(source, 2131624455, "field 'mCurrencyDivider'");
    target.mCurrencyDivider = finder.castView(view, 2131624455, "field 'mCurrencyDivider'");
    view = finder.findRequiredView(source, 2131624456, "field 'mCurrencyContainer'");
    target.mCurrencyContainer = finder.castView(view, 2131624456, "field 'mCurrencyContainer'");
    view = finder.findRequiredView(source, 2131624459, "field 'mUOMDivider'");
    target.mUOMDivider = finder.castView(view, 2131624459, "field 'mUOMDivider'");
    view = finder.findRequiredView(source, 2131624460, "field 'mUOMContainer'");
    target.mUOMContainer = finder.castView(view, 2131624460, "field 'mUOMContainer'");
    view = finder.findRequiredView(source, 2131624447, "field 'mDirectionDivider'");
    target.mDirectionDivider = finder.castView(view, 2131624447, "field 'mDirectionDivider'");
    view = finder.findRequiredView(source, 2131624448, "field 'mDirectionContainer'");
    target.mDirectionContainer = finder.castView(view, 2131624448, "field 'mDirectionContainer'");
    view = finder.findRequiredView(source, 2131624465, "field 'mChartRl'");
    target.mChartRl = finder.castView(view, 2131624465, "field 'mChartRl'");
  }

  @Override
  public void reset(DropdownViewsController target) {
    // Must null exactly the fields that inject sets, or views stay referenced after reset.
    target.mValueDivider = null;
    target.mValueFormatContainer = null;
    target.mCurrencyDivider = null;
    target.mCurrencyContainer = null;
    target.mUOMDivider = null;
    target.mUOMContainer = null;
    target.mDirectionDivider = null;
    target.mDirectionContainer = null;
    target.mChartRl = null;
  }
}
