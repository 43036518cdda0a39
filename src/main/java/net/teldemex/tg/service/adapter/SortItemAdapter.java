/*
 * Binds each SortItem's sort text into the name view of a sort_item row and reuses a recycled row
 * when the list offers one.
 */
package net.teldemex.tg.service.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.useche.www.R;

import java.util.ArrayList;

import net.teldemex.tg.service.model.SortItem;

/** The sort choices, one row each. */
public class SortItemAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<SortItem> items;

    public SortItemAdapter(Activity context, ArrayList<SortItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must not be null; it is the caller's list, kept by reference.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent. A recycled row is kept and only its text is replaced, since
            // the row has no other per-item state.
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_item, null);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(items.get(position).sort);
        return convertView;
    }
}
