/*
 * Feeds a paged collection of deals into a ListView, with one footer row that shows a loading
 * indicator while more pages remain. getCount caches the item count that getDeal and
 * getItemViewType use to tell deal rows from the footer. Each deal row loads a thumbnail through
 * the shared ImageLoader with one set of display options. It then shows a single promotional badge
 * picked by priority, the title as plain text from HTML, prices, an optional distance and a
 * remaining or sold line. The noImageMode flag hides thumbnails on mobile data, and the public
 * showDistance field turns the distance text on.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.common.views.SetTypeTextView;
import net.teldemex.tg.service.model.Deal;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DealListAdapter2 extends BaseAdapter {

	private final int itemType = 0;
	private final int footerType = 1;
	private final int loadingType = 2;

	class DealHolder {
		ImageView imageView;
		TextView brandView;
		TextView distanceView;
		SetTypeTextView titleView;
		TextView priceView;
		TextView originalPriceView;
		TextView psView;
		TextView discountView;
	}

	public class FooterHolder {
		PointsLoopView loadingView;
	}

	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;

	private Context context;

	private net.teldemex.tg.service.model.CollectionList pageData;

	/**
	 * Deal count from the most recent getCount call; getDeal returns null at or beyond it.
	 */
	private int cachedCount = 0;

	private boolean noImageMode = false;

	/**
	 * Read on every bind, so a change shows after the next notifyDataSetChanged.
	 */
	public boolean showDistance = false;

	public DealListAdapter2(Context context,
			net.teldemex.tg.service.model.CollectionList pageData) {
		super();
		this.context = context;
		this.pageData = pageData;
		this.imageLoader = ImageLoader.getInstance();
		initDisplayOptions();
	}

	/**
	 * RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT downsamples by whole
	 * factors to save memory. Rows show a placeholder while loading and a fallback image for an
	 * empty or failing URI, and images are cached in memory and on disk.
	 */
	private void initDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_image_square)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
				.showImageOnFail(R.drawable.list_thumbnail_none_m)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

	}

	public void setPageData(net.teldemex.tg.service.model.CollectionList pageData) {
		this.pageData = pageData;
	}

	/**
	 * Takes effect on the next bind; rows already shown keep their current image state.
	 */
	public void setNoImageMode(boolean b) {
		noImageMode = b;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (pageData.items != null) {
			cachedCount = pageData.items.size();
			if (cachedCount > 0) {
				// One extra footer row while currentPage is below totalPages; for example 20 items
				// on page 2 of 2 give exactly 20 rows.
				if (pageData.currentPage < pageData.totalPages) {
					count = cachedCount + 1;
				} else {
					count = cachedCount;
				}
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getDeal(position);
	}

	public Deal getDeal(int position) {
		if (position < cachedCount) {
			return this.pageData.items.get(position);
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type = itemType;
		// The position right after the last deal is the footer.
		if (position == cachedCount) {
			type = footerType;
		}
		return type;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case itemType:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_deal, null);
				DealHolder holder = new DealHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				holder.brandView = (TextView) convertView
						.findViewById(R.id.brand);
				holder.distanceView = (TextView) convertView
						.findViewById(R.id.distance);
				holder.titleView = (SetTypeTextView) convertView
						.findViewById(R.id.title);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.price);
				holder.discountView = (TextView) convertView
						.findViewById(R.id.discount_container);
				holder.originalPriceView = (TextView) convertView
						.findViewById(R.id.original_price);
				holder.psView = (TextView) convertView.findViewById(R.id.ps);
				convertView.setTag(holder);

				break;
			case footerType:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_footer_more, null);
				FooterHolder footerHolder = new FooterHolder();
				footerHolder.loadingView = (PointsLoopView) convertView
						.findViewById(R.id.more);
				convertView.setTag(footerHolder);

				break;
			default:
				break;
			}
		}

		switch (type) {
		case itemType:
			DealHolder holder = (DealHolder) convertView.getTag();

			String imageUrl = ApiUrls.getInstance(context).getImageUrlSmall(
					getDeal(position).image);

			try {

				// Images are hidden only when no-image mode is on and the device is on mobile
				// data, so Wi-Fi still shows them. Any exception from the network check or image
				// loading is printed, and the rest of the row still binds.
				if (noImageMode == true && NetworkHelper.isMobileConnected(context)) {
					holder.imageView.setVisibility(View.GONE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
					imageLoader.displayImage(imageUrl, holder.imageView,
							displayOptions);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.brandView.setText(getDeal(position).name);
			
			// Both visibilities are reset first because a recycled row may still carry the
			// previous deal's badge state.
			holder.discountView.setVisibility(View.VISIBLE);
			holder.originalPriceView.setVisibility(View.GONE);
			
			// Badge priority: a cloudBuyId other than null or "0" wins. Next come discounts: a
			// single discount with no cashback shows its amount, and two or more show the
			// multi-offer label. After that come cashback above 0, then a VIP level above 0. With
			// none of these the badge is hidden and the struck-through original price shows
			// instead.
			if(getDeal(position).cloudBuyId!=null && getDeal(position).cloudBuyId.equals("0")== false){
				holder.discountView.setText("云购团购");
			} else if(getDeal(position).discountList.size()>0){
				if(getDeal(position).discountList.size()==1 && getDeal(position).cashback<=0){
					holder.discountView.setText("立减"+ CommonUtils.formatPrice(""+getDeal(position).discountList.get(0).amount)+"元");
				}else{
					holder.discountView.setText("多优惠+");
				}
			}else if(getDeal(position).cashback>0){
				holder.discountView.setText(" 返现"+ CommonUtils.formatPrice(""+getDeal(position).cashback)+"元");
			}else if(getDeal(position).vipLevel>0){
				holder.discountView.setText("限VIP"+getDeal(position).vipLevel);
			}else {
				holder.discountView.setVisibility(View.GONE);
				holder.originalPriceView.setVisibility(View.VISIBLE);
			}

			// The title may contain HTML markup; Jsoup parses it and text() returns only the text
			// content.
			Document doc = Jsoup.parse(getDeal(position).title);
			holder.titleView.setText(doc.text());
			holder.priceView.setText(CommonUtils.formatPrice(""+getDeal(position).price));
			holder.originalPriceView.setText(CommonUtils.formatPrice(""+getDeal(position).originalPrice)+"元");
			// setFlags replaces all paint flags, so anti-aliasing is set again together with the
			// strike-through.
			holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
			if(showDistance && getDeal(position).distance!=null){
				holder.distanceView.setText(CommonUtils.formatDistance(getDeal(position).distance));
			}else{
				// Cleared explicitly so a reused row does not keep another deal's distance.
				holder.distanceView.setText("");
			}
			
			// Only the exact string "1" shows the remaining count; any other value shows the sold
			// count.
			if(getDeal(position).showRemaining.equals("1")){
				holder.psView.setText("剩余"+getDeal(position).remaining);
			}else{
				holder.psView.setText("已售"+getDeal(position).soldCount);
			}
			
			break;

		case footerType:
			FooterHolder footerHolder = (FooterHolder) convertView.getTag();
			footerHolder.loadingView.setText("加载中");
			footerHolder.loadingView.startLoop();

			break;
		default:
			break;
		}
		return convertView;
	}

}
