package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

import com.b.a.b.c_2;
import com.b.a.b.d_2;

import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.service.model.YungouItem;
import net.teldemex.tg.service.model.YungouPage;

/**
 * The member's cloud-buys, one row each (image and title).
 */
public class OrderListAdapter2 extends BaseAdapter {
	private Context context;
	private YungouPage page;
	private d_2 imageLoader;
	private c_2 displayOptions;

	public OrderListAdapter2(Context context, YungouPage page) {
		this.context = context;
		this.page = page;
		this.imageLoader = d_2.a();
		this.displayOptions = new c_2.a_2()
					.a(R.drawable.defalut_image)
					.b(R.drawable.list_thumbnail_none_m)
					.c(R.drawable.list_thumbnail_none_m)
					.b(true)
					.c(true)
					.d(true)
					.a();
	}

	/** Only swaps the page; BaseListActivity notifies when loading ends. */
	public void setData(YungouPage page) {
		this.page = page;
	}

	@Override
	public int getCount() {
		if (page == null || page.items == null) {
			return 0;
		}
		return page.items.size();
	}

	@Override
	public Object getItem(int position) {
		return page.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_prize, null);
			holder = new ItemHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		YungouItem item = page.items.get(position);
		holder.title.setText(item.title);
		imageLoader.a(ApiUrls.getInstance(context).getImageUrlSmall(item.image), holder.image, displayOptions);
		return convertView;
	}

	class ItemHolder {
		ImageView image;
		TextView title;
	}
}
