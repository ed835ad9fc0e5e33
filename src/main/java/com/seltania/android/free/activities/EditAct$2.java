package com.seltania.android.free.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

class EditAct$2 implements TabHost.OnTabChangeListener {
    final EditAct activity;

    EditAct$2(EditAct act) {
        activity = act;
    }

    public void onTabChanged(String tabString) {
        // Only the mining stocks tab shows the add button; it opens the add screen with request
        // code 786.
        if (tabString.equals("mining_stocks")) {
            activity.addButton.setVisibility(0);
            activity.addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    activity.startActivityForResult(new Intent(activity, AddMiningStocksAct.class), 786);
                }
            });
        } else {
            // Value 4 is INVISIBLE, so the button keeps its layout space on the other tabs.
            activity.addButton.setVisibility(4);
        }
    }
}
