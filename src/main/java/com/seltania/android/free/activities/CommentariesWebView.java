/*
 * Reuses WebViewAct's behavior unchanged under a separate activity class.
 */
package com.seltania.android.free.activities;

public class CommentariesWebView extends WebViewAct {
}
