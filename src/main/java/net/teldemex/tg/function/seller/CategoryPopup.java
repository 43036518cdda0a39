/*
 * Shows a two-column category picker as a drop-down popup: groups on the left and, for a group
 * with children, its child categories on the right. Clicking a group with children only swaps the
 * child list, while clicking a childless group or any child reports a name and id through
 * CategoryListener and dismisses. pickedGroup and selectedId hold the last committed choice so
 * toggle can restore the highlight and child list on reopen, and shownGroup tracks whose children
 * are on screen. setListener must be called before any click or toggle, because every callback
 * path calls the listener directly.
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
import net.teldemex.tg.service.adapter.CategoryChildAdapter;
import net.teldemex.tg.service.adapter.CategoryGroupAdapter;
import net.teldemex.tg.service.model.Category;

public class CategoryPopup extends PopupWindow {
	private ListView groupList;
	private CategoryGroupAdapter groupAdapter;
	/**
	 * Index of the group whose children fill the child list, or -1 after selectGroup opened on a
	 * group without children.
	 */
	private int shownGroup = 0;

	private ListView childList;
	private CategoryChildAdapter childAdapter;
	/**
	 * Group of the last committed pick; toggle reopens on it, and it is the initial highlight
	 * passed to the group adapter.
	 */
	private int pickedGroup = 0;
	/**
	 * Id of the last picked child, handed to the child adapter as its selected key; "0" after a
	 * childless group is picked.
	 */
	private String selectedId = "0";

	private CategoryListener listener;

	private ArrayList<Category> categories;
	private ArrayList<Category> childCategories;

	public CategoryPopup(Activity context, int filterType) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.category_filter_layout, null);
		groupList = (ListView) view.findViewById(R.id.group_list);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A click on the group already shown is ignored. When shownGroup is -1, every
				// group click passes this test.
				if (position != shownGroup) {
					if (categories.get(position).children != null
							&& categories.get(position).children.size() > 0) {
						// Browsing a group with children reports nothing and keeps the popup open,
						// so pickedGroup stays on the last committed choice.
						shownGroup = position;
						// get child categories
						childCategories = categories.get(position).children;
						childAdapter.setCategories(childCategories);
						childAdapter.setSelectedKey(selectedId);
						// select the group
						groupAdapter.setSelectedGroup(shownGroup);
						childAdapter.notifyDataSetChanged();
						groupAdapter.notifyDataSetChanged();
					} else {
						// A childless group is a final choice: its own name and id are reported,
						// and selectedId is cleared so no child stays highlighted on reopen.
						selectedId = "0";
						pickedGroup = position;
						listener.onCategorySelected(
								categories.get(position).name,
								categories.get(position).id);
						dismiss();
					}
				}
			}
		});
		// clone categories from app layer
		categories = (ArrayList<Category>) ((TeldeMexApplication) context
				.getApplication()).getCategories().clone();
		// ArrayList.clone is shallow, so removing an entry here leaves the application's list
		// intact. With filterType 1, remove(Object) drops the first element equal to a new
		// Category built from "countdown".
		if (filterType == 1) {
			categories.remove(new Category("countdown", null, null));
		}
		groupAdapter = new CategoryGroupAdapter(context, categories,
				pickedGroup, filterType);
		groupList.setAdapter(groupAdapter);

		childList = (ListView) view.findViewById(R.id.child_list);
		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// selectedId and pickedGroup are recorded before the callback, so a reopened popup
				// highlights this child under its group.
				selectedId = childCategories.get(position).id;
				pickedGroup = shownGroup;
				// Row 0 is reported with the parent group's name but the row's own id; other rows
				// use the child's name. For example, row 0 under group 2 reports
				// categories.get(2).name with childCategories.get(0).id.
				if (position == 0) {
					listener.onCategorySelected(
							categories.get(shownGroup).name,
							childCategories.get(position).id);
				} else {
					listener.onCategorySelected(childCategories.get(position).name,
							childCategories.get(position).id);
				}
				dismiss();
			}
		});
		// The child list starts empty; selectGroup or a group click fills it.
		childCategories = new ArrayList<Category>();
		childAdapter = new CategoryChildAdapter(context, childCategories,
				selectedId, filterType);
		childList.setAdapter(childAdapter);

		// Every dismissal, whether by a pick, by toggle or by a touch outside, reports GONE to the
		// listener.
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
		// Focus, outside-touchable and a background drawable together let a touch outside the
		// popup dismiss it.
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.push_no);
		this.update();
	}

	public void setListener(CategoryListener listener) {
		this.listener = listener;
	}

	public interface CategoryListener {
		public void onCategorySelected(String text, String value);

		public void onVisibilityChanged(int visible);
	}

	/**
	 * Shows the popup if hidden, otherwise dismisses it. Before showing, the group highlight,
	 * scroll position and child list are reset from pickedGroup and selectedId, so a group that
	 * was only browsed is not what reopens.
	 */
	public void toggle(View anchorView) {
		if (!isShowing()) {
			groupAdapter.setSelectedGroup(pickedGroup);
			groupAdapter.notifyDataSetChanged();
			groupList.setSelection(pickedGroup);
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
		// empty child list and shownGroup -1, so the next group click is never treated as a
		// repeat.
		if (categories.get(position).children != null
				&& categories.get(position).children.size() > 0) {
			shownGroup = position;
			// get child categories
			childCategories = categories.get(position).children;
			childAdapter.setCategories(childCategories);
			childAdapter.setSelectedKey(selectedId);
			childAdapter.notifyDataSetChanged();
		} else {
			shownGroup = -1;

			childAdapter.setCategories(new ArrayList<Category>());
			childAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only stores the group for the next toggle; the adapters are refreshed when toggle runs.
	 */
	public void setSelectedGroup(int selectedGroup) {
		this.pickedGroup = selectedGroup;
	}

	public void setShownGroup(int shownGroup) {
		this.shownGroup = shownGroup;
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}
}
