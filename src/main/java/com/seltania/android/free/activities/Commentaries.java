/*
 * Reuses NewsNewsAct's behavior unchanged under a separate activity class.
 */
package com.seltania.android.free.activities;

public class Commentaries extends NewsNewsAct {
}
