/*
 * Shows a list of Deal objects as grid cells, one per position. Each new row inflates
 * listitem_grid_deal once and keeps its child views in a ViewHolder stored as the view's tag;
 * recycled rows reuse that holder. getView then fills in the image, which ImageLoader loads
 * asynchronously with a fallback drawable, along with the name, price, market price, sold count
 * and an optional distance. The list is held by reference, so a caller that swaps it with setDeals
 * must also call notifyDataSetChanged.
 */
package net.teldemex.tg.function.deal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.Deal;

public class DealAdapter extends BaseAdapter {
	/**
	 * The distance is shown only when this is true and the deal's distance is non-null.
	 */
	public boolean showSubPrice = false;
	private Context context;
	private List<Deal> deals;
	private ImageLoader imageLoader;	// 定义异步加载工具
	private DisplayImageOptions imageOptions;	// 定义异步加载用到的一些参数类
	/**
	 * Set only by the three-argument constructor; it drives the image height in getView.
	 */
	private int gridWidth;
	/**
	 * Delegates to getDeal, which indexes the list directly, so the position must be below
	 * getCount.
	 */
	public Object getItem(int position) {
		return getDeal(position);
	}
	
	// 构造方法，初始一些数据
	public DealAdapter(Context ctx, List<Deal> deals) {
		this.context = ctx;
		this.deals = deals;
		imageLoader = ImageLoader.getInstance();
		initImageOptions();
	}
	
	public DealAdapter(Context ctx, ArrayList<Deal> deals, int width) {
		this(ctx, deals);
		this.gridWidth = width;
	}
	
	@Override
	public int getCount() {
		return deals.size();
	}
	/**
	 * 初始异步加载用的一些参数
	 */
	private void initImageOptions() {
		// Both an empty URI and a failed load fall back to the same list_thumbnail_none_m
		// drawable, and loaded images are kept in the memory and disk caches.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
		.showImageOnFail(R.drawable.list_thumbnail_none_m)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}
	 
	public Deal getDeal(int position) {
		return deals.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * This only swaps the reference; the grid does not redraw until notifyDataSetChanged is
	 * called, as showDeals does.
	 */
	public void setDeals(List<Deal> deals) {
		this.deals = deals;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// View lookups and image sizing happen only for newly inflated rows; recycled rows keep
		// the holder and height they were given here.
		if( convertView == null ) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_grid_deal, null);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
			// The height is half the grid width minus a 5dp margin, divided by 1.67; for example,
			// gridWidth 720 with dipToPx returning 10 gives (360 - 10) / 1.67 = 209.58, which
			// truncates to 209.
			lp.height = (int) ((gridWidth / 2 - CommonUtils.dipToPx(context, 5)) / 1.67);
			holder.image.setLayoutParams(lp);
			holder.brand = (TextView)convertView.findViewById(R.id.brand);
			holder.price = (TextView)convertView.findViewById(R.id.price);
			holder.subtitle = (TextView)convertView.findViewById(R.id.ps);
		    holder.distance = (TextView)convertView.findViewById(R.id.distance);
			holder.compare = (TextView)convertView.findViewById(R.id.duibi);
			holder.originalPrice = (TextView)convertView.findViewById(R.id.original_price);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The else branch must clear the text, or a recycled row would keep the previous deal's
		// distance.
		if( showSubPrice && getDeal(position).distance != null ) {
			holder.distance.setText(CommonUtils.formatDistance(getDeal(position).distance));
		} else {
			holder.distance.setText("");
		}
		imageLoader.displayImage(ApiUrls.getInstance(context).getImageUrlSmall(getDeal(position).image), holder.image, imageOptions);
		holder.brand.setText(getDeal(position).name );
		holder.price.setText(String.format("￥%s", CommonUtils.formatPrice(""+getDeal(position).price)));
		holder.originalPrice.setText("门市价"+CommonUtils.formatPrice(""+ getDeal(position).marketPrice) + "元");
		holder.subtitle.setText("已售" + getDeal(position).soldCount);
		if( "1".equals("0") && getDeal(position).coins != null ) {
			holder.compare.setText("获" + getDeal(position).coins + "兑币");
			holder.compare.setVisibility(View.VISIBLE);
		} else {
			holder.compare.setVisibility(View.GONE);
		}
		return convertView;
	}

 	class ViewHolder {
		ImageView image;
		TextView brand;
		TextView price;
		TextView compare;
		TextView subtitle;
		TextView originalPrice;
		TextView distance;
	}

}
