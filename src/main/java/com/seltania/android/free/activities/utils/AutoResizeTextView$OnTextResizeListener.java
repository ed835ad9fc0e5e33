package com.seltania.android.free.activities.utils;

import android.widget.TextView;

/**
 * Called after each resize with the size before and after it, in pixels.
 */
public interface AutoResizeTextView$OnTextResizeListener
{
    void onTextResize(TextView textView, float oldSize, float newSize);
}
