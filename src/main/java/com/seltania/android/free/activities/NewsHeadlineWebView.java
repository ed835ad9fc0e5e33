/*
 * Shows news headlines in the inherited WebViewAct web view and adds large-screen behaviour around
 * it. On a large screen, holding back clears Constants.notifyEnabled and goes to the home screen.
 * The next onResume sees the cleared flag and finishes the activity. WebView timers are paused in
 * onPause and resumed in onResume.
 */
package com.seltania.android.free.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.utils.NetworkUtil;

public class NewsHeadlineWebView extends WebViewAct {

    @Override
    protected void onDestroy() {
        // On large screens, the web view is detached from its container and its cache is cleared
        // before the base class is torn down. The field is then nulled.
        if (NetworkUtil.isLargeScreen(this)) {
        	if (webView != null) {
        		if (webContainer != null){
                    webContainer.removeAllViews();

            	 
                   
        				try {
        					webView.clearCache(true);
        					webView.clearView();        					
        					// pauseTimers affects every WebView in the process, not only this one.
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
	
    	// A repeat count of one or more means back is being held down, not just pressed.
    	if (NetworkUtil.isLargeScreen(this) && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 1) {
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

			return super.onKeyDown(keyCode, event);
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
        // Settings are applied before super.onResume, and the initial scale of 70 means 70
        // percent.
        final WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        this.webView.setInitialScale(70);
        super.onResume();
       
        if (NetworkUtil.isLargeScreen(this)){
        	if (!Constants.notifyEnabled) {
        		finish();
        	}
        }
        	
        
        try{
        if (this.webView != null) {
            this.webView.resumeTimers();
        }
        }catch (Exception e) {
			e.printStackTrace();
		}
    }
}
