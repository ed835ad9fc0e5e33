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

/**
 * Asks for a required update. There is no way past it: the popup stays until the app is updated,
 * and Back leaves the app instead of going into it.
 */
public class MandatoryUpdateActivity extends Activity
{
    private void openUrl(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Opens the update URL in whatever app handles it; the popup stays open behind it, so coming
     * back without updating shows it again.
     */
    final void updateNow()
    {
        openUrl(ConfigData.getInstance(this).getUpdateData().getUpdateUrl());
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mandatory_update);
        TextView title = (TextView)findViewById(R.id.messageText);
        title.setText(R.string.mandatory_update_message);
        Button updateNowButton = (Button) findViewById(R.id.updatenow);
        updateNowButton.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
               updateNow();
            }
        });
    }

    /**
     * Only Back is taken over; other keys keep the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back sends the whole task behind other apps rather than closing the popup over the
        // screen that started it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
           // true moves the task even though this activity is not at its root.
           moveTaskToBack(true);
           return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
