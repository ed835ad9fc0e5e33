/*
 * Activity whose runCustomCreate only passes the saved-state bundle on to the given
 * CustomActivity's onCreateCustom.
 */
package com.seltania.android.free.activities.socialmedia;

import android.app.Activity;
import android.os.Bundle;

public class CustomActivityLogic extends Activity {
    public void runCustomCreate(CustomActivity customActivity, Bundle savedInstanceState) {
        customActivity.onCreateCustom(savedInstanceState);
    }
}
