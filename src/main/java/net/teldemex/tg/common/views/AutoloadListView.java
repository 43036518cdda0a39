/*
 * A pull-to-refresh list view that adds no behaviour of its own and only passes its constructor
 * arguments to the library class.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class AutoloadListView extends PullToRefreshListView {
	
	public AutoloadListView(Context context) {
		super(context);
	}
	
	public AutoloadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
