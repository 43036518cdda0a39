/*
 * Draws one dot per page of the attached pager, sized from this view's height, and repaints each
 * time the pager selects a page. Nothing is drawn until setViewPager has run and the pager has an
 * adapter with pages; refresh repaints after the page count changes.
 */
package net.teldemex.tg.function.deal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a pager, the current page's dot filled. */
public class CirclePageIndicatorB extends View implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicatorB(Context context) {
        super(context);
    }

    public CirclePageIndicatorB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    /** Redraws after the pager's pages changed. */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Covers a missing pager, a missing adapter and an empty adapter, so the layout math below
        // never runs with a count of 0.
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return;
        }
        int count = pager.getAdapter().getCount();
        // Example: for a 20 px tall view with 5 pages, radius is 5 and step is 15, so the first
        // centre is (width - 60) / 2 and the row of dots is centred across the width.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            // The modulo keeps the filled dot inside the row even if the current item is beyond
            // the page count.
            paint.setColor(i == pager.getCurrentItem() % count ? 0xFFE8433A : 0xFFCCCCCC);
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
        }
    }

    /**
     * Only the selected page changes the drawing, so scroll progress and scroll state are ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
