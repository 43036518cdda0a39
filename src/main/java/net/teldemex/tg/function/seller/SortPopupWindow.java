/*
 * Shows the application's sort options as a full-width drop-down and reports the user's choice and
 * the popup's visibility to a SortListener. Clicking a row passes the item's sort and name to
 * onSortSelected and then closes the popup. Any dismissal fires onVisibilityChanged(View.GONE),
 * while toggle fires View.VISIBLE after showing. The listener is called without a null check, so
 * setListener must run before the popup is shown or clicked.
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
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.adapter.SortItemAdapter;
import net.teldemex.tg.service.model.SortItem;

public class SortPopupWindow extends PopupWindow
{
	private ListView sortList;
	
	private ArrayList<SortItem> sortItems;
	private SortItemAdapter sortAdapter;
	/**
	 * 默认列表展示的元素个数
	 */
	private final int DEFAULT_VISIBLE_ITEM_COUNT = 8;
	
	private SortListener listener;
	
	
	private TeldeMexApplication app;
	
	public void setListener(SortListener listener)
	{
		this.listener = listener;
	}


	public interface SortListener
	{
		void onSortSelected(String text, String sortId, boolean isLocation);
		
		/**
		 * visibility is View.VISIBLE when shown and View.GONE on any dismiss.
		 */
		void onVisibilityChanged(int visibility);
	}

	public SortPopupWindow(final Activity activity)
	{
		super(activity, null);
		
		app = (TeldeMexApplication) activity.getApplication();
		// inflate layout
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_sort, null);
        sortList = (ListView) view.findViewById(R.id.sortlist);
        // Rows map one-to-one to sortItems because the adapter below is built from the same list.
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if(sortItems.get(position).name.equals("location"))
				{
					// Location sorting needs both coordinates. Until the application has them, the
					// user sees a toast and the popup closes without calling onSortSelected.
					if(app.getLongitude() == null || app.getLatitude() == null)
					{
						CommonUtils.showToast(activity, "正在获取位置信息，请稍后重试", Toast.LENGTH_SHORT);
						dismiss();
						return;
					}
					// The third argument tells the listener that this sort depends on the current
					// position.
					listener.onSortSelected(sortItems.get(position).sort, sortItems.get(position).name, true);
				}
				else
					listener.onSortSelected(sortItems.get(position).sort, sortItems.get(position).name, false);
				dismiss();
			}
        	
        });
        // This runs for every kind of close, including a tap outside, a selection and toggle, so
        // GONE is reported from this one place only.
        setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() 
			{
				listener.onVisibilityChanged(View.GONE);
			}
        	
        });
        
        // Sort types come from the application object and are fixed when the popup is built; later
        // changes to that list are shown only after notifying sortAdapter.
        sortItems = ((TeldeMexApplication) activity.getApplication()).getSortTypes();
        sortAdapter = new SortItemAdapter(activity, sortItems);
		sortList.setAdapter(sortAdapter);
        
        DisplayMetrics metrics = new DisplayMetrics();  
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
    	int height = metrics.heightPixels;
    	
		
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Long lists are capped at half the screen height. For example, 10 items on a
		// 1920-pixel-tall display give a 960-pixel popup, while 8 or fewer items wrap their
		// content.
		if(sortItems.size() > DEFAULT_VISIBLE_ITEM_COUNT)
			setHeight((int)(0.5 * height));
		else
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus, outside touch and a non-null background together let the popup close when the
		// user taps outside it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 动画效果
        this.setAnimationStyle(R.style.push_no);
		this.update();
	}
	// 以下拉方式在parent下方弹出菜单，已显示时关闭
	public void toggle(View parent)
	{
		// VISIBLE is reported only after the popup is actually shown; the else branch relies on
		// the dismiss listener to report GONE.
		if (!this.isShowing())
		{
			this.showAsDropDown(parent);
			listener.onVisibilityChanged(View.VISIBLE);
		}
		else
		{
			this.dismiss();
		}
	}
}
