/*
 * Binds Category rows into category_child_item views and keeps the three child views in a
 * CategoryHolder tag, so findViewById runs once per inflated row. The check comes from comparing
 * selectedKey with each category's id, and mode decides whether the count column shows.
 * setCategories and setSelectedKey only change fields.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

import java.util.ArrayList;

/**
 * Shows one flat level of categories and checks the one whose id equals selectedKey. There is no
 * footer row.
 */
public class CategoryChildAdapter extends BaseAdapter {

	/**
	 * Built once per inflated row and stored as its tag; getView reads it back for recycled rows.
	 * arrowView is looked up but never changed here, so it keeps the state the layout gives it.
	 */
	public class CategoryHolder {
		CheckedTextView nameView;
		TextView countView;
		ImageView arrowView;
	}

	private Context context;

	/**
	 * The caller's list, held by reference; getCount calls size on it, so it must not be null.
	 */
	private ArrayList<net.teldemex.tg.service.model.Category> categories;

	private String selectedKey;
	
	/**
	 * 0 shows each category's count. Any other value hides it.
	 */
	private int mode = 0;

	public CategoryChildAdapter(Context context,
			ArrayList<net.teldemex.tg.service.model.Category> categories,
			String selectedKey, int mode) {
		super();
		this.context = context;
		this.categories = categories;
		this.selectedKey = selectedKey;
		this.mode = mode;
	}

	/**
	 * Only swaps the list. Call notifyDataSetChanged afterwards to redraw.
	 */
	public void setCategories(ArrayList<net.teldemex.tg.service.model.Category> categories) {
		this.categories = categories;
	}
	
	/**
	 * Only stores the key; notifyDataSetChanged must follow for the checked row to move.
	 */
	public void setSelectedKey(String key){
		this.selectedKey = key;	
	}
	
	@Override
	public int getCount() {

		return this.categories.size();
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	public net.teldemex.tg.service.model.Category getCategory(int position) {
		return this.categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and tagged; a recycled row already carries its holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.category_child_item, null);
			CategoryHolder holder = new CategoryHolder();
			holder.nameView = (CheckedTextView) convertView
					.findViewById(R.id.name);
			holder.countView = (TextView) convertView.findViewById(R.id.count);
			holder.arrowView = (ImageView) convertView
					.findViewById(R.id.haschild);
			convertView.setTag(holder);
		}

		CategoryHolder holder = (CategoryHolder) convertView.getTag();
		
		// selectedKey must not be null, since equals is called on it. A key matching no id leaves
		// every row unchecked.
		if (selectedKey.equals(getCategory(position).id)) {
			holder.nameView.setChecked(true);
		} else {
			holder.nameView.setChecked(false);
		}

		holder.nameView.setText(getCategory(position).name);
		// Visibility is set in both branches, so a recycled row never keeps a hidden or shown
		// count from its earlier use.
		if(mode == 0){
			holder.countView.setVisibility(View.VISIBLE);
			// Concatenated into a string, so setText always takes the count as text.
			holder.countView.setText(""+getCategory(position).count);
		}else{
			holder.countView.setVisibility(View.GONE);
		}
		
		

		return convertView;
	}

}
