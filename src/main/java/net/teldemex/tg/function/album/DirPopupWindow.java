/*
 * Drop-down list of image folders, built from a map of folder name to image paths. Names are
 * sorted, with one fixed entry moved to the front, and each row shows the folder's first image as
 * its cover and its path count. Choosing a row reports the name to the listener and dismisses the
 * popup. Showing and dismissing report VISIBLE and GONE. The listener must therefore be set before
 * toggle, an item click, or a dismissal.
 */
package net.teldemex.tg.function.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DirPopupWindow extends PopupWindow{
	private ListView listView;
	private DirSelectListener listener;
	private HashMap<String, List<String>> dirMap;
	/**
	 * The same list backs the adapter and the click handler, so list positions index it directly.
	 */
	List<String> dirNames;
	
	/**
	 * onPopupVisibility receives View.VISIBLE when the popup opens and View.GONE when it is
	 * dismissed.
	 */
	public interface DirSelectListener{
		public void onDirSelected(String dirName);
		public void onPopupVisibility(int visibility);
	}
	
	public void setListener(DirSelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Reads the outer dirMap to find each row's cover image and count.
	 */
	class DirListAdapter extends BaseAdapter{
		
		List<String> names;
		Context context;
		private ImageLoader imageLoader;
		private DisplayImageOptions displayOptions;
		
		@Override
		public Object getItem(int position) {
			return getName(position);
		}

		public DirListAdapter(Context context, List<String> names){
			this.names = names;
			this.context = context;
			imageLoader = ImageLoader.getInstance();
			// Folder covers are small, so they are downsampled by an integer factor and also
			// cached in memory for fast scrolling.
			displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defalut_image_square)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
			.showImageOnFail(R.drawable.list_thumbnail_none_m)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		}
		
		@Override
		public int getCount() {
			return names.size();
		}

		public String getName(int position){
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated only when none can be recycled. The holder stored as the tag
			// saves repeated findViewById calls.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_select_dir, parent, false);
				DirViewHolder holder = new DirViewHolder();
				holder.cover = (ImageView) convertView.findViewById(R.id.image);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.countView = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			}
			
			DirViewHolder holder = (DirViewHolder) convertView.getTag();
			holder.nameView.setText(getName(position));
			// Names come from the map's keys, so only a folder with an empty path list skips this.
			// A folder with 12 paths shows "(12)" and its first path as the cover.
			if(dirMap.containsKey(getName(position)) && dirMap.get(getName(position)).size() > 0){
				imageLoader.displayImage("file://" + dirMap.get(getName(position)).get(0), holder.cover, displayOptions);
				holder.countView.setText("(" + dirMap.get(getName(position)).size() + ")");
			}
			
			return convertView;
		}
		
		class DirViewHolder{
			ImageView cover;
			TextView nameView;
			TextView countView;
		}
	}
	
	public DirPopupWindow(Activity activity, HashMap<String, List<String>> dirMap){
		super(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.select_dir_dialog, null);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes dirNames directly because the adapter was built on that exact
				// list.
				listener.onDirSelected(dirNames.get(position));
				dismiss();
			}
			
		});
		this.dirMap = dirMap;
		
		// Copying the keys into a new list keeps the sort from touching the map. Strings sort in
		// natural (UTF-16 code unit) order.
		dirNames = new ArrayList<String>(this.dirMap.keySet());
		Collections.sort(dirNames);
		// the "all pictures" entry is always listed first
		if(dirNames.remove("全部图片")){
			dirNames.add(0, "全部图片");
		}
		listView.setAdapter(new DirListAdapter(activity, dirNames));
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				listener.onPopupVisibility(View.GONE);
			}
		});

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int displayHeight = displayMetrics.heightPixels;
		
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The width matches the parent, and the height is 60% of the display, so a 1920 px tall
		// screen gives 1152 px.
		setHeight((int) (displayHeight * 0.6));
		// Focusable and outside-touchable together with a background drawable let a tap outside
		// close the popup. That tap fires the dismiss listener, which reports GONE.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.push_no);
		update();
	}
	
	/**
	 * Opens below the anchor view when hidden, otherwise dismisses, which reports GONE through the
	 * dismiss listener.
	 */
	public void toggle(View view){
		if(!isShowing()){
			showAsDropDown(view);
			listener.onPopupVisibility(View.VISIBLE);
		}else{
			dismiss();
		}
	}
	
	
}
