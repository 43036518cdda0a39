/*
 * Shows a four-page tabbed list of orders, with one OrderListFragment per page, in a ViewPager
 * that a TabPageIndicator labels with titles from the order string array. The pages are built once
 * as fields, and the inner adapter hands them out with position-specific arguments, so the
 * activity can reach the same instances later. Only the first two pages have an edit mode. The
 * top-bar button toggles a per-page flag, and the page-change listener rewrites the button from
 * that flag or hides it on pages two and three. When a started activity returns RESULT_OK, every
 * page is refreshed.
 */
package net.teldemex.tg.function.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.useche.www.R;

import com.viewpagerindicator.TabPageIndicator;

public class OrderListTabActivity extends FragmentActivity {
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private TextView editButton;
	private String[] titles;

	/**
	 * Created eagerly so that the edit button, the page listener and the result handler all call
	 * the same instances the adapter returns.
	 */
	OrderListFragment allFragment = new OrderListFragment();
	OrderListFragment unpaidFragment = new OrderListFragment();
	OrderListFragment paidFragment = new OrderListFragment();
	OrderListFragment refundFragment = new OrderListFragment();
	/**
	 * The index in this array is the pager position, and getItem reads it directly, so this order
	 * must match the switch in getItem and the titles array.
	 */
	OrderListFragment[] fragments = new OrderListFragment[] { allFragment,
			unpaidFragment, paidFragment, refundFragment };
	/**
	 * Edit state is kept per page, so switching tabs and back restores the right label. The paid
	 * and refund pages have no flag.
	 */
	private boolean allEditing = false;
	private boolean unpaidEditing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab pages are the fields above: the manager must not bring back the old ones.
		super.onCreate(null);
		setContentView(R.layout.orderlist_tab_activity);
		titles = this.getResources().getStringArray(R.array.order);
		pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.order_viewPager);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 4 with four pages keeps every page's view alive while another tab is shown.
		viewPager.setOffscreenPageLimit(4);

		findViewById(R.id.topbar_iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OrderListTabActivity.this.finish();
					}
				});
		editButton = (TextView) findViewById(R.id.topbar_ib_four);
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pages 2 and 3 fall through with no effect, since the page listener hides the
				// button there.
				if (viewPager.getCurrentItem() == 0) {
					allEditing = !allEditing;
					editButton
							.setText(allEditing ? getString(R.string.cancel)
									: getString(R.string.edit));
					allFragment.setEditMode(allEditing);
				} else if (viewPager.getCurrentItem() == 1) {
					unpaidEditing = !unpaidEditing;
					editButton.setText(unpaidEditing ? getString(R.string.cancel)
							: getString(R.string.edit));
					unpaidFragment.setEditMode(unpaidEditing);
				}
			}
		});

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		// Page changes are observed through the indicator, which was bound to the pager just
		// above.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						if (position == 0) {
							editButton.setVisibility(View.VISIBLE);
							editButton
									.setText(allEditing ? getString(R.string.cancel)
											: getString(R.string.edit));
						} else if (position == 1) {
							editButton.setVisibility(View.VISIBLE);
							editButton
									.setText(unpaidEditing ? getString(R.string.cancel)
											: getString(R.string.edit));
						} else if (position == 2) {
							// Pages without an edit mode hide the top-bar button and their
							// fragment's delete button. Leaving an editable page does not clear
							// its flag.
							editButton.setVisibility(View.GONE);
							paidFragment.setDeleteButtonVisibility(View.GONE);
						} else if (position == 3) {
							editButton.setVisibility(View.GONE);
							refundFragment.setDeleteButtonVisibility(View.GONE);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	/**
	 * Turns edit mode off for page 0 or 1. For example, resetEditMode(1) clears unpaidEditing,
	 * sets the label back to edit and tells the unpaid fragment. Other indices do nothing, and the
	 * shared label is rewritten whichever page is visible.
	 */
	public void resetEditMode(int fragmentIndex) {
		if (fragmentIndex == 0) {
			allEditing = false;
			editButton.setText(getString(R.string.edit));
			allFragment.setEditMode(allEditing);
		} else if (fragmentIndex == 1) {
			unpaidEditing = false;
			editButton.setText(getString(R.string.edit));
			unpaidFragment.setEditMode(unpaidEditing);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Every page is refreshed, not only the visible one.
			for (OrderListFragment fragment : fragments) {
				fragment.refresh();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	class OrderPagerAdapter extends FragmentPagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt field instead of a new fragment and sets its arguments each
			// time it is asked.
			OrderListFragment fragment = fragments[position];

			Bundle bundle = new Bundle();
			// Each position gets a filter string under arg and its own index under num: 0 all, 1
			// no, 2 yes, 3 refund.
			switch (position) {
			case 0:
				bundle.putString("arg", "all");
				bundle.putInt("num", 0);
				break;
			case 1:
				bundle.putString("arg", "no");
				bundle.putInt("num", 1);
				break;
			case 2:
				bundle.putString("arg", "yes");
				bundle.putInt("num", 2);
				break;
			case 3:
				bundle.putString("arg", "refund");
				bundle.putInt("num", 3);
				break;
			}
			fragment.setArguments(bundle);
			return fragment;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every case resolves to titles[position], because position is always below
			// titles.length, which is the page count. A position past 3 yields an empty title.
			String title = "";
			switch (position) {
			case 0:
				title = titles[position % titles.length];
				break;
			case 1:
				title = titles[position % titles.length];
				break;
			case 2:
				title = titles[position % titles.length];
				break;
			case 3:
				title = titles[position % titles.length];
				break;
			}
			return title;
		}

		@Override
		public int getCount() {
			// The page count comes from the string array, so the array must hold four entries to
			// match fragments.
			return titles.length;
		}

	}

}
