/*
 * Lists CategoryGroup districts and checks the row whose position equals selectedGroup. The class
 * also holds bindGroupRow, the row binder that AreaChildAdapter and CategoryGroupAdapter call too,
 * so all of these columns draw identical rows. A district shows the arrow only when its children
 * list is non-null and not empty.
 */
package net.teldemex.tg.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import cn.useche.www.R;

import java.util.ArrayList;

import net.teldemex.tg.service.model.CategoryGroup;

/** The left column of the district filter: districts, the selected one checked. */
public class AreaGroupAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<CategoryGroup> groups;
    /**
     * An index, not a key: a value outside 0 to count - 1, such as -1, leaves every row unchecked.
     */
    private int selectedGroup;

    public AreaGroupAdapter(Activity context, ArrayList<CategoryGroup> groups, int selectedGroup) {
        this.context = context;
        this.groups = groups;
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
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryGroup group = groups.get(position);
        return bindGroupRow(context, convertView, group.name, position == selectedGroup,
                group.children != null && !group.children.isEmpty());
    }

    /** One row of a filter's left column. */
    static View bindGroupRow(Context context, View row, String name, boolean selected, boolean hasChildren) {
        // A recycled row is reused as it is; the name, check, count and arrow are all reset below,
        // so nothing from its earlier position shows through.
        if (row == null) {
            // Inflated with no parent, so the layout root's own layout params are not applied.
            row = LayoutInflater.from(context).inflate(R.layout.category_child_item, null);
        }
        CheckedTextView nameView = (CheckedTextView) row.findViewById(R.id.name);
        nameView.setText(name);
        nameView.setChecked(selected);
        // These filter columns always hide the count, whatever the layout sets.
        row.findViewById(R.id.count).setVisibility(View.GONE);
        row.findViewById(R.id.haschild).setVisibility(hasChildren ? View.VISIBLE : View.GONE);
        return row;
    }
}
