package com.seltania.android.free.activities;

import android.content.Intent;
import android.view.View;

class EditAct$1 implements View.OnClickListener {
    final EditAct activity;

    EditAct$1(EditAct act) {
        activity = act;
    }

    public void onClick(View view) {
        // When the flag is set, the home screen is started before this screen finishes, so the
        // user lands there instead of the previous screen.
        if (activity.returnToHome) {
            activity.startActivity(new Intent(activity, HomeAct.class));
        }
        activity.finish();
    }
}
