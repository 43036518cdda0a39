/*
 * Lists a district's CategoryItem streets and draws each row through
 * AreaGroupAdapter.bindGroupRow, so this column and the district column share one row layout. A
 * row is checked when its id equals selectedKey, and a street row never shows the arrow. setItems
 * and setSelectedKey only change fields, so the caller must call notifyDataSetChanged for the list
 * to redraw.
 */
package net.teldemex.tg.service.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.useche.www.R;

import java.util.ArrayList;

import net.teldemex.tg.service.model.CategoryItem;

/** The right column of the district filter: a district's streets, the selected one checked. */
public class AreaChildAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<CategoryItem> items;
    private String selectedKey;

    public AreaChildAdapter(Activity context, ArrayList<CategoryItem> items, String selectedKey) {
        this.context = context;
        this.items = items;
        this.selectedKey = selectedKey;
    }

    public void setItems(ArrayList<CategoryItem> items) {
        this.items = items;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    @Override
    public int getCount() {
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
        // The id is tested for null before equals is called on it, so a row with no id is
        // unchecked, and a null selectedKey leaves every row unchecked instead of failing.
        View row = AreaGroupAdapter.bindGroupRow(context, convertView, items.get(position).name,
                items.get(position).id != null && items.get(position).id.equals(selectedKey), false);
        return row;
    }
}
