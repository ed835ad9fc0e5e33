/*
 * Checks AutoResizeTextView's fitting: a long text passed through autoResize(100, 40) must shrink
 * below the 30 px set size, new text must start again at 30 px, and autoResize(100, 2) must end
 * the text with an ellipsis rather than throw.
 */
package com.seltania.android.free.activities.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric measure text with real fonts, which the size checks rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {
    private static final String LONG = "Gold Silver Platinum Palladium Rhodium Copper Nickel Aluminium Zinc Lead";

    @Test
    public void newTextStartsAgainFromTheSetSizeAndATooLowViewDoesNotThrow() {
        AutoResizeTextView view = new AutoResizeTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        view.setText(LONG);
        view.autoResize(100, 40);
        assertTrue(view.getTextSize() < 30);
        view.setText("Gold");
        assertEquals(30f, view.getTextSize(), 0);

        view.setText(LONG);
        view.autoResize(100, 2);
        assertTrue(view.getText().toString().endsWith("..."));
    }
}
