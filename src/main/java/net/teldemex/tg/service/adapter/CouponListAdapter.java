/*
 * Feeds a paged coupon list into a ListView: each coupon becomes a brief row, and while more pages
 * remain one extra footer row shows a looping loading indicator. getCount reads the current page
 * data and caches the coupon count in cachedCount. getCoupon and getItemViewType use that cached
 * count to tell coupon rows from the footer, so they rely on the list view calling getCount before
 * it binds rows. Row views are inflated once per type and reused through holders kept in the view
 * tag.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.service.model.Coupon;

public class CouponListAdapter extends BaseAdapter{
	
	private final int itemType = 0;
	private final int footerType = 1;
	private final int loadingType = 2;
	
	class CouponHolder{
		TextView titleView;
		TextView passwordView;
		TextView orderIdView;
		TextView timeView;
		TextView countView;
	}
	
	public class FooterHolder{
		PointsLoopView loadingView;
	}
	
	private Context context;

	private net.teldemex.tg.service.model.CouponList pageData;

	/**
	 * Coupon count from the most recent getCount call; it is the boundary between coupon rows and
	 * the footer position.
	 */
	private int cachedCount = 0;

	
	public CouponListAdapter(Context context,
			net.teldemex.tg.service.model.CouponList pageData) {
		super();
		this.context = context;
		this.pageData = pageData;
	}
	
	/**
	 * Does not call notifyDataSetChanged itself, so the list shows the new data only once that is
	 * called.
	 */
	public void setPageData(net.teldemex.tg.service.model.CouponList pageData) {
		this.pageData = pageData;
	}

	@Override
	public int getCount() {
		int count = 0;
		if(pageData.coupons!=null){
			cachedCount = pageData.coupons.size();
			if(cachedCount > 0) {
				// Adds a footer row only while pages remain; for example 10 coupons on page 1 of 3
				// give 11 rows, with the footer at position 10. A null or empty coupon list gives
				// 0 rows even if more pages exist.
				if(pageData.currentPage < pageData.totalPages) {
					count = cachedCount + 1;
				}else {
					count = cachedCount;
				}
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getCoupon(position);
	}

	public Coupon getCoupon(int position){
		// Returns null for the footer position, so callers must check the view type before using
		// the result.
		if(position< cachedCount ){
			return this.pageData.coupons.get(position);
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
		// Only the position right after the last coupon is the footer.
		if(position == cachedCount) {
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
		// Views are inflated only when none is recycled; the list hands back views of the same
		// type, so the tag always holds the matching holder.
		if(convertView == null){
			switch (type) {
			case itemType:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_coupon_brief, null);
				CouponHolder holder = new CouponHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.passwordView= (TextView)convertView.findViewById(R.id.coupon_password);
				holder.orderIdView = (TextView)convertView.findViewById(R.id.order_id);
				holder.timeView = (TextView)convertView.findViewById(R.id.time);
				holder.countView = (TextView)convertView.findViewById(R.id.count);
				convertView.setTag(holder);
				
				break;
			case footerType:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_footer_more, null);
				FooterHolder footerHolder = new FooterHolder();
				footerHolder.loadingView =  (PointsLoopView)convertView.findViewById(R.id.more);
				convertView.setTag(footerHolder);
				
				break;
			default:
				break;
			}
		}
		
		switch (type) {
		case itemType:
			CouponHolder holder = (CouponHolder)convertView.getTag();
			
			holder.titleView.setText(""+getCoupon(position).deal.name);
			holder.passwordView.setText("券号:"+getCoupon(position).number+" 密码:"+getCoupon(position).password);
			holder.orderIdView.setText("订单号:"+getCoupon(position).orderId);
			// expireTime is a string of seconds; it is scaled to milliseconds before formatting,
			// for example "60" becomes 60000.
			holder.timeView.setText("有效期至:"+CommonUtils.formatDate(Long.parseLong(getCoupon(position).expireTime)*1000L));
			holder.countView.setText(getCoupon(position).count);
			
			break;
			
		case footerType:
			FooterHolder footerHolder = (FooterHolder)convertView.getTag();
			// The footer restarts its loading animation every time it is bound.
			footerHolder.loadingView.setText("加载中");
			footerHolder.loadingView.startLoop();
			
			break;
		default:
			break;
		}
		return convertView;
	}

}
