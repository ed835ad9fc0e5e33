/*
 * Shows or hides groups of settings rows inside a container. Each group except the chart pairs a
 * divider image with its container, and the two are switched together. ButterKnife binds all nine
 * views in the constructor, so the container must hold every one of them. Each public method sets
 * all five groups, so the last call alone decides what is shown.
 */
package com.seltania.android.free.activities.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

public class DropdownViewsController {

  ImageView mValueDivider;
  LinearLayout mValueFormatContainer;

  ImageView mCurrencyDivider;
  LinearLayout mCurrencyContainer;

  ImageView mUOMDivider;
  LinearLayout mUOMContainer;

  ImageView mDirectionDivider;
  LinearLayout mDirectionContainer;

  RelativeLayout mChartRl;

  public DropdownViewsController(ViewGroup container) {

    ButterKnife.inject(this, container);
  }

  private void setDirectionVisible(boolean visible) {
    mDirectionDivider.setVisibility(visibilityOf(visible));
    mDirectionContainer.setVisibility(visibilityOf(visible));
  }

  private void setChartVisible(boolean visible) {
    mChartRl.setVisibility(visibilityOf(visible));
  }

  private void setValueFormatVisible(boolean visible) {
    mValueDivider.setVisibility(visibilityOf(visible));
    mValueFormatContainer.setVisibility(visibilityOf(visible));
  }

  private void setCurrencyVisible(boolean visible) {
    mCurrencyDivider.setVisibility(visibilityOf(visible));
    mCurrencyContainer.setVisibility(visibilityOf(visible));
  }

  private void setUomVisible(boolean visible) {
    mUOMDivider.setVisibility(visibilityOf(visible));
    mUOMContainer.setVisibility(visibilityOf(visible));
  }

  /**
   * GONE rather than INVISIBLE, so hidden rows take no space and the rows below close up.
   */
  private int visibilityOf(boolean visible) {
    return visible ? View.VISIBLE : View.GONE;
  }

  /**
   * Value format, currency, uom and chart are shown; only direction is hidden.
   */
  public void showWithoutDirection() {
    setValueFormatVisible(true);
    setCurrencyVisible(true);
    setUomVisible(true);
    setChartVisible(true);
    setDirectionVisible(false);
  }

  /**
   * Same as showWithoutDirection but with uom hidden as well.
   */
  public void hideUom() {
    setValueFormatVisible(true);
    setCurrencyVisible(true);
    setUomVisible(false);
    setChartVisible(true);
    setDirectionVisible(false);
  }

  public void showValueFormatOnly() {
    setValueFormatVisible(true);
    setCurrencyVisible(false);
    setUomVisible(false);
    setChartVisible(true);
    setDirectionVisible(false);
  }

  /**
   * Value format, chart and direction are shown; currency and uom are hidden.
   */
  public void showDirectionOnly() {
    setValueFormatVisible(true);
    setCurrencyVisible(false);
    setUomVisible(false);
    setChartVisible(true);
    setDirectionVisible(true);
  }

  /**
   * Only the value format row stays visible.
   */
  public void hideChart() {
    setValueFormatVisible(true);
    setCurrencyVisible(false);
    setUomVisible(false);
    setChartVisible(false);
    setDirectionVisible(false);
  }
}
