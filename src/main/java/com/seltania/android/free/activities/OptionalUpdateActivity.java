/*
 * Offers an optional app update in a title-less popup. Update now opens the update URL from the
 * config's update data. Remind later stores the current time as the last check time and saves it;
 * Back behaves the same way. Both paths reset the config's popup-shown flag to false and finish.
 */
package com.seltania.android.free.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.config.ConfigData;

public class OptionalUpdateActivity extends Activity
{
    private void openUrl(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    
    
    /**
     * The stored timestamp is saved through the config before the flag is cleared, so the last
     * check time persists past this activity.
     */
    final void remindLater()
    {
        ConfigData.getInstance(this).getUpdateData().setLastChecked(System.currentTimeMillis());
        ConfigData.getInstance(this).saveUpdateData(this);
        ConfigData.getInstance(this).setPopupShown(false);
        finish();
    }
    
    
    
    /**
     * The URL is opened before finishing. No check time is saved here, unlike remindLater.
     */
    final void updateNow()
    {
        openUrl(ConfigData.getInstance(this).getUpdateData().getUpdateUrl());
        ConfigData.getInstance(this).setPopupShown(false);
        finish();
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_optional_update);
        TextView title = (TextView)findViewById(R.id.messageText);
        title.setText(R.string.optional_update_message);
        Button updateNowButton = (Button) findViewById(R.id.updatenow);
        updateNowButton.setOnClickListener(new OnClickListener()
        {
            
            
            public void onClick(View v)
            {
               updateNow();
                
            }
        });
        
        Button remindLaterButton = (Button) findViewById(R.id.remindlater);
        remindLaterButton.setOnClickListener(new OnClickListener()
        {
            
            public void onClick(View v)
            {
               remindLater();    
            }
        });
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // A first Back press counts as remind later, and the default Back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
        {
           remindLater();
           return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
