// Stand-in for the dinuscxj circle progress bar, which no registry here serves: a plain
// horizontal ProgressBar that keeps setProgress(int) out of 100.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
