/*
 * Lists top-level Category rows through AreaGroupAdapter.bindGroupRow, so they look the same as
 * the district filter's left column. The row at index selectedGroup is checked, and a row shows
 * the arrow when its children list is non-null and not empty.
 */
package net.teldemex.tg.service.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.teldemex.tg.service.model.Category;

/**
 * The left column of the category filter: top-level categories, the selected one checked, an
 * arrow on those with children.
 */
public class CategoryGroupAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<Category> categories;
    private int selectedGroup;

    /** filterType is the one the child column gets; the group column always hides counts. */
    public CategoryGroupAdapter(Activity context, ArrayList<Category> categories, int selectedGroup, int filterType) {
        this.context = context;
        this.categories = categories;
        // An index into categories; -1 or any other out-of-range value leaves every row unchecked.
        this.selectedGroup = selectedGroup;
    }

    /**
     * Only stores the index; notifyDataSetChanged must follow for the check to move.
     */
    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category category = categories.get(position);
        return AreaGroupAdapter.bindGroupRow(context, convertView, category.name, position == selectedGroup,
                category.children != null && !category.children.isEmpty());
    }
}
