/* Stand-in for the scanner's viewfinder overlay: a plain view (no camera frame to frame). */
package com.google.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for a redraw. */
    public void drawViewfinder() {
        invalidate();
    }
}
