/*
 * Builds a pull-to-refresh screen in code after inflating base_scrollview. The
 * PullToRefreshScrollView is created here and added to the scroll_root container, so the view tree
 * only has it after onCreate. Its inner scrolling view is a DealDeatilScrollView, supplied through
 * the createRefreshableView override, instead of the library's plain ScrollView.
 */
package net.teldemex.tg.function.deal;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import cn.useche.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.views.DealDeatilScrollView;

/**
 * A screen whose content scrolls under the top bar and refreshes on a pull. Subclasses add their
 * content to scrollView, and views that stay put (such as a bar at the bottom) to rootView.
 */
public abstract class BaseScrollviewActivity extends BaseActivity {

	protected PullToRefreshBase<ScrollView> scrollView;
	protected ViewGroup rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.base_scrollview);
		rootView = (ViewGroup) findViewById(R.id.scroll_root);
		scrollView = new PullToRefreshScrollView(this) {
			@Override
			protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
				return new DealDeatilScrollView(context, attrs);
			}
		};
		// These params assume scroll_root is a LinearLayout. Height 0 with weight 1 makes the
		// scroll view take whatever height its siblings leave, such as a bottom bar a subclass
		// adds to rootView.
		rootView.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
	}
}
