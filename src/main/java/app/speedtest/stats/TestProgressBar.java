/*
 * Makes a horizontal progress bar whose determinate bar and indeterminate animation are recoloured
 * by one call.
 */
package app.speedtest.stats;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress bar of a running test, in the colour of its step.
 */
public class TestProgressBar extends ProgressBar {
    public TestProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style goes in as the default style attribute, so layouts need not set it.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
