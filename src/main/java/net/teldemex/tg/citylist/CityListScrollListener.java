/*
 * Keeps the floating section letter of CityListActivity in step with scrolling. While the list
 * moves, it shows the letter of the first visible row; once scrolling stops, it schedules the
 * activity's hide task. Every scroll-state change also enables the letter and hides the soft
 * keyboard. The activity turns letters off through setLetterAllowed while a search filter is
 * active.
 */
package net.teldemex.tg.citylist;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * 城市列表的滚动监听器
 */
public class CityListScrollListener implements OnScrollListener {

	private CityListActivity activity;

	private boolean letterAllowed = true;

	public CityListScrollListener(CityListActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
	 * .widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 正常状态
			if (activity != null) {
				// Removing before posting restarts the 500 ms delay, so the float view is hidden only after
				// scrolling has stayed idle.
				activity.getHandler().removeCallbacks(activity.getHideFloatTask());
				activity.getHandler().postDelayed(activity.getHideFloatTask(), 500);
			}

		} else {
			// 滚动、惯性滑动状态
			if (activity.getListView() != null) {
				// 城市列表取到焦点
				activity.getListView().requestFocus();
			}
		}
		// Moving focus to the list matters because onScroll shows the letter only while the search
		// box is unfocused.
		activity.setLetterEnabled(true);
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getSearchEdit().getWindowToken(),
				0);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
	 * , int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 是否显示首字母提示

		if (activity != null && activity.isLetterEnabled()
				&& !activity.getSearchEdit().isFocused() && letterAllowed) {
			// The adapter's section for the first visible row is a character code, shown
			// upper-cased.
			activity.getFloatView().setText(
					String.valueOf(
							(char) activity.getAdapter().getSectionForPosition(
									firstVisibleItem)).toUpperCase());
			activity.getFloatView().setVisibility(View.VISIBLE);
		} else {
			activity.getFloatView().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置是否允许显示首字母
	 * 
	 * @param allow
	 */
	public void setLetterAllowed(boolean allow) {
		letterAllowed = allow;
	}
}
