/*
 * Static helpers used across screens. They give two fixed text sizes and build a short slide-up
 * animation. They also check whether any network is connected and hold a table of drawable
 * resource ids.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.seltania.android.free.R;

public class ApplicationResources {
	
	public static float getSmallSize(){
		return 27f;
	}
	
	public static float getLargeSize(){
		return 60f;
	}
	
	public static Animation createSlideInAnimation(Activity activity){
		Animation slideIn;
		
		// The view starts 240 px below its place and moves up to it over 300 ms at a constant
		// speed; with fillAfter false it is not held at the end frame.
		slideIn = new TranslateAnimation(0,0,240,0);
    	slideIn.setDuration(300);
    	slideIn.setRepeatMode(Animation.RESTART);
    	slideIn.setFillEnabled(true);
    	slideIn.setFillAfter(false);
    	slideIn.setInterpolator(AnimationUtils.loadInterpolator(activity,android.R.anim.linear_interpolator));
    	
    	return slideIn;
	}
	
	/**
	 * Returns true if at least one network reports CONNECTED and false if none do, including when
	 * the array is empty; the loop scans every entry without stopping early.
	 */
	public static boolean isNetworkConnected(Context context){
		NetworkInfo []netInfo;
		boolean isOnline = false;
		
		ConnectivityManager cMgr =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		netInfo = cMgr.getAllNetworkInfo();
		
		for(int i=0;i<netInfo.length;i++){
			if(netInfo[i].getState()== NetworkInfo.State.CONNECTED)
				isOnline = true;
		}
		
		return isOnline;
	}
	
	public static int[] drawableIds = new int[]{
		 R.drawable.black_alt,R.drawable.blue_alt,R.drawable.green_alt,R.drawable.orange_alt_2,R.drawable.purple_alt,R.drawable.red_alt,
		 R.drawable.yellow_alt,R.drawable.orange_alt,R.drawable.green_dark,R.drawable.yellow_dark,R.drawable.black_dark,R.drawable.green_light_dark,
		 R.drawable.purple_dark,R.drawable.blue_dark,R.drawable.red_dark
	};
}
