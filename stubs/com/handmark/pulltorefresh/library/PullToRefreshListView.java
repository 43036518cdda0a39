/* Stand-in for the pull-to-refresh library's list view: wraps a real ListView whose row 0 is the pull header. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list's first row is the pull header, as in the library: rows start at position 1. */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // The library keeps its pull indicator in a header row, so the adapter's rows start at
        // list position 1 (the item listeners read position - 1).
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }
}
