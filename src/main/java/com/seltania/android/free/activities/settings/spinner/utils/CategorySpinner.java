/*
 * Spinner for categories, loaded from a string-array resource with position 0 always selected, not
 * a stored config value.
 */
package com.seltania.android.free.activities.settings.spinner.utils;

import android.widget.Spinner;

public class CategorySpinner extends AbstractSpinner {
    public CategorySpinner(Spinner spinner, SpinnerController.OnItemSelectedListener listener) {
        super(spinner, listener);
    }

    public void loadCategories(int resourceId) {
        setResourceItems(resourceId, 0);
    }
}
