/*
 * A scroll view that reports every change of its vertical scroll offset to one optional listener
 * before running the normal scroll handling.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DealDeatilScrollView extends ScrollView {
	
	private ScrollListener scrollListener;

	public DealDeatilScrollView(Context context) {
		this(context, null);
	}

	public DealDeatilScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DealDeatilScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
	}
	
	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	 
	public  interface ScrollListener{
		public void onScrolled(int offsetY);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// With no listener set, scrolling behaves like a plain scroll view; only the new top
		// offset t is passed on.
		if(scrollListener != null){
			scrollListener.onScrolled(t);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
}
