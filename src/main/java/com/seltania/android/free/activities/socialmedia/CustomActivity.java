/*
 * Callback through which an activity runs its own creation step with the saved-state bundle.
 */
package com.seltania.android.free.activities.socialmedia;

import android.os.Bundle;

public interface CustomActivity {
    void onCreateCustom(Bundle savedInstanceState);
}
