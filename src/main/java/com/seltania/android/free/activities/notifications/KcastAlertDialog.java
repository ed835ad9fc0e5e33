/*
 * Shows a full-screen translucent dialog with no title bar whose body is one view inflated from a
 * layout in the constructor. Every setter finds a child of that view by id and changes its text,
 * click listener, image or visibility; the two listener-only methods go through the matching
 * button setter with null text.
 */
package com.seltania.android.free.activities.notifications;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltania.android.free.activities.R;

public class KcastAlertDialog extends Dialog {

    /**
     * Set once in the constructor and kept so the setters can reach the layout's child views.
     */
    View contentView;

    public KcastAlertDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.kcast_alert_dialog, null);

        setContentView(contentView);
    }

    public void showIcon(int iconId) {
        // The small icon is hidden so only the big one shows the given drawable resource.
        contentView.findViewById(R.id.dialog_icon_small).setVisibility(View.GONE);
        contentView.findViewById(R.id.dialog_icon_big).setVisibility(View.VISIBLE);
        ((ImageView)contentView.findViewById(R.id.dialog_icon_big)).setImageResource(iconId);
    }

    public void setPrimaryButtonListener(View.OnClickListener listener) {
        // Null text routes through setPrimaryButton so only the listener changes.
        setPrimaryButton(null, listener);
    }

    public void setTitle(String title) {
        TextView textView = (TextView) contentView.findViewById(R.id.dialog_title);
        textView.setText(title);
    }

    public void setPrimaryButton(String text, View.OnClickListener listener) {
        TextView button = (TextView) contentView.findViewById(R.id.dialog_button_done);
        button.setOnClickListener(listener);

        if (text != null) { // leave as what was previously set
            button.setText(text);
        }
    }

    /**
     * Acts on the small icon only and takes View.VISIBLE, INVISIBLE or GONE; calling it after
     * showIcon leaves the big icon visible as well.
     */
    public void setIconVisibility(int visibility) {
        contentView.findViewById(R.id.dialog_icon_small).setVisibility(visibility);
    }

    @SuppressWarnings("unused")
    public void setSecondaryButtonListener(View.OnClickListener listener) {
        setSecondaryButton(null, listener);
    }

    public void setMessage(String message) {
        TextView textView = (TextView) contentView.findViewById(R.id.dialog_message);
        textView.setText(message);
        // The message view is made visible on every call, so one hidden earlier shows again once
        // text is set.
        contentView.findViewById(R.id.dialog_message).setVisibility(View.VISIBLE);
    }

    public void setSecondaryButton(String text, View.OnClickListener listener) {
        TextView button = (TextView) contentView.findViewById(R.id.dialog_button_cancel);
        // The listener is replaced even when text is null; passing a null listener leaves the
        // button with no click handler.
        button.setOnClickListener(listener);

        if (text != null) { // leave as what was previously set
            button.setText(text);
        }
    }
}
