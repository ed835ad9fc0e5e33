/*
 * Builds the rating dialog from the ratings_layout view. On OK it stores the rating, dismisses,
 * and sends the user either to the app's market listing or to FeedbackTabAct, depending on the
 * value. With a positive stored rating the dialog shows only a cancel button. Otherwise it offers
 * OK and cancel. onSaveInstanceState writes the bar value into the bundle, and onCreateDialog
 * reads it back, so an unsubmitted rating survives re-creation.
 */
package com.seltania.android.free.activities.socialmedia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.FeedbackTabAct;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.utils.NetworkUtil;

/**
 * Rating dialog. The rating is kept in the shared Constants.lastRating, so it survives
 * re-creation of the dialog.
 */
public class MediaDialogFragment extends DialogFragment {
    private RatingBar ratingBar;
    /**
     * Set in onCreateDialog. submitRating and openMarketListing rely on it, so they only work
     * after the dialog has been created.
     */
    Context appContext;
    LinearLayout ratingContainer;

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    public void submitRating(View view) {
        // Stored before the bar is hidden and removed, so the value outlives the views.
        Constants.lastRating = ratingBar.getRating();

        try {
            ratingBar.setVisibility(View.GONE);
            ratingContainer.removeView(ratingBar);
            ratingContainer.setVisibility(View.GONE);

            this.dismiss();
            // A rating of 4 or more, or a stored value below 0, opens the market listing. For
            // example, 4.0 goes to the market, while 3.5 opens FeedbackTabAct.
            if (Constants.lastRating >= 4 || Constants.lastRating < 0)//open Android Market;
                openMarketListing();
            else
                startActivity(new Intent(appContext, FeedbackTabAct.class));

        } catch (Exception e) {
            e.printStackTrace();
            this.dismiss();
        }
    }

    private void openMarketListing() {
        Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        googlePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            appContext.startActivity(googlePlayIntent);
            // The host activity is closed once the market listing has opened.
            getActivity().finish();
        } catch (ActivityNotFoundException anfe) {
            // Reached when no app can handle the market URI.
            NetworkUtil.buildErrorDialog(appContext);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        String positiveButtonText;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.ratings_layout, null);
        ratingBar = (RatingBar) view.findViewById(R.id.ratings_bar);
        ratingContainer = (LinearLayout) view.findViewById(R.id.rating_container);

        // Any non-negative stored rating hides the bar.
        if (Constants.lastRating >= 0) {
            if (ratingBar != null)
                ratingBar.setVisibility(View.GONE);
        }
        // A positive stored rating gives a view-only dialog with just a cancel button.
        if (Constants.lastRating > 0) {
            ratingBar.setRating(Constants.lastRating);
            builder.setView(view);
            builder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else {
            // Restores the bar value written by onSaveInstanceState.
            if (savedInstanceState != null && savedInstanceState.containsKey("KEY_SAVE_RATING_BAR_VALUE")) {
                ratingBar.setRating(savedInstanceState.getFloat("KEY_SAVE_RATING_BAR_VALUE"));
            }
            positiveButtonText = getString(R.string.ratings_ok);
            builder.setView(view);
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    submitRating(view);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bar's own value is saved when positive, otherwise the stored rating. For example,
        // bar 0 and lastRating 3 saves 3.
        outState.putFloat("KEY_SAVE_RATING_BAR_VALUE", ratingBar.getRating() > 0 ? ratingBar.getRating() : Constants.lastRating);
        super.onSaveInstanceState(outState);
    }
}
