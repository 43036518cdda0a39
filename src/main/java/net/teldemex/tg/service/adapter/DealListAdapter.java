/*
 * Adapts a paged collection of deals to a list: one row per deal, plus a loading footer row while
 * more pages remain. getCount recomputes dealCount from the current page, and getDeal and
 * getItemViewType read that field. They therefore reflect the page as of the last getCount call,
 * so after setPage the list must be counted again before rows are bound. The two view types keep a
 * recycled row from being bound with the wrong layout.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.common.views.SetTypeTextView;
import net.teldemex.tg.service.model.CollectionList;
import net.teldemex.tg.service.model.Deal;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DealListAdapter extends BaseAdapter {
	private final int TYPE_DEAL = 0;
	private final int TYPE_FOOTER = 1;
	private final int TYPE_COUNT = 2;
	private CollectionList page;
	private int dealCount = 0;
	private Context context;
	/**
	 * When true and the device is on a mobile connection, deal images are hidden.
	 */
	private boolean hideImages = false;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	public DealListAdapter(Context context, CollectionList page) {
		this.context = context;
		this.page = page;
		this.imageLoader = ImageLoader.getInstance();
		this.initDisplayOptions();
	}
	
	private void initDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defalut_image)
					.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
					.showImageOnFail(R.drawable.list_thumbnail_none_m)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
	}
	
	public void setPage(CollectionList page) {
		this.page = page;
	}
	
	public void setHideImages(boolean value) {
		this.hideImages = value;
	}
	
	@Override
	public int getCount() {
		// E.g. 20 deals on page 1 of 3 give 21 rows, the last being the footer; on the last page
		// the same deals give 20. A null or empty deal list gives 0 rows and no footer.
		int count = 0;
		if(page.deals != null) {
			dealCount = page.deals.size();
			if(dealCount>0) {
				count = page.currentPage<page.pageCount ? dealCount+1 : dealCount;
			}
		}
		return count;
	}
	
	public Deal getDeal(int position) {
		// Returns null for the footer position, which equals dealCount.
		return position < dealCount ? page.deals.get(position) : null;
	}
	
	@Override
	public Object getItem(int position) {
		return this.getDeal(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position dealCount is the footer; when there is no footer row, that position is
		// never asked for.
		return position==dealCount ? TYPE_FOOTER : TYPE_DEAL;
	}
	 
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);		
		// Layouts are inflated only when no view is recycled; the ListView hands back a view of
		// the same type, so the tag cast below matches.
		if(null == convertView) {
			switch (viewType) {
			case TYPE_DEAL:
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_deal_white, null);
				DealViewHolder dealViewHolder = new DealViewHolder();
				dealViewHolder.image = (ImageView) convertView.findViewById(R.id.list_dealinfo_image);
				dealViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				dealViewHolder.brand = (TextView) convertView.findViewById(R.id.brand);
				dealViewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
				dealViewHolder.title = (SetTypeTextView) convertView.findViewById(R.id.title);
				dealViewHolder.price = (TextView) convertView.findViewById(R.id.price);
				dealViewHolder.originalPrice = (TextView) convertView.findViewById(R.id.original_price);
				dealViewHolder.ps = (TextView) convertView.findViewById(R.id.ps);
				dealViewHolder.timeoutText = (TextView) convertView.findViewById(R.id.text_timeout);
				convertView.setTag(dealViewHolder);
				
				
				break;
			case TYPE_FOOTER:
				convertView = LayoutInflater.from(context).inflate(R.layout.list_footer_more, null);
				FooterHolder footerHolder  = new FooterHolder();
				footerHolder.loopView = (PointsLoopView) convertView.findViewById(R.id.more);
				convertView.setTag(footerHolder);
				break;
			default:
				break;
			}			
		}
		
		switch(viewType) {
		case TYPE_DEAL:
			DealViewHolder viewholder = (DealViewHolder) convertView.getTag();
			// imagePath is turned into a full large-image URL by ApiUrls.
			String imageUrl = ApiUrls.getInstance(context).getImageUrlLarge(this.getDeal(position).imagePath );
			String imageUri = imageUrl;
			try {
				// Images are hidden only when hiding is on and the connection is mobile; on any
				// other network they load.
				if( hideImages && NetworkHelper.isMobileConnected(context)) {
					viewholder.image.setVisibility(View.GONE);
				}else {
					viewholder.image.setVisibility(View.VISIBLE);
					
					imageLoader.displayImage(imageUri, viewholder.image, displayOptions, new SimpleImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							switch (failReason.getType()) {
							default:
								return;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 时间提示
			if(CommonUtils.daysLeft(this.getDeal(position).endTime) < 3) {
				viewholder.timeoutText.setVisibility(View.VISIBLE);
				viewholder.timeoutText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_timeout, 0, 0, 0);
				if(this.getDeal(position).endTime<=0) {
					viewholder.timeoutText.setText(context.getString(R.string.msg_collects_end));
				} else {
					viewholder.timeoutText.setText(context.getString(R.string.msg_collects_about_to_end));
				}
			} else {
				// Hidden explicitly because a recycled row may have shown the hint for an earlier
				// deal.
				viewholder.timeoutText.setVisibility(View.GONE);
			}
			
			viewholder.brand.setText(this.getDeal(position).brand);
			
			// The deal content is HTML; Jsoup strips the tags so the title shows only its text.
			Document doc = Jsoup.parse(this.getDeal(position).content);
			viewholder.title.setText(doc.text());
			
			viewholder.price.setText(CommonUtils.formatPrice(this.getDeal(position).price+""));
			viewholder.originalPrice.setText(CommonUtils.formatPrice(this.getDeal(position).originalPrice+"")+"元");
			// setFlags replaces every paint flag with strike-through plus anti-aliasing, so the
			// original price is drawn crossed out.
			viewholder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			if(this.getDeal(position).distance != null) {
				viewholder.distance.setText(CommonUtils.formatDistance(this.getDeal(position).distance));
			} else {
				// Cleared explicitly so a recycled row does not keep the previous deal's distance.
				viewholder.distance.setText("");
			}
			viewholder.ps.setText("已售"+this.getDeal(position).soldCount);
			
			break;
		case TYPE_FOOTER:
			FooterHolder footerHolder = (FooterHolder) convertView.getTag();
			footerHolder.loopView.setText("加载中");
			footerHolder.loopView.c();
			break;
		}
		
		return convertView;
	}
	
	public class FooterHolder {
		PointsLoopView loopView;
	}
	
	/**
	 * Holds the views of one deal row, stored as the row's tag so that binding skips findViewById.
	 */
	class DealViewHolder {
		ImageView image;
		TextView brand;
		TextView distance;
		SetTypeTextView title;
		TextView price;
		TextView originalPrice;
		TextView ps;
		TextView timeoutText;
	}
}
