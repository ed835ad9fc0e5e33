/*
 * Downloads every given URL, splits each response line into comma fields and shows them all
 * through a MyExpandableListAdapter on the HomeTab list. Two static arrays, shared by every
 * instance, carry group expansion across refreshes. After each display, saveExpandedState records
 * which of five group kinds the adapter had. Before the next one, restoreExpandedState reads the
 * old list's expansion by position and stores it per kind, and the new groups are expanded from
 * that. An "eListVals" array in a saved Bundle overrides this, and a null result shows the error
 * dialog instead.
 */
package com.seltania.android.free.activities.utils;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.seltania.android.free.activities.HomeTab;
import com.seltania.android.free.activities.utils.comm.RestClient;

import java.util.ArrayList;
import java.util.List;

public class SelectedDataFetchTask extends AsyncTask {
  private HomeTab homeTab;
  private ExpandableListView listView;
  private MyExpandableListAdapter adapter;
  private ProgressBar progressBar;
  int firstVisiblePosition;
  /**
   * Expansion per group kind, in the order saveExpandedState checks them; defaults to true so
   * unknown kinds start expanded.
   */
  private static boolean[] expandedState = {true, true, true, true, true};
  /**
   * Which kinds the previous adapter had; absent kinds take no list position, which is how kinds
   * are mapped to positions.
   */
  private static boolean[] groupPresent = new boolean[5];
  long startTime;
  private Button button;
  private AlertDialog dialog;
  private Bundle savedState; 
  public String[][] results;

  public SelectedDataFetchTask(HomeTab tab, ExpandableListView v, ProgressBar progressBar,
      Button button, AlertDialog dialog) {
    homeTab = tab;
    listView = v;
    this.progressBar = progressBar;
    this.button = button;
    this.dialog = dialog;
    firstVisiblePosition = listView.getFirstVisiblePosition();
    this.savedState = null;
  }

  public SelectedDataFetchTask(HomeTab tab, ExpandableListView v, ProgressBar progressBar,
      Button button, AlertDialog dialog, Bundle savedState) {
    homeTab = tab;
    listView = v;
    this.progressBar = progressBar;
    this.button = button;
    this.dialog = dialog;
    firstVisiblePosition = listView.getFirstVisiblePosition();
    this.savedState = savedState;
  }
  
  /**
   * Walks the five kinds in order and advances position only for present ones. With groupPresent
   * [true, false, true, false, false], kind 0 reads position 0, kind 2 reads position 1, and the
   * rest are set to true.
   */
  private void restoreExpandedState() {
    int position = 0;
    if (groupPresent[0]) {
      expandedState[0] = listView.isGroupExpanded(position);
      position++;
    } else {
      expandedState[0] = true;
    }
    if (groupPresent[1]) {
      expandedState[1] = listView.isGroupExpanded(position);
      position++;
    } else {
      expandedState[1] = true;
    }
    if (groupPresent[2]) {
      expandedState[2] = listView.isGroupExpanded(position);
      position++;
    } else {
      expandedState[2] = true;
    }
    if (groupPresent[3]) {
      expandedState[3] = listView.isGroupExpanded(position);
      position++;
    } else {
      expandedState[3] = true;
    }
    if (groupPresent[4]) {
      expandedState[4] = listView.isGroupExpanded(position);
      position++;
    } else {
      expandedState[4] = true;
    }
  }
  
  /**
   * Records the new adapter's layout so the next refresh maps positions against it.
   */
  private void saveExpandedState(MyExpandableListAdapter adapter) {
    groupPresent[0] = adapter.hasCurrencyGroup();
    groupPresent[1] = adapter.hasMetalGroup();
    groupPresent[2] = adapter.hasOilGroup();
    groupPresent[3] = adapter.hasIndicesGroup();
    groupPresent[4] = adapter.hasExtraGroup();
  }
  
  protected void showResults(String[][] result) {
    results = result;
    if (result == null) {
      if (dialog != null && !dialog.isShowing()) {
        try {
          dialog.show();
        } catch (WindowManager.BadTokenException e) {
          e.printStackTrace();
        }
      }
      progressBar.setVisibility(View.GONE);
      button.setVisibility(View.VISIBLE);
    } else {
      // The adapter still on the list is the previous result; its expansion must be read before
      // setAdapter replaces it.
      MyExpandableListAdapter tmpAdapter = (MyExpandableListAdapter) listView.
          getExpandableListAdapter();
      if (tmpAdapter != null) {
        restoreExpandedState();
      }
      adapter = new MyExpandableListAdapter(homeTab, result);
      listView.setAdapter(adapter);
      listView.setSelection(firstVisiblePosition);
      
      if (savedState != null) {
        // Indexed by list position, not by kind, and applied as stored.
        boolean[] expandedArray = savedState.getBooleanArray("eListVals");
        if (expandedArray != null) {
          for (int i = 0; i < expandedArray.length; i++) {
            if (expandedArray[i]) {
              listView.expandGroup(i);
            } else {
              listView.collapseGroup(i);
            }
          }
        }
      } else {
        int count = listView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < count; i++) {
          // groupTypes maps position i to its kind; on the first load (no previous adapter) every
          // group is expanded.
          if (tmpAdapter == null || expandedState[MyExpandableListAdapter.groupTypes[i]]) {
            listView.expandGroup(i);
          }
        }
      }
      
      // Must follow the expansion steps, since it overwrites groupPresent with the new layout.
      saveExpandedState(adapter);
      progressBar.setVisibility(View.GONE);
      button.setVisibility(View.VISIBLE);

      Log.d("PERFORMANCE", "main " + String.valueOf(System.currentTimeMillis() - startTime));

      // Re-enabled only on success; the null branch leaves their enabled state unchanged.
      listView.setEnabled(true);
      button.setEnabled(true);

    }
  }

  public String[] fetchLines(String url) {

    String[] lines = null;
    String strResponse = "";

    RestClient restClient = RestClient.getInstance();
    // HomeTab serves as the Context; a null response gives null lines.
    strResponse = restClient.fetch(homeTab, url);
    if (strResponse != null)
      lines = strResponse.split("\\n");

    return lines;
  }

  /**
   * Lines from all URLs are flattened into one row list in URL order. Two URLs each returning
   * "USD,1.0\nEUR,0.9" give four rows. No URLs give an empty array, while a null response or any
   * exception makes the whole result null.
   */
  protected String[][] fetchAll(String... urls) {

    String[][] pricesData = null;

    List<String[]> rows = new ArrayList<String[]>();

    int length = urls != null ? urls.length : 0;

    try {
      for (int i = 0; i < length; i++) {

        String[] lines = fetchLines(urls[i]);

        for (int j = 0; j < lines.length; j++) {
          rows.add(lines[j].split(","));
        }
      }
      pricesData = rows.toArray(new String[][] {});
    } catch (Exception e) {
      e.printStackTrace();
      pricesData = null;
    }
    return pricesData;
  }
  
  @Override
  protected Object doInBackground(Object... params) {
    // The varargs array must itself be a String[] for this cast.
    return fetchAll((String[]) params);
  }
  
  @Override
  protected void onCancelled() {
    super.onCancelled();
  }

  @Override
  protected void onPostExecute(Object result) {
    showResults((String[][]) result);
  }

  @Override
  protected void onPreExecute() {
    // Start time for the elapsed milliseconds logged in showResults.
    startTime = System.currentTimeMillis();
    progressBar.setVisibility(View.VISIBLE);
    button.setVisibility(View.GONE);
    super.onPreExecute();

  }
}
