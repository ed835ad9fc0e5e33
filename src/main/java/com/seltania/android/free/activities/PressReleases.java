/*
 * A NewsNewsAct subclass with no members; it inherits the same screen, with its news type read
 * from the launch intent.
 */
package com.seltania.android.free.activities;

public class PressReleases extends NewsNewsAct
{

}
