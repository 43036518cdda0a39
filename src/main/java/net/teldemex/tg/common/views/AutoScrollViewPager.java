/*
 * Turns a ViewPager one page per interval on a Handler made with the view. startAutoScroll posts a
 * Runnable that advances the page and reposts itself, so the loop runs until the view is detached.
 * Nothing turns while only is set or while the adapter is missing or holds fewer than two pages,
 * yet the Runnable keeps rescheduling meanwhile.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A banner pager that turns to the next page every interval, unless it holds only one. */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Delay in milliseconds between turns; a new value is used from the next post onward.
     */
    private long interval = 5000;
    private boolean only;
    private final Handler handler = new Handler();
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!only && getAdapter() != null && getAdapter().getCount() > 1) {
                // The modulo wraps the last page to the first: with 3 pages, item 2 becomes (2 +
                // 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** True when there is a single banner: it neither scrolls by itself nor turns. */
    public void setOnly(boolean only) {
        this.only = only;
    }

    public void startAutoScroll() {
        // Removing pending posts first keeps repeated calls from running several loops at once.
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
