/*
 * Keeps one-time launch state in the firstTime preferences file when the process starts. On first
 * launch the isFirstTime flag is cleared; on later launches NotificationViewService starts unless
 * userClicked is set, and UpdateNotificationConfig settings load once if not yet loaded.
 */
package com.seltania.android.free.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.seltania.android.free.activities.notifications.NotificationViewService;
import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;

public class SeltaniaApplication extends Application {
    private Handler handler = new Handler();
    boolean isFirstTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // The default true makes the first launch read true; the write below makes every later
        // launch read false, so the service never starts on the first launch.
        isFirstTime = getSharedPreferences("firstTime", Context.MODE_PRIVATE).getBoolean("isFirstTime",true);
        if(isFirstTime){
            getSharedPreferences("firstTime", Context.MODE_PRIVATE).edit().putBoolean("isFirstTime", false).apply();
        }

        boolean userClicked = getSharedPreferences("firstTime", Context.MODE_PRIVATE).getBoolean("userClicked",false);
        if(!isFirstTime && !userClicked){
            startNotificationService();
        }

        if(!UpdateNotificationConfig.getInstance().isLoaded()){
            UpdateNotificationConfig.getInstance().loadSettings(this);
        }
    }

    void startNotificationService(){
        // The icon type is set on the shared config before the service starts with force_restart
        // true and force_animation false.
        UpdateNotificationConfig.getInstance().setIconType(2);
        Intent notificationService = new Intent(this, NotificationViewService.class);
        notificationService.putExtra("force_restart", true);
        notificationService.putExtra("force_animation", false);
        startService(notificationService);
    }

    private Runnable delayedCheck = new Runnable() {
        public void run() {
            if(isFirstTime){
                getSharedPreferences("firstTime", Context.MODE_PRIVATE).edit().putBoolean("isFirstTime", false).apply();
                boolean userClicked = getSharedPreferences("firstTime", Context.MODE_PRIVATE).getBoolean("userClicked",false);
                if(!userClicked){
                    startNotificationService();
                }
            }
        }
    };

}
