/*
 * Shows a two-column district picker as a drop-down popup, with groups on the left and their child
 * districts on the right, inflated from the same layout as the category picker. Clicking a group
 * with children swaps the child list, while clicking a childless group or any child reports a
 * name, street id and region id through DistanceListener and dismisses. pickedGroup and selectedId
 * hold the state toggle restores, and shownGroup is the group whose children are listed. The group
 * list is read straight from the application's district data, with no copy made here.
 */
package net.teldemex.tg.function.seller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.useche.www.R;

import java.util.ArrayList;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.service.adapter.AreaChildAdapter;
import net.teldemex.tg.service.adapter.AreaGroupAdapter;
import net.teldemex.tg.service.model.CategoryGroup;
import net.teldemex.tg.service.model.CategoryItem;

public class DistancePopup extends PopupWindow {
	private ListView groupList;
	private AreaGroupAdapter groupAdapter;
	private int shownGroup = 0;

	private ListView childList;
	private AreaChildAdapter childAdapter;
	private int pickedGroup = 0;
	private String selectedId = "0";

	private DistanceListener listener;

	/**
	 * Same list object as the application's district groups, so it is never modified here.
	 */
	private ArrayList<CategoryGroup> groups;
	private ArrayList<CategoryItem> children;

	public DistancePopup(Activity context) {
		super(context, null);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.category_filter_layout, null);
		groupList = (ListView) view.findViewById(R.id.group_list);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A click on the group already shown is not skipped; it reloads the same children.
				// Browsing a group also sets pickedGroup, so toggle reopens on the last browsed
				// group even if nothing was chosen.
				if (groups.get(position).children != null
						&& groups.get(position).children.size() > 0) {
					pickedGroup = position;
					// get child districts
					children = groups.get(position).children;
					childAdapter.setItems(children);
					childAdapter.setSelectedKey(selectedId);
					// select the group
					shownGroup = position;
					groupAdapter.setSelectedGroup(shownGroup);
					groupAdapter.notifyDataSetChanged();
					childAdapter.notifyDataSetChanged();
				} else {
					// A childless group is final: its name is reported with street id "0" and the
					// group's id as region id.
					selectedId = "0";
					pickedGroup = position;
					listener.onDistanceSelected(groups.get(position).name,
							"0", groups.get(position).id);
					dismiss();
				}
			}
		});
		// districts from app layer
		groups = ((TeldeMexApplication) context.getApplication())
				.getDistricts().groups;
		groupAdapter = new AreaGroupAdapter(context, groups, pickedGroup);
		groupList.setAdapter(groupAdapter);

		childList = (ListView) view.findViewById(R.id.child_list);
		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Both branches use the shown group's id as region. Row 0 reports the group's own
				// name with street "0", and the other rows report the child's name and id. Row 0
				// reads its name through pickedGroup, which equals shownGroup whenever the child
				// list has rows, because both paths that fill the list set them together.
				if(position == 0){
					listener.onDistanceSelected(groups.get(pickedGroup).name, "0",
							groups.get(shownGroup).id);
				} else{
					listener.onDistanceSelected(children.get(position).name, children.get(position).id,
							groups.get(shownGroup).id);
				}
				// Row 0's id is stored too, so on reopen the child adapter highlights that row.
				selectedId = children.get(position).id;
				pickedGroup = shownGroup;
				dismiss();
			}
		});
		// The child list starts empty; selectGroup or a group click fills it.
		children = new ArrayList<CategoryItem>();
		childAdapter = new AreaChildAdapter(context, children, selectedId);
		childList.setAdapter(childAdapter);

		this.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				listener.onVisibilityChanged(View.GONE);
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Height is 60% of the screen height in pixels, truncated: a 1920-pixel display gives
		// 1152.
		this.setHeight(((int) (height * 0.6)));
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.push_no);
		this.update();
	}

	public void setListener(DistanceListener listener) {
		this.listener = listener;
	}

	public interface DistanceListener {
		public void onDistanceSelected(String name, String streetId,
				String regionId);

		public void onVisibilityChanged(int visible);
	}

	/**
	 * Shows or hides the popup. Before showing, the group highlight and child list are rebuilt
	 * from pickedGroup and selectedId; unlike the category popup, the group list is not scrolled
	 * to the picked group.
	 */
	public void toggle(View anchorView) {
		if (!isShowing()) {
			groupAdapter.setSelectedGroup(pickedGroup);
			groupAdapter.notifyDataSetChanged();
			selectGroup(pickedGroup);
			showAsDropDown(anchorView);
			listener.onVisibilityChanged(View.VISIBLE);
		} else {
			dismiss();
		}
	}

	/**
	 * show right child list
	 */
	private void selectGroup(int position) {
		// Loads the given group's children and marks it shown. A group without children gets an
		// empty child list and shownGroup -1.
		if (groups.get(position).children != null
				&& groups.get(position).children.size() > 0) {
			shownGroup = position;
			// get child districts
			children = groups.get(position).children;
			childAdapter.setItems(children);
			childAdapter.setSelectedKey(selectedId);
			childAdapter.notifyDataSetChanged();
		} else {
			shownGroup = -1;

			childAdapter.setItems(new ArrayList<CategoryItem>());
			childAdapter.notifyDataSetChanged();
		}
	}
}
