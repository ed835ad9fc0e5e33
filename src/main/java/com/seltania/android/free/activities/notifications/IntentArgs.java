package com.seltania.android.free.activities.notifications;

/**
 * Home screen section (group) and item (index) that a chart intent opens, e.g. group 1, index 101
 * for copper.
 */
public class IntentArgs {

    private final int group;
    private final int index;

    /**
     * Both values are stored as given, unchecked, and never change afterwards.
     */
    public IntentArgs(int group, int index) {
        this.group = group;
        this.index = index;
    }

    public int getGroup() {
        return group;
    }

    public int getIndex() {
        return index;
    }
}
