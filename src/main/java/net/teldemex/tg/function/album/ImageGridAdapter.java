/*
 * Grid adapter for choosing at most one local image. Position 0 is a fixed info cell, and
 * positions 1..n show paths[0..n-1] as thumbnails with a checkbox. The single selection is kept as
 * a path string, with an empty string meaning nothing is selected, and only the cell whose path
 * equals it is checked. Every checkbox tap passes the new selection to the listener.
 */
package net.teldemex.tg.function.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter{
	private List<String> paths;
	private Context context;
	/**
	 * Starts empty rather than null, so selectedPath.equals(path) in getView always has a
	 * receiver. Callers should clear it with "" rather than null.
	 */
	private String selectedPath = "";
	private ImageSelectListener listener;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	@Override
	public Object getItem(int position) {
		return getPath(position);
	}
	
	public interface ImageSelectListener{
		public void onImageSelected(String path);
	}
	
	public ImageGridAdapter(Context context, ArrayList<String> paths, ImageSelectListener listener){
		this.context = context;
		this.paths = paths;
		this.listener = listener;
		imageLoader = ImageLoader.getInstance();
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

	/**
	 * The list must be non-null because getCount reads its size. The grid only redraws when the
	 * caller calls notifyDataSetChanged.
	 */
	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	public void setSelectedPath(String selectedPath) {
		this.selectedPath = selectedPath;
	}
	
	/**
	 * Offset by one for the info cell, so position 3 returns paths.get(2). Position 0 or a null
	 * list returns null.
	 */
	public String getPath(int position){
		if(paths != null && position > 0){
			return paths.get(position - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// One extra cell for the info item, so 4 paths give 5 cells.
		return paths.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.imagelist_griditem, parent, false);
			GridViewHolder holder = new GridViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
			holder.infoIcon = (ImageView) convertView.findViewById(R.id.image_info);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.select);
			convertView.setTag(holder);
		}
		
		GridViewHolder holder = (GridViewHolder) convertView.getTag();
		
		// Both branches set all three visibilities because a recycled view may last have shown the
		// other kind of cell.
		if(position != 0){
			final String path = getPath(position);
			imageLoader.displayImage("file://" + path, holder.thumbnail, displayOptions);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.infoIcon.setVisibility(View.GONE);
			holder.thumbnail.setVisibility(View.VISIBLE);
			if(selectedPath.equals(path)){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			// The path is kept as the checkbox tag so the click handler reads the path of the cell
			// as it is currently bound.
			holder.checkBox.setTag(path);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String selected = (String) v.getTag();
					// Tapping the selected path clears the selection; the checkbox has already
					// unchecked itself on the click. Tapping any other path selects it and redraws
					// the grid so the previously checked cell unchecks.
					if(selected.equals(selectedPath)){
						selectedPath = "";
					}else{
						selectedPath = selected;
						ImageGridAdapter.this.notifyDataSetChanged();
					}
					// The listener receives the new path, or "" when the selection was cleared.
					listener.onImageSelected(selectedPath);
				}
			});
		}else{
			holder.thumbnail.setVisibility(View.GONE);
			holder.infoIcon.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}
	

	class GridViewHolder{
		ImageView thumbnail;
		ImageView infoIcon;
		CheckBox checkBox;
	}
}
