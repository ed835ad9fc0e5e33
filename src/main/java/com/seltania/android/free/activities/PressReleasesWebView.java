/*
 * An empty WebViewAct subclass; NewsNewsAct opens it for non-PDF rows when the news type is 3.
 */
package com.seltania.android.free.activities;

public class PressReleasesWebView extends WebViewAct {
}
