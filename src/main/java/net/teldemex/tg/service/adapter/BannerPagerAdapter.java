/*
 * Supplies image views for a banner pager. Each banner shows its image, and when tapped it opens
 * either the deal detail screen for its deal id or a web view with its URL and title. Positions
 * are folded onto the banner list with a modulo, so wrapping adapters can pass positions past the
 * list size.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.teldemex.tg.GeneralWebView;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.service.model.AdvertData;
import net.teldemex.tg.service.model.DealBanner;

/**
 * 轮播图适配器
 */
public class BannerPagerAdapter extends BannerBaseAdapter {
	private Context context;
	private ArrayList<DealBanner> deals;
	private int dealCount;
	private boolean looping;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public BannerPagerAdapter(Context context, AdvertData advertDatas) {
		this.context = context;
		this.deals = advertDatas.items;
		// Banner count captured at construction; toRealPosition divides by it.
		this.dealCount = advertDatas.items.size();
		this.looping = false;
		
		this.imageLoader = ImageLoader.getInstance();
		this.initDisplayOptions();
	}
	
	private void initDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defalut_image_square)
					.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
					.showImageOnFail(R.drawable.list_thumbnail_none_m)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
	}
	
	@Override
	public int getCount() {
		// looping is only ever set to false in this class, so the count is the banner count.
		return looping ? Integer.MAX_VALUE : deals.size();
	}
	
	private int toRealPosition(int position) {
		// E.g. with 3 banners, position 7 maps to banner 1. With no banners this divides by zero,
		// so it needs at least one banner.
		return position % dealCount;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImageHolder holder;
		if(null == convertView) {
			holder = new ImageHolder();
			holder.imageView = new ImageView(context);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = holder.imageView;
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder)convertView.getTag();
		}
		// The listener is set on every bind, not only on creation, so a recycled view opens the
		// banner for its current position.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				// An id that is null or empty falls through to the web view branch.
				if(null != deals.get(toRealPosition(position)).dealId && !deals.get(toRealPosition(position)).dealId.equals("")) {// 有dealid 则进入dealdetail
					intent = new Intent(context, DealDetailActivity.class);
					intent.putExtra("net.teldemex.tg.intent.extra.DEALID", deals.get(toRealPosition(position)).dealId);
				} else { // 否则进入广告页
					intent = new Intent(context, GeneralWebView.class);
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", deals.get(toRealPosition(position)).url);
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", deals.get(toRealPosition(position)).title);
				}
				context.startActivity(intent);
			}
		});
		imageLoader.displayImage(deals.get(toRealPosition(position)).imageUrl, holder.imageView,
				this.displayOptions);
		
		return convertView;
	}
	
	private static class ImageHolder {
		ImageView imageView;
	}	
}
