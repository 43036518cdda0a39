/*
 * Holds a list of Prize rows, given through setData or by subclasses through setRows, and binds
 * each one into listitem_prize with a PrizeHolder tag. Images load through the shared ImageLoader
 * with memory and disk caching, a placeholder while loading and a fallback drawable for an empty
 * or failed URL. The noPicture flag and the connection type are checked on every getView, so a
 * change of either shows on the next redraw.
 */
package net.teldemex.tg.service.adapter;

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

import java.util.List;

import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.service.model.Prize;
import net.teldemex.tg.service.model.PrizeData;

/**
 * The user's prize deals, one row each (image and title); the cloud-buys' rows too
 * (OrderListAdapter2). With the no-picture setting on, images are hidden while on a mobile
 * connection.
 */
public class PrizeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The wildcard lets subclasses supply lists of any Prize subtype. A null list means no rows,
	 * and getCount reports 0 for it.
	 */
	private List<? extends Prize> rows;
	private boolean noPicture = false;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public PrizeAdapter(Context context, PrizeData data) {
		this.context = context;
		// setData only stores the rows, so it can run before the image loader and options are set.
		setData(data);
		this.imageLoader = ImageLoader.getInstance();
		this.displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defalut_image)
					.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
					.showImageOnFail(R.drawable.list_thumbnail_none_m)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
	}

	/** Only swaps the page; the caller notifies. */
	public void setData(PrizeData data) {
		setRows(data == null ? null : data.list);
	}

	protected void setRows(List<? extends Prize> rows) {
		this.rows = rows;
	}

	public void setNoPicture(boolean noPicture) {
		this.noPicture = noPicture;
	}

	@Override
	public int getCount() {
		return rows == null ? 0 : rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount this does not handle null rows; it is only valid for positions below
		// getCount.
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrizeHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_prize, null);
			holder = new PrizeHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (PrizeHolder) convertView.getTag();
		}
		Prize prize = rows.get(position);
		holder.title.setText(prize.title);
		// Images are hidden only when the setting is on and the connection is mobile; with the
		// setting off, or on a non-mobile connection, the image is shown and loaded.
		if (noPicture && NetworkHelper.isMobileConnected(context)) {
			holder.image.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches because a recycled row may come from the branch
			// that hid its image.
			holder.image.setVisibility(View.VISIBLE);
			// ApiUrls turns the stored image value into its small-size URL before loading.
			imageLoader.displayImage(ApiUrls.getInstance(context).getImageUrlSmall(prize.image), holder.image, displayOptions);
		}
		return convertView;
	}

	class PrizeHolder {
		ImageView image;
		TextView title;
	}
}
