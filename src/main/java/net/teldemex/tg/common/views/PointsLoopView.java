/*
 * Keeps baseText and a dotIndex for the PointsLoopRunnable made with this view. startLoading
 * resets dotIndex to 0 and posts that runnable to a new Handler. stopLoading removes pending posts
 * and drops the Handler. startLoop, start and c all lead to startLoading.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A "loading" text whose trailing dots count up while it loads.
 */
public class PointsLoopView extends TextView {

    static final long LOOP_INTERVAL = 400;

    int dotIndex;
    String baseText;
    Handler handler;
    Runnable loopRunnable = new PointsLoopRunnable(this);

    public PointsLoopView(Context context) {
        super(context);
    }

    public PointsLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the text the dots follow. */
    public void setStrText(String text) {
        baseText = text;
        setText(text);
    }

    /** Starts the dots after the text set last. */
    public void startLoading() {
        // Falls back to the shown text when setStrText was never called.
        if (baseText == null) {
            baseText = getText().toString();
        }
        // Clears posts queued on any earlier Handler, so a restart does not leave the old loop
        // pending.
        stopLoading();
        dotIndex = 0;
        handler = new Handler();
        handler.post(loopRunnable);
    }

    public void startLoop() {
        startLoading();
    }

    public void start() {
        startLoading();
    }

    public void c() {
        startLoading();
    }

    public void stopLoading() {
        if (handler != null) {
            handler.removeCallbacks(loopRunnable);
            // Nulling the Handler makes later stop calls do nothing.
            handler = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the posts, so nothing keeps running for a view no longer on screen.
        stopLoading();
        super.onDetachedFromWindow();
    }
}
