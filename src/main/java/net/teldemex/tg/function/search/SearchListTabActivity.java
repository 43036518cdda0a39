/*
 * Shows search results in swipeable tabs for goods and sellers, titled from the R.array.search
 * strings, with a TabPageIndicator bound to the pager. The keyword from the intent extra
 * EXTRA_SEARCH_NAME is placed in every tab fragment's arguments under "arg".
 */
package net.teldemex.tg.function.search;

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

public class SearchListTabActivity extends FragmentActivity {

	private String[] tabTitles;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlist_tab_activity);
		tabTitles = getResources().getStringArray(R.array.search);
		keyword = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_SEARCH_NAME");
		TextView name = ((TextView) findViewById(R.id.topbar_tv_tab_name));
		name.setText(R.string.analyse_search);

		TabPagerAdapter adapter = new TabPagerAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.order_viewPager);
		pager.setAdapter(adapter);
		// Keeps up to two pages on each side alive, so both tabs keep their state while the user
		// switches between them.
		pager.setOffscreenPageLimit(2);
		findViewById(R.id.topbar_iv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

	}

	/**
	 * Builds the tab fragments; FragmentPagerAdapter calls getItem only for a position that has no
	 * fragment yet.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Bundle args = new Bundle();
			switch (position) {
			case 0:
				fragment = new SearchGoodsFragment();
				break;
			case 1:
				fragment = new SearchSellerFragment();
				break;

			default:
				break;
			}
			// Both tabs receive the same keyword under "arg".
			args.putString("arg", keyword);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				// Positions 0 and 1 take their titles from the string array; any other position
				// gets an empty title.
				return tabTitles[position % tabTitles.length];
			case 1:
				return tabTitles[position % tabTitles.length];
			default:
				return "";
			}
		}

		@Override
		public int getCount() {
			// The tab count follows the length of the string array, while getItem builds fragments
			// only for positions 0 and 1.
			return tabTitles.length;
		}
	}
}
