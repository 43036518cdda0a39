/*
 * Swipeable gallery of a deal's images, with the deal title, an HTML-rendered description and a
 * "current/total" page counter. The deal arrives as an injected extra, and views are bound by id
 * before setupViews runs. setupViews turns each entry of deal.imageUrls into a large-image URL
 * through ApiUrls and installs an adapter that inflates one zoomable page per URL. It then returns
 * to the page index saved across recreation. Tapping any image closes the activity.
 */
package net.teldemex.tg.function.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.polites.android.GestureImageView;

import java.util.ArrayList;

import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.service.model.Deal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_albums)
public class DealAlbumActivity extends Activity{
	
	@Extra("net.teldemex.tg.intent.extra.EXTRA_DEAL")
	Deal deal;
	
	@ViewById
	ViewPager pager;
	
	private DisplayImageOptions options;
	private ImageLoader loader;
	
	@ViewById(R.id.title)
	TextView titleView;
	
	@ViewById(R.id.count)
	TextView countView;
	
	@ViewById(R.id.description)
	TextView descriptionView;
	
	private ArrayList<String> imageUrls;
	
	/**
	 * Restored in onCreate, which runs before the views are bound, so setupViews can apply it once
	 * the adapter exists.
	 */
	int position = 0;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 if(savedInstanceState != null){
			 position = savedInstanceState.getInt("STATE_POSITION");
		 }
	 }
	 
	 @Override
	 public void onSaveInstanceState(Bundle savedInstanceState) {
	     // Saved under the same key that onCreate reads back.
	     savedInstanceState.putInt("STATE_POSITION", pager.getCurrentItem());
	 }
	 
	 @AfterViews
	 void setupViews(){
		pager.setOnPageChangeListener(new PageChangeListener()); 
		loader = ImageLoader.getInstance();
		populateViews();
		// This must follow populateViews, which sets the adapter. Restoring to a page other than 0
		// fires onPageSelected, which corrects the counter that populateViews set to 1.
		pager.setCurrentItem(position);
	 }
		
	private void populateViews(){
		imageUrls = new ArrayList<String>();
		titleView.setText(deal.title);
		if(deal.description != null){
			descriptionView.setText(Html.fromHtml(deal.description));
		}
		// A null image list leaves the pager with no pages.
		if(deal.imageUrls != null){
			for(int i=0;i<deal.imageUrls.size();i++){
				imageUrls.add(ApiUrls.getInstance(DealAlbumActivity.this).getImageUrlLarge(deal.imageUrls.get(i)));
			}
		}
		// Starts at the first page. Later pages are reported by onPageSelected.
		countView.setText("1/" + imageUrls.size());
		 // Built before the adapter is set because instantiateItem reads options for every page.
		 options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.defalut_image)
		.showImageOnFail(R.drawable.list_thumbnail_none_m)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// position is zero-based, so selecting index 2 of 5 images shows "3/5".
			countView.setText((position + 1) + "/" + imageUrls.size());
		}
	}
	

	/**
	 * Every page is a freshly inflated view added to the container, and that view also serves as
	 * the page's key object. isViewFromObject therefore matches by equals, and destroyItem removes
	 * that same view. Views are not recycled between pages.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> urls;

		ImagePagerAdapter(ArrayList<String> urls) {
			this.urls = urls;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View standardImage = inflater.inflate(R.layout.fragment_album, container, false);
			GestureImageView imageView = (GestureImageView) standardImage.findViewById(R.id.image);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DealAlbumActivity.this.finish();
				}
			});
			loader.displayImage(urls.get(position), imageView, options);
			container.addView(standardImage, 0);
			return standardImage;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null here and ignoring restoreState leaves the adapter with no state of
			// its own. The page index is persisted by the activity instead.
			return null;
		}
	}
}
