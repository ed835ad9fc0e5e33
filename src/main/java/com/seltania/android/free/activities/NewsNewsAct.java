/*
 * Shows one category of news in an expandable list, with a banner above it. The launching intent's
 * "Type" extra picks the header title, the feed URL and the banner spot number. onCreate then
 * loads the banner and starts a NewsDataFetchTask for that URL, unless there is no network, in
 * which case a dialog closes the activity. The refresh button reruns the fetch with the same URL.
 * Tapping a row either downloads a PDF on a worker thread and hands it to a viewer app, or opens a
 * web-view activity chosen by type, passing it the row tag and the spot number.
 */
package com.seltania.android.free.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.utils.AdBannerView;
import com.seltania.android.free.activities.utils.ApplicationResources;
import com.seltania.android.free.activities.utils.SeltaniaNewsExpAdapter;
import com.seltania.android.free.activities.utils.NewsDataFetchTask;
import com.seltania.android.free.activities.utils.config.BannerItem;
import com.seltania.android.free.activities.utils.config.BannerItem.BannerType;
import com.seltania.android.free.activities.utils.config.BannersData;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NewsNewsAct extends MenuActivity implements OnClickListener {

    /**
     * Replaced on every non-PDF row tap, so it only ever refers to the last web view launched.
     */
    Intent webIntent = null;
    RelativeLayout mainLayout;
    private String[] typeTitles;
    private String dataUrl = "";
    /**
     * Read from the "Type" extra: 0 is headlines, 2 commentaries and 3 press releases, and any
     * other value takes the headlines URL. It also indexes typeTitles.
     */
    int newsType = 0;
    private ExpandableListView newsList;
    /**
     * Not assigned in this class; onResume refreshes it only when something has set it.
     */
    public SeltaniaNewsExpAdapter newsAdapter;
    private Button refreshButton;
    /**
     * Holds a task only between creating and executing it; a new task is built for every fetch.
     */
    private NewsDataFetchTask fetchTask;
    private Intent launchIntent;
    private ProgressBar progressBar;
    private PublisherAdView  adView;
    AlertDialog alertDialog;
    private AdBannerView bannerView;
    private ImageButton backButton;
    /**
     * One list per group position 0 to 2, created in onCreate. Each child tap appends its child
     * position, so repeated taps add duplicates.
     */
    public ArrayList[] clickedRows = new ArrayList[3];
    /**
     * The last banner found by loadBanner; it stays null if the lookup returned nothing.
     */
    public BannerItem currentBanner = null;
    /**
     * Opens a store search for PDF readers through a market: URI. It is used by the fallback
     * dialog when no installed app can view the downloaded PDF.
     */
    final void openPdfReaderMarket()
    {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://search?q=pdf reader"));
        startActivity(marketIntent);
    }
    
    /**
     * Stays -1 until onCreate's switch sets 10, 12 or 14. It is also forwarded to the web view as
     * "SpotNumber".
     */
    int spotNumber = -1;
    
    /**
     * Looks up the banner using the spot number as a string key, e.g. 12 becomes "12". Nothing
     * happens when no banner is configured or when the layout had no ad container, because adView
     * is then null. A smartBanner type shows the ad view and hides the web banner; any other type
     * does the reverse.
     */
    private void loadBanner(int spotNumber)
    {
       BannersData bannersData = ConfigData.getInstance(this).getBannersData(this);
       BannerItem bannerItem = bannersData.getBanner(this, "" + spotNumber);
       if (bannerItem != null)
       {
           currentBanner = bannerItem;
           if (adView != null)
           {
               if (bannerItem.getType() == BannerType.smartBanner)
               {
                   bannerView.setVisibility(View.GONE);
                   adView.setVisibility(View.VISIBLE);
                   PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();
                   // The unit ID is set and the ad requested only while the view has no unit ID
                   // yet. This request uses AdSize.BANNER, replacing the SMART_BANNER size given
                   // in onCreate.
                   if (TextUtils.isEmpty(adView.getAdUnitId()))
                   {
                       
                       adView.setAdUnitId(bannerItem.getUrl());
                       adView.setAdSizes(AdSize.BANNER);
                       PublisherAdRequest request = adRequest.build();
                       adView.loadAd(request);
                   }
                  
               }
               else
               {
                   adView.setVisibility(View.GONE);
                   bannerView.setVisibility(View.VISIBLE);
                   // Banner URLs are relative, so the banners base URL is prepended. A null URL
                   // leaves the web banner visible but unloaded.
                   String uri = bannerItem.getUrl();
                   if (uri != null)
                   {
                       // Clears the view's load counter before each new URL is loaded.
                       bannerView.resetLoadCount();
                       bannerView.webView.loadUrl(bannersData.getBaseUrl() + uri);
                       Log.e("NewsNewsAct", "Banner URL is " + bannersData.getBaseUrl() + uri);
                   }
               }
           }
       }
       
    }

    /**
     * Runs the download on a new thread, since downloadPdf blocks on network and file I/O. A null
     * path means the download failed and downloadPdf has already shown an error, so nothing more
     * happens here.
     */
    private void downloadAndOpenPdf(final String pdfUrl) {


            new Thread(new Runnable() {


                // Called from the worker thread, so the dialog is built inside runOnUiThread.
                private void showFallbackDialog()
                {
                    runOnUiThread(new Runnable() {

                       // Keeps the shown dialog so both button handlers can dismiss it.
                       private AlertDialog dialog;

                    public void run() {
                        dialog = new AlertDialog.Builder(NewsNewsAct.this).
                                setIcon(R.drawable.icon)
                                .setTitle(R.string.unable_to_openpdf)
                                .setMessage(R.string.unable_to_openpdf_body)
                                .setCancelable(true)
                                .setPositiveButton(R.string.get_it_now, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface arg0, int arg1) {
                                        openPdfReaderMarket();
                                        if (dialog != null)
                                            dialog.dismiss();

                                    }

                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        if (dialog != null)
                                            dialog.dismiss();
                                    }
                                }).show();
                    }
                });
                }

            public void run() {

                String pdfpath  = downloadPdf(pdfUrl);
                if( pdfpath != null){
                    File file = new File(pdfpath);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Points a viewer intent at the local file with the PDF MIME type, so only
                    // PDF-capable apps are offered.
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException other)
                    {
                        // Reached when no installed app handles application/pdf; the dialog offers
                        // the store search instead.
                        showFallbackDialog();

                    }

                }
            }
        }).start();
    }

    /**
     * Copies the response body of a GET request to a fixed file name, so each download overwrites
     * the previous one. It returns the absolute path, or null after showing a connection-error
     * dialog. It must run off the UI thread.
     */
    private String downloadPdf(String fileURL) {

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {

            URL url = new URL(fileURL);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.connect();

            inputStream = c.getInputStream();

            String path = null;
            File file = null;
            File extStore = Environment.getExternalStorageDirectory();

            // If the file cannot be opened on external storage, it is written to the app's private
            // files directory instead.
            try
            {
                file = new File(extStore , "KcastGoldLive-PressRelease.pdf");
                path = file.getAbsolutePath();
                outputStream = new FileOutputStream(file);
            }
            catch (IOException e)
            {
                file = new File(getFilesDir(), "KcastGoldLive-PressRelease.pdf");
                path = file.getAbsolutePath();
                outputStream = new FileOutputStream(file);
            }

            // Copies in 128-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[128];
            int len = 0;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.close();
            inputStream.close();

            return path;
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
				public void run() {
					alertDialog= new AlertDialog.Builder(NewsNewsAct.this).
							setIcon(R.drawable.icon)
							.setTitle(R.string.connection_error)
							.setMessage(R.string.download_failed_message)
							.setCancelable(true)
							.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									if(alertDialog !=null)
										alertDialog.dismiss();
								}
							}).show();
				}
			});
        }  finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only reached after an exception, so a null result always means failure.
        return null;
    }

    /**
     * Only the refresh button is handled. It shows the progress bar, hides the button and starts a
     * fresh fetch of the same dataUrl.
     */
    public void onClick(View v)
    {
        //  Handle click event for refresh button
        if(v.getId() == R.id.refreshButton)
        {
            progressBar.setVisibility(View.VISIBLE);
            // The button is hidden while the fetch runs and the progress bar shows instead.
            refreshButton.setVisibility(View.INVISIBLE);
            // A new task is created per refresh because an AsyncTask instance can be executed only
            // once.
            fetchTask = new NewsDataFetchTask(this,newsList,refreshButton,progressBar,newsType);
            fetchTask.execute(dataUrl);
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_exp_tab_main);
        newsList = (ExpandableListView) findViewById(R.id.expandListView);
        refreshButton = (Button) findViewById(R.id.refreshButton);
        bannerView = (AdBannerView) findViewById(R.id.webView);
        // The ad container is optional in the layout. Without it adView stays null and loadBanner
        // does nothing.
        if (findViewById(R.id.adView) != null) {
            adView = new PublisherAdView(NewsNewsAct.this);
            adView.setAdSizes(AdSize.SMART_BANNER);
            ((ViewGroup) findViewById(R.id.adView)).addView(adView);
        }
        mainLayout = (RelativeLayout)findViewById(R.id.headlineNews_layout);
        typeTitles = getResources().getStringArray(R.array.seltania_news_types);
        refreshButton.setVisibility(View.INVISIBLE);

        // Exactly three lists, one per expected group; onChildClick indexes them by groupPosition.
        clickedRows[0] = new ArrayList<Integer>();
        clickedRows[1] = new ArrayList<Integer>();
        clickedRows[2] = new ArrayList<Integer>();

        launchIntent = getIntent();
        // The default is -1 when the extra is missing.
        newsType = launchIntent.getIntExtra("Type", -1);
        // Setting selected news type in Header text
        TextView titleText = (TextView)findViewById(R.id.newsType);
        titleText.setText(typeTitles[newsType]);
        // assigning listener for refresh button click
        refreshButton.setOnClickListener(this);
        progressBar = (ProgressBar)findViewById(R.id.refreshProgressBar);
        progressBar.setVisibility(View.INVISIBLE);
        newsList.setDrawingCacheEnabled(false);
        newsList.setGroupIndicator(null);
        // Base URL shared by all news types; each type appends its own path and query.
        String url = ConfigData.getInstance(this).getMiscData(this).getBaseUrl();
        backButton = (ImageButton) findViewById(R.id.backButton);

        backButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {

                Log.e("NNA", "isAlert false");

                // When lastSelection is 5, Back goes to HomeAct and closes this screen instead of
                // popping the back stack.
                if (Constants.lastSelection == 5)
                {
                    Log.e("NNA", "isAlert true");
                    Intent intent = new Intent (getApplicationContext(), HomeAct.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    onBackPressed();
                }
            }
        });

// Set Data URL based on selected News Type
        try{
            // For example, type 2 sets spot 12 and the commentary path before loading the banner.
            // Type 1 and unknown types use the headlines URL with spot 10 but load no banner.
            switch (newsType) {
                case 0:
                    spotNumber = 10;
                    //  Headlines
                    dataUrl =  url + getString(R.string.headlines_post_url) + "apikey=YOUR_API_KEY";
                    loadBanner(spotNumber);
                    break;
                case 2:
                    spotNumber = 12;
                    //  Commentaries
                    dataUrl = url + getString(R.string.commentary_post_url) + "apikey=YOUR_API_KEY";
                    loadBanner(spotNumber);
                    break;
                case 3:
                    spotNumber = 14;
                    //  Press Releases
                    dataUrl = url + getString(R.string.press_releases_post_url) + "apikey=YOUR_API_KEY";
                    loadBanner(spotNumber);
                    break;
                default:
                    spotNumber = 10;
                    //  Headlines
                    dataUrl =  url + getString(R.string.headlines_post_url) + "apikey=YOUR_API_KEY";
                    Log.e("NNA", "getDataUrl is " + dataUrl);
                    break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

// Check for Internet connectivity and give alert in case of not connected.

        if(!ApplicationResources.isNetworkConnected(this))
        {
            //  Custom Alert Dialog for No Network available
            AlertDialog dialog = new AlertDialog.Builder(this).
                    setIcon(R.drawable.icon)
                    .setTitle(R.string.connection_error)
                    .setMessage(R.string.no_connection_found)
                    .setCancelable(true)
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    }).show();
        }
        else{
//  Execute AsyncTask for fetching data from news source
            fetchTask = new NewsDataFetchTask(this,newsList,refreshButton,progressBar,newsType);
            fetchTask.execute(dataUrl);
        }
        // Only the reference is dropped; the task already started keeps running.
        fetchTask = null;
        newsList.setOnChildClickListener(new OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // A row without a link has no tag and opens nothing.
                if (v.getTag() == null)
                    return true;
                clickedRows[groupPosition].add(childPosition);
                // The row tag starts with the item URL, followed by other fields separated by ",,"
                String newsUrl = v.getTag().toString();
                if (newsUrl.trim().split(",,")[0].contains(".pdf?") || newsUrl.trim().split(",,")[0].endsWith(".pdf")) {
                    downloadAndOpenPdf(newsUrl.split(",,")[0]);
                } else {
                    // The generic WebViewAct is kept for types other than 0, 2 and 3; those three
                    // get their own subclass.
                    webIntent = new Intent(NewsNewsAct.this, WebViewAct.class);

                    if (newsType == 0) {
                        //  Headlines
                        webIntent = new Intent(NewsNewsAct.this, NewsHeadlineWebView.class);
                    } else if (newsType == 2) {
                        //  Commentaries
                        webIntent = new Intent(NewsNewsAct.this, CommentariesWebView.class);
                    } else if (newsType == 3) {
                        //  Press Releases
                        webIntent = new Intent(NewsNewsAct.this, PressReleasesWebView.class);
                    }

                    // The web view is left out of history and recents, so it is not kept once the
                    // user leaves it.
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // The whole tag, including the fields after the URL, is passed on; only the
                    // PDF branch splits it.
                    webIntent.putExtra("News_URL", newsUrl);
                    webIntent.putExtra("SpotNumber", spotNumber);
                    startActivity(webIntent);
                }
                return true;
            }
        });
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    protected void onResume()
    {
        // Redraws rows, e.g. to reflect taps recorded in clickedRows while another activity was in
        // front.
        if(newsAdapter != null)
            newsAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
