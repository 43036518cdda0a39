/*
 * Adapts a list of categories to cells that show an icon and a name, loading icons through the
 * shared image loader with memory and disk caching. A category whose id is "0" gets a fixed icon
 * address instead of its own icon URL.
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

import net.teldemex.tg.service.model.Category;

public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<Category> categories;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	
	public CategoryAdapter(Context context, List<Category> categories) {
		this.context = context;
		this.categories = categories;
		this.imageLoader = ImageLoader.getInstance();
		this.initDisplayOptions();
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	private void initDisplayOptions() {
		// No loading placeholder is set here; empty URIs and failed loads show the list thumbnail
		// placeholder.
		displayOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
					.showImageOnFail(R.drawable.list_thumbnail_none_m)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
	}
	
	public Category getCategory(int position) {
		return categories.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return this.getCategory(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A layout is inflated only when no view is recycled; a recycled view is rebound in place.
		if(view==null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.homepage_category, null);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView text = (TextView) view.findViewById(R.id.text);
		// The id is compared with equals, so each category needs a non-null id.
		if (getCategory(position).id.equals("0")) {
			imageLoader.displayImage("http://www.shop.example/templates/m/images/icon-sort.png", icon,
					displayOptions);
		} else {
			// Any exception thrown while starting the icon load is printed, and the cell still
			// gets its name.
			try {
				imageLoader.displayImage(getCategory(position).iconUrl, icon,
						displayOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		text.setText(this.getCategory(position).name);
		return view;
	}

}
