/*
 * Shows the message from the config's notification data in a title-less popup. The OK button and
 * the first Back press both go through dismiss. dismiss resets the config's popup-shown flag to
 * false and closes the activity.
 */
package com.seltania.android.free.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.config.ConfigData;

public class NotificationActivity extends Activity
{
    /**
     * Resets the popup-shown flag before finishing, so the flag is false whichever way the popup
     * closes.
     */
    final void dismiss()
    {
        ConfigData.getInstance(this).setPopupShown(false);
        finish();
    }

    
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification);
        TextView title = (TextView)findViewById(R.id.messageText);
        title.setText(ConfigData.getInstance(this).getNotificationData().getMessage());
        
        Button dismiss = (Button) findViewById(R.id.okbutton2);
        dismiss.setOnClickListener(new OnClickListener()
        {
            
            public void onClick(View v)
            {
                dismiss();    
            }
        });
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Only the first Back event is handled, not auto-repeats. Returning true stops the default
        // Back handling, so dismiss is the only exit path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
        {
           dismiss();
           return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
