/*
 * Shows a swipeable full-screen preview of a list of photo paths and lets the user mark at most
 * one of them. onCreate reads the paths, and initView reads the start position and current
 * selection from the intent, builds one AlbumImageFragment per path and keeps the counter and
 * checkbox in step with the visible page. The selection goes back to ChooceLocalPic with RESULT_OK
 * on back, or with RESULT_FIRST_USER from the send button when something is selected. toggleBars
 * hides or shows the title and bottom bars together.
 */
package net.teldemex.tg.function.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.useche.www.R;

import java.util.ArrayList;

public class AlbumDetailActivity extends FragmentActivity {

	private ViewPager pager;
	private TextView countView;
	private View titleBar;
	private View bottomBar;
	private CheckBox selectCheckBox;
	private View sendButton;
	/**
	 * Tracks whether the bars are shown so toggleBars knows which way to flip them; both start
	 * visible.
	 */
	private boolean barsVisible = true;
	/**
	 * Updated by onPageSelected; when the viewer opens at page 0 no page change fires, and the
	 * default 0 already matches.
	 */
	private int currentPosition;
	private ArrayList<String> photoPaths;
	/**
	 * Empty means no photo is selected; the intent extra is read into it, with null turned into
	 * empty so equals can always be called on it.
	 */
	private String selectedPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_image_preview);
		photoPaths = this.getIntent().getStringArrayListExtra(
				"net.teldemex.tg.intent.extra.EXTRA_CURSOR");
		initView();
	}

	private void initView() {
		int position = this.getIntent().getIntExtra(
				"net.teldemex.tg.intent.extra.EXTRA_POSITION", 0);
		this.selectedPath = this.getIntent().getStringExtra(
				"net.teldemex.tg.intent.extra.EXTRA_DATA");
		if (selectedPath == null){
			selectedPath = "";
		}
		pager = (ViewPager) this.findViewById(R.id.pager);
		countView = (TextView) this.findViewById(R.id.count);
		selectCheckBox = (CheckBox) this.findViewById(R.id.select);
		sendButton = this.findViewById(R.id.send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends only when a path is selected. RESULT_FIRST_USER makes ChooceLocalPic finish
				// with this path. Back returns RESULT_OK, which only updates its selection.
				if (!selectedPath.equals("")){
					Intent intent = new Intent(AlbumDetailActivity.this, ChooceLocalPic.class);
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA", selectedPath);
					setResult(RESULT_FIRST_USER, intent);
					finish();
				}
			}
		});
		selectCheckBox.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the box on the page that holds the selection clears it; on any
						// other page it replaces the selection, so at most one path is selected.
						if (photoPaths.get(currentPosition).equals(
								selectedPath)) {
							selectedPath = "";
						} else {
							selectedPath = photoPaths.get(currentPosition);
						}
					}
				});
		titleBar = this.findViewById(R.id.title);
		bottomBar = this.findViewById(R.id.bottom);
		PreviewPagerAdapter adapter = new PreviewPagerAdapter(
				getSupportFragmentManager());
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				countView.setText((position + 1) + "/" + photoPaths.size());
				// Keeps the box in step as pages change, since the selection may sit on another
				// page than the one shown.
				if (selectedPath.equals(photoPaths.get(position))) {
					selectCheckBox.setChecked(true);
				} else {
					selectCheckBox.setChecked(false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Keeps four pages on each side of the current one alive, so nearby images are not
		// recreated while swiping.
		pager.setOffscreenPageLimit(4);
		// The counter is 1-based, so position 2 of 10 shows "3/10". The box is set here too, since
		// opening at page 0 selects no new page.
		countView.setText((position + 1) + "/" + (photoPaths.size()));
		selectCheckBox.setChecked(selectedPath.equals(photoPaths.get(position)));
		pager.setCurrentItem(position);
	}
	
	/**
	 * Returns the selection with RESULT_OK, the same result onBackPressed gives, which
	 * ChooceLocalPic treats as a selection update only.
	 */
	public void backClick(View view) {
		Intent intent = new Intent(AlbumDetailActivity.this, ChooceLocalPic.class);
		intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA", selectedPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	class PreviewPagerAdapter extends FragmentPagerAdapter {

		public PreviewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each position gets a new fragment carrying its path in the arguments;
		 * FragmentPagerAdapter calls this only when it holds no fragment for that position yet.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new AlbumImageFragment();
			Bundle bundle = new Bundle();
			bundle.putString("net.teldemex.tg.intent.extra.EXTRA_DATA",
					photoPaths.get(position));
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			return photoPaths.size();
		}

	}

	@Override
	protected void onDestroy() {
		photoPaths = null;
		super.onDestroy();
	}

	/**
	 * Flips both bars and then the flag, so two calls restore the original state.
	 */
	public void toggleBars() {
		this.titleBar.setVisibility(barsVisible ? View.GONE : View.VISIBLE);
		this.bottomBar.setVisibility(barsVisible ? View.GONE : View.VISIBLE);
		barsVisible = !barsVisible;
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(AlbumDetailActivity.this, ChooceLocalPic.class);
		intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA", selectedPath);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
}
