package com.seltania.android.free.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.seltania.android.free.activities.alerts.Constants;

public class NewsHeadlineWebView extends WebViewAct {
    
    /**
     * True for large and extra-large screens, since size buckets are ordered values under the
     * mask.
     */
    public static boolean isLargeScreen2(Context context) {
		return (context.getResources().getConfiguration().screenLayout & 
			    Configuration.SCREENLAYOUT_SIZE_MASK) 
			    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

   
    @Override
    protected void onDestroy() {
        // WebView cleanup is only done on large screens, after detaching it from its container.
        if (isLargeScreen2(this)) {
        	if (webView != null) {
        		if (webContainer != null){
                    webContainer.removeAllViews();

            	 
                   
        				try {
        					webView.clearCache(true);
        					webView.clearView();        					
        					webView.pauseTimers();
        					webView = null;
        				} catch (Exception e) {
        					e.printStackTrace();
        				}

        		
        	}
            }
        }
        super.onDestroy();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
    	// On large screens a repeated back press, one held down, goes to the home screen and turns
    	// off Constants.notifyEnabled.
    	if (isLargeScreen2(this) && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 1) {
			Constants.notifyEnabled = false;
			Intent home = new Intent(Intent.ACTION_MAIN);
		    home.addCategory(Intent.CATEGORY_HOME);
		    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(home);
			return true;
		}else{
			// This intent is built but never started; back just finishes the activity, and every
			// key is passed on.
			Intent intent = new Intent(NewsHeadlineWebView.this, HomeAct.class);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("NeedNews", true);

			if (keyCode == KeyEvent.KEYCODE_BACK)
				finish();

			boolean toReturn = super.onKeyDown(keyCode, event);

			return toReturn;
		}
	
    	
	}

    @Override
    protected void onPause() {
        super.onPause();
        try{
        if (this.webView != null) {
            this.webView.pauseTimers();
        }
        }catch (Exception e) {
			e.printStackTrace();
		}
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onResume() {
        // Settings are applied before super.onResume and assume webView is non-null at this point.
        final WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        this.webView.setInitialScale(70);
        super.onResume();
       
        if (isLargeScreen2(this)){
        	// On large screens the page closes on resume once notifications were turned off by the
        	// repeated back press.
        	if (!Constants.notifyEnabled) {
        		finish();
        	}
        }
        	
        
        try{
        if (this.webView != null) {
            // Timers are global to all WebViews, so they are resumed here to undo the pause in
            // onPause.
            this.webView.resumeTimers();
        }
        }catch (Exception e) {
			e.printStackTrace();
		}
    }
}
