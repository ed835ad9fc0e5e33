package com.seltania.android.free.activities.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text in 2 px steps until it fits its bounds, down to a lower limit.
 */
public class AutoResizeTextView extends TextView {

    // Off screen canvas for text size rendering
    private static final Canvas sTextResizeCanvas = new Canvas();

    // Resize listener
    private OnTextResizeListener mTextResizeListener;

    // Flag for text and/or size changes to force a resize
    private boolean mNeedsResize = false;

    // Text size that is set from code. This acts as a starting point for resizing
    private float mTextSize;

    // Temporary upper bounds on the starting text size
    private float mMaxTextSize = 0;

    // Lower bounds for text size
    private float mMinTextSize = 6;

    // Text view line spacing multiplier
    private float mSpacingMult = 1.0f;

    // Text view additional line spacing
    private float mSpacingAdd = 0.0f;

    // Add ellipsis to text that overflows at the smallest text size
    private boolean mAddEllipsis = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The size from XML or the style becomes the starting point for every resize.
        mTextSize = getTextSize();
    }

    /**
     * When text changes, set the force resize flag to true and reset the text
     * size.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Any text change restores the starting size, so new text is measured again from the top.
        mNeedsResize = true;
        // Records the starting size only while none is set (during construction), so a size shrunk
        // by autoResize never becomes the new starting size
        if (mTextSize <= 0) mTextSize = getTextSize();

        // Reset the text size
        resetTextSize();
    }

    /**
     * If the text view size changed, set the force resize flag to true
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Only a real change of width or height marks the view for a resize.
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    public void resetTextSize() {
        // Sets the size in pixels, because mTextSize holds the pixel value from getTextSize().
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // The starting size becomes the upper limit, so a later setMaxTextSize call can be
        // overridden by the next text change.
        mMaxTextSize = mTextSize;
    }

    /**
     * Override the set text size to update our internal reference values
     */
    @Override
    public void setTextSize(final float size) {
        super.setTextSize(size);
        mTextSize = getTextSize();
    }

    /**
     * Override the set text size to update our internal reference values
     */
    @Override
    public void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);
        mTextSize = getTextSize();
    }

    /**
     * Override the set line spacing to update our internal reference values
     */
    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    /**
     * Set the upper text size limit and invalidate the view
     */
    public void setMaxTextSize(final float maxTextSize) {
        // A value of 0 or below turns the upper limit off in autoResize.
        mMaxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return upper text size limit
     */
    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    /**
     * Set the lower text size limit and invalidate the view
     */
    public void setMinTextSize(final float minTextSize) {
        mMinTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return lower text size limit
     */
    public float getMinTextSize() {
        return mMinTextSize;
    }

    /**
     * Set flag to add ellipsis to text that overflows at the smallest text size
     */
    public void setAddEllipsis(final boolean addEllipsis) {
        mAddEllipsis = addEllipsis;
    }

    /**
     * Return flag to add ellipsis to text that overflows at the smallest text
     * size
     */
    public boolean getAddEllipsis() {
        return mAddEllipsis;
    }

    /**
     * Returns the pixel height that the text would take when laid out at this width and size.
     */
    private int measureTextHeight(final CharSequence source, final TextPaint paint, final int targetWidth, final float textSize) {
        paint.setTextSize(textSize);
        final StaticLayout sl = new StaticLayout(source, paint, targetWidth, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, false);
        // Draws onto the off-screen canvas only to force the layout to measure.
        sl.draw(sTextResizeCanvas);
        return sl.getHeight();
    }

    /**
     * Resize the text size with specified width and height
     */
    public void autoResize(final int width, final int height) {
        final CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no text
        if (text == null || text.length() == 0 || height <= 0 || width <= 0) {
            return;
        }

        // Get the text view's paint object
        final TextPaint textPaint = getPaint();

        // Store the current text size
        final float oldTextSize = textPaint.getTextSize();

        // If there is a max text size set, use the lesser of that and the
        // default text size
        float targetTextSize = mMaxTextSize > 0 ? Math.min(mTextSize, mMaxTextSize) : mTextSize;

        // Get the required text height
        int textHeight = measureTextHeight(text, textPaint, width, targetTextSize);
        // Until we either fit within our text view or we had reached our min
        // text size, incrementally try smaller sizes
        while (textHeight > height && targetTextSize > mMinTextSize) {
            // Steps down by 2 px but never below the minimum; for example, 11 with a minimum of 6
            // goes to 9, 7, and then 6.
            targetTextSize = Math.max(targetTextSize - 2, mMinTextSize);
            textHeight = measureTextHeight(text, textPaint, width, targetTextSize);
        }

        // If we had reached our minimum text size and still don't fit, append
        // an ellipsis
        if (mAddEllipsis && targetTextSize == mMinTextSize && textHeight > height) {
            // Draw using a static layout
            final StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, false);
            layout.draw(sTextResizeCanvas);
            // Takes the line just above the one at the bottom edge, so the ellipsis sits on the
            // last line that fully fits, or on the first line when not even one fits.
            final int lastLine = Math.max(layout.getLineForVertical(height) - 1, 0);
            final int start = layout.getLineStart(lastLine);
            int end = layout.getLineEnd(lastLine);
            float lineWidth = layout.getLineWidth(lastLine);
            final float ellipseWidth = textPaint.measureText("...");

            // Trim characters off until we have enough room to draw the
            // ellipsis
            while (width < lineWidth + ellipseWidth) {
                // Cuts one character at a time until the line and the three dots fit within the
                // width.
                end--;
                lineWidth = textPaint.measureText(text.subSequence(start, end + 1).toString());
            }
            // This changes the text itself, which calls onTextChanged and marks the view for
            // another resize.
            setText(text.subSequence(0, end) + "...");
        }

        // Apply the final size and reapply the line spacing
        textPaint.setTextSize(targetTextSize);
        // Reapplies the stored spacing so the view updates its layout with the new paint size.
        setLineSpacing(mSpacingAdd, mSpacingMult);

        // Notify the listener if registered
        if (mTextResizeListener != null) {
            mTextResizeListener.onTextResize(this, oldTextSize, targetTextSize);
        }

        // Reset force resize flag
        mNeedsResize = false;
    }

    // Override the onDraw method to do our text size optimization
    @Override
    protected void onDraw(final Canvas canvas) {
        // Do the resize if necessary
        if (mNeedsResize) {
            // The resize runs during drawing so it can use the final laid-out width and height.
            autoResize(getWidth(), getHeight());
        }

        super.onDraw(canvas);
    }

    /**
     * Called after each resize with the size before and after it, in pixels.
     */
    public interface OnTextResizeListener
    {
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

}
