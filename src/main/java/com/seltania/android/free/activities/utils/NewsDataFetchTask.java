/*
 * Runs one news download off the UI thread with RestClient, then builds the news list on the UI
 * thread. onPreExecute shows the progress bar in place of the refresh button. doInBackground
 * fetches the text, and showNews turns it into a SeltaniaNewsExpAdapter with three category
 * groups, all expanded, and puts the button back. A failed fetch shows a no-connection dialog
 * instead, and the scroll position taken at construction is restored either way.
 */
package com.seltania.android.free.activities.utils;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.NewsNewsAct;
import com.seltania.android.free.activities.utils.comm.RestClient;

import java.util.ArrayList;
import java.util.List;

public class NewsDataFetchTask extends AsyncTask {
  private NewsNewsAct activity;
  private ExpandableListView listView;
  private SeltaniaNewsExpAdapter adapter;
  private Button button;
  private ProgressBar progressBar;
  /**
   * Chooses which line suffixes fill the groups: 0 or 3 use the metal labels, 2 uses the other
   * three labels, and any other value leaves every group empty.
   */
  private int newsType = 0;
  private String[][] firstGroup;
  private String[][] secondGroup;
  private String[][] thirdGroup;
  /**
   * Captured before the fetch, so the list can return to the same spot after its adapter is
   * replaced.
   */
  private int firstVisiblePosition;
  

  public NewsDataFetchTask(NewsNewsAct a, ExpandableListView v, Button button,
      ProgressBar progressBar, int newsType) {
    activity = a;
    listView = v;
    this.button = button;
    this.progressBar = progressBar;
    this.newsType = newsType;
    this.firstVisiblePosition = listView.getFirstVisiblePosition();
  }
  
  /**
   * Each line goes to a group by its trailing label and is split on "||" into fields, so
   * "Title||Link||Gold" becomes ["Title", "Link", "Gold"] in the first group. Lines with no
   * matching label are dropped, and file order is kept within each group.
   */
  private String[][][] splitByCategory(String[] lines) {
    int size = lines.length;
    List<String[]> firstRows = new ArrayList<String[]>();
    List<String[]> secondRows = new ArrayList<String[]>();
    List<String[]> thirdRows = new ArrayList<String[]>();
    for (int i = 0; i < size; i++) {
      if (newsType == 0 || newsType == 3) {
        if (lines[i].endsWith("Gold")) {
          firstRows.add(lines[i].split("\\|\\|"));
        } else if (lines[i].endsWith("Silver")) {
          secondRows.add(lines[i].split("\\|\\|"));
        } else if (lines[i].endsWith("Base Metals")) {
          thirdRows.add(lines[i].split("\\|\\|"));
        }
      } else if (newsType == 2) {
        if (lines[i].endsWith("Seltania")) {
          firstRows.add(lines[i].split("\\|\\|"));
        } else if (lines[i].endsWith("Corner")) {
          secondRows.add(lines[i].split("\\|\\|"));
        } else if (lines[i].endsWith("Exclusive")) {
          thirdRows.add(lines[i].split("\\|\\|"));
        }
      }
    }

    firstGroup = firstRows.toArray(new String[][] {});
    secondGroup = secondRows.toArray(new String[][] {});
    thirdGroup = thirdRows.toArray(new String[][] {});

    return new String[][][] { firstGroup, secondGroup, thirdGroup };
  }
  
  /**
   * Only urls[0] is fetched; the response is split on "\n", and an empty response yields one empty
   * line that matches no group.
   */
  protected String[] fetchNews(String... urls) {

    String[] lines = null;
    String strResponse = "";
    try {
      RestClient restClient = RestClient.getInstance();
      strResponse = restClient.fetch(activity, urls[0]);
      lines = strResponse.split("\n");
    } catch (Exception e) {
      // a failed fetch leaves the result null
    }

    return lines;
  }
  
  protected void showNews(String[] result) {
    if (result == null) {
      try {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).
            setIcon(R.drawable.ic_dialog_alert).
            setTitle(R.string.downloading_dialog_title).
            setMessage(R.string.no_internet_connection_error).
            setCancelable(true).
            setNeutralButton(android.R.string.ok, null).
            create();
        alertDialog.show();
      } catch (WindowManager.BadTokenException e) {
        e.printStackTrace();
      }
    } else {
      adapter = new SeltaniaNewsExpAdapter(activity, 
          splitByCategory(result), newsType);
      // The activity keeps a reference to the new adapter so it can reach the current news data.
      activity.newsAdapter =  adapter;
      listView.setAdapter(adapter);
      int count = adapter.getGroupCount();
      for (int i = 0; i < count; i++) {
        listView.expandGroup(i);
      }
    }
    
    // Runs on both success and failure, so the button always returns after a fetch.
    listView.setSelection(firstVisiblePosition);
    progressBar.setVisibility(View.INVISIBLE);
    button.setVisibility(View.VISIBLE);
  }
  
  @Override
  protected Object doInBackground(Object... params) {
    // The first execute argument must be the URL string.
    return fetchNews((String) params[0]);
  }

  @Override
  protected void onPostExecute(Object result) {
    showNews((String[]) result);
  }
  
  @Override
  protected void onPreExecute() {
    progressBar.setVisibility(View.VISIBLE);
    button.setVisibility(View.INVISIBLE);
    super.onPreExecute();
  }
}
