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

import java.util.List;

import net.teldemex.tg.service.model.Category;

public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<Category> categories;
	private c_2 displayOptions;
	private d_2 imageLoader;
	
	public CategoryAdapter(Context context, List<Category> categories) {
		this.context = context;
		this.categories = categories;
		this.imageLoader = d_2.a();
		this.initDisplayOptions();
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	private void initDisplayOptions() {
		displayOptions = new c_2.a_2()
					.b(R.drawable.list_thumbnail_none_m)
					.c(R.drawable.list_thumbnail_none_m)
					.b(true)
					.c(true)
					.d(true)
					.a();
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
		if(view==null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.homepage_category, null);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView text = (TextView) view.findViewById(R.id.text);
		// Category id "0" always uses a fixed icon URL instead of its own iconUrl. id must not be
		// null.
		if (getCategory(position).id.equals("0")) {
			imageLoader.a("http://www.shop.example/templates/m/images/icon-sort.png", icon,
					displayOptions);
		} else {
			// Image load exceptions are only logged, so the row still gets its text.
			try {
				imageLoader.a(getCategory(position).iconUrl, icon,
						displayOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		text.setText(this.getCategory(position).name);
		return view;
	}

}
