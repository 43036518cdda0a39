/*
 * Binds a paged list of sellers from a BranchList to list rows, adding one extra "loading" footer
 * row while the server reports more pages. getCount caches the seller count in itemCount, and
 * getPoi and getItemViewType use that cached value to tell seller rows from the footer. getView
 * inflates a layout for each view type only when no recycled row is given and keeps the row's
 * widgets in a holder stored as the view's tag. Seller photos go through the shared ImageLoader
 * unless the no-image setting is on and the device is on a mobile connection.
 */
package net.teldemex.tg.function.seller;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.service.model.Seller;
import net.teldemex.tg.service.model.BranchList;

public class SellerAdapter2 extends BaseAdapter
{
	/**
	 * getItemViewType returns these values and getView switches on them, so they must stay below
	 * the 2 returned by getViewTypeCount.
	 */
	private final int typeItem = 0;
    private final int typeFooter = 1;
	private final int typeLoading = 2;
    private Context context;
    private BranchList listData;
    
    private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private boolean noImageMode = false;// 无图模式
	/**
	 * Written only by getCount and read by getPoi and getItemViewType, so both give correct
	 * answers only after getCount has run on the current listData.
	 */
	private int itemCount = 0;// 列表元素个数

	public boolean showDistance = false;
	
    @Override
    public Object getItem(int position)
    {
        return this.getPoi(position);
    }

    public SellerAdapter2(Context context, BranchList data)
    {

        this.context = context;
        this.listData = data;
        this.imageLoader = ImageLoader.getInstance();
        // Read once here, so a later change to this setting has no effect on an adapter that
        // already exists.
        this.noImageMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false);
        this.initDisplayOptions();
    }

    /**
     * Only swaps the reference; the caller must still call notifyDataSetChanged so that getCount
     * recomputes itemCount and the list redraws.
     */
    public void setListData(BranchList listData)
    {
        this.listData = listData;
    }

    
    private void initDisplayOptions()
	{
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_image_square)// 默认图片
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)// 连接错误或空Uri或检查不到时
				.showImageOnFail(R.drawable.list_thumbnail_none_m).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}
    
	@Override
	public int getCount()
	{
		// Example: 20 items on page 1 of 3 gives 21 rows, with the footer at position 20. On the
		// last page it gives 20 rows. An empty or null item list gives 0 rows even if more pages
		// remain, so no footer is shown.
		int count = 0;
		if (listData.items != null)
		{
			// 列表对象不为空时
			itemCount = listData.items.size();
			if (itemCount > 0)
			{
				count = itemCount;
				// 存在更多数据时，返回列表元素数目加一
				if (listData.currentPage < listData.pageCount)
					count = itemCount + 1;
			}
		}
		return count;
	}

    public Seller getPoi(int position)
	{
		// The footer position, or any position past it, yields null, so callers must not read
		// fields from the result for the footer row.
		if (position < itemCount)
			return listData.items.get(position);
		return null;
	}

    @Override
    public int getViewTypeCount()
	{
		return 2;
	}

    @Override
    public int getItemViewType(int position)
	{
		// The footer is the row just past the last seller and exists only when getCount added it.
		if (position == itemCount)
			return typeFooter;
		return typeItem;
	}

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	int viewType = getItemViewType(position);
        // A recycled row already carries the holder for its own view type, because ListView reuses
        // rows by the type from getItemViewType.
        if (convertView == null)
        {
        	switch (viewType)
			{
				case typeItem:
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.listitem_poi, null);
		            PoiHolder holder = new PoiHolder();
		            holder.photo       = (ImageView) convertView.findViewById(R.id.image);
		            holder.name        = (TextView) convertView.findViewById(R.id.name);
		            holder.ratingBar   = (RatingBar) convertView.findViewById(R.id.avg_score_rating);
		            holder.ratingCount = (TextView) convertView.findViewById(R.id.rating_count);
					holder.price       = (TextView) convertView.findViewById(R.id.price);
		            holder.category    = (TextView) convertView.findViewById(R.id.cate);
		            holder.area        = (TextView) convertView.findViewById(R.id.area);
		            holder.distance    = (TextView) convertView.findViewById(R.id.distance);
		            holder.discount    = (TextView)convertView.findViewById(R.id.discount_container);
		            holder.tagPaySeller = (TextView)convertView.findViewById(R.id.tag_pay_seller);
		            convertView.setTag(holder);
					break;
				}
				case typeFooter:
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.list_footer_more, null);
					FooterHolder holder = new FooterHolder();
					holder.moreView = (PointsLoopView) convertView.findViewById(R.id.more);
					convertView.setTag(holder);
					break;
				}
				default:
					break;
			}
        }
        switch (viewType)
		{
			case typeItem:
			{
				PoiHolder holder = (PoiHolder) convertView.getTag();
				String photoUrl = ApiUrls.getInstance(context).getImageUrlSmall(this.getPoi(position).photo);
				try
				{
					// The photo is hidden only when the setting is on and a mobile connection is
					// active. Any exception from the network check or the loader is printed and
					// the rest of the row is still filled in.
					if (noImageMode && NetworkHelper.isMobileConnected(context))
						holder.photo.setVisibility(View.GONE);
					else
					{
						// Visibility is reset on every bind because a recycled row may have been
						// hidden by an earlier bind in no-image mode.
						holder.photo.setVisibility(View.VISIBLE);
						this.imageLoader.displayImage(photoUrl, holder.photo,displayOptions);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Otherwise the text is cleared so that a recycled row does not keep the distance
				// of a previous seller.
				if (showDistance && this.getPoi(position).distance != null)
					holder.distance.setText(CommonUtils.formatDistance(this.getPoi(position).distance));
				else
					holder.distance.setText("");

				holder.name.setText(this.getPoi(position).name);
				holder.price.setText("人均" + this.getPoi(position).averagePrice + "元");
				holder.ratingBar.setRating(this.getPoi(position).rating);

				holder.ratingCount.setText(this.getPoi(position).ratingCount + "评价");
				holder.category.setText(this.getPoi(position).category);
				holder.area.setText(this.getPoi(position).area);
				// A null discount or the exact string "0" hides the discount label; any other
				// value shows it.
				if (this.getPoi(position).discount == null || this.getPoi(position).discount.equals("0"))
				{
					holder.discount.setVisibility(View.GONE);
				}
				else
				{
					holder.discount.setVisibility(View.VISIBLE);
				}
				// The pay tag is shown only for sellers whose payInfo is non-null.
				holder.tagPaySeller.setVisibility(this.getPoi(position).payInfo == null ? View.GONE : View.VISIBLE);
				break;
			}
			case typeFooter:
			{
				FooterHolder holder = (FooterHolder) convertView.getTag();
				// The loop animation restarts on every bind, so each time the footer comes into
				// view it shows the loading text.
				holder.moreView.setText("加载中");
				holder.moreView.startLoop();
				break;
			}
			default:
				break;
		}
        return convertView;
    }
    public class FooterHolder
	{
		PointsLoopView moreView;
	}
    class PoiHolder
    {
    	ImageView photo;
        TextView name;
        RatingBar ratingBar;
        TextView ratingCount;
        TextView price;
        TextView category;
        TextView area;
        TextView distance;
        TextView discount;
        
        TextView tagPaySeller;
    }
  
}
