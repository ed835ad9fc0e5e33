/*
 * Opens a list dialog of units when clicked. Choosing one converts the shared precious-metal
 * values in CommonData from the current unit index to the chosen one, stores the new index and
 * refreshes the list. The chart image is reloaded if its panel is visible.
 */
package com.seltania.android.free.activities.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.HomeTab;

public class UnitButtonOnClickListener implements View.OnClickListener {

  HomeTab homeTab;
  MyExpandableListAdapter adapter;
  
  public UnitButtonOnClickListener(HomeTab t, MyExpandableListAdapter adapter) {
    this.homeTab = t;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    AlertDialog.Builder builder = new AlertDialog.Builder(homeTab);

    builder.setTitle(R.string.dialog_title);
    builder.setIcon(R.drawable.unit_notification);
    builder.setItems(homeTab.getResources().getTextArray(R.array.units),new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        // It gets both the old index and the chosen one, so it must run before preciousUnitIndex
        // is overwritten.
        CommonData.convertPreciousUnits(0, CommonData.preciousUnitIndex, item);
        CommonData.preciousUnitIndex = item;
        adapter.notifyDataSetChanged();

        if (homeTab.chartPanel.getVisibility() == View.VISIBLE) {
          homeTab.loadGroupImage();
        }

      }
    });

    AlertDialog alert = builder.create();
    alert.show();

  }

}
