/*
 * Shows each stored word left-aligned and adds one centred row after them that clears the history,
 * so the count is always one more than the number of words. getItem returns null for that last
 * row, which marks it apart from the words.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.useche.www.R;

import java.util.ArrayList;

/**
 * The stored search words, newest first, and one last row that clears the history.
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> items;

	public SearchHistoryAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * This does not notify the list. Callers must call notifyDataSetChanged afterwards.
	 */
	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	/** The words plus the "clear history" row at position items.size(). */
	@Override
	public int getCount() {
		// Example: three words give a count of 4, with the clear row at position 3.
		return (items == null ? 0 : items.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context).inflate(
					R.layout.search_history_list_item, parent, false);
		}
		if (position < items.size()) {
			// Gravity is set in both branches because a recycled row may have been the centred
			// clear row.
			row.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			row.setText(items.get(position));
		} else {
			row.setGravity(Gravity.CENTER);
			row.setText(R.string.deals_clear_search_history);
		}
		return row;
	}
}
