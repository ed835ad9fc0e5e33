/*
 * Reuses WebViewAct unchanged under its own activity class.
 */
package com.seltania.android.free.activities;

public class SeltaniaNewsWebView extends WebViewAct {
}
