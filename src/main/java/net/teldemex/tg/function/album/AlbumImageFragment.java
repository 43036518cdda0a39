package net.teldemex.tg.function.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.polites.android.GestureImageView;

public class AlbumImageFragment extends Fragment{
	private GestureImageView imageView;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private String imagePath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// Images decode as RGB_565 to use half the memory per pixel of ARGB_8888. They are cached
		// on disk but not in memory, so paging through many full-size images does not fill the
		// memory cache. A missing or undecodable file shows the placeholder thumbnail.
		displayOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
		.showImageOnFail(R.drawable.list_thumbnail_none_m)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
	    View standardImage = inflater.inflate(R.layout.standard_image, container, false);
	    imageView = (GestureImageView) standardImage.findViewById(R.id.image);
	    imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AlbumDetailActivity) getActivity()).toggleBars();
			}
		});
	    imagePath = getArguments().getString("net.teldemex.tg.intent.extra.EXTRA_DATA");
	    imageLoader.displayImage("file://" + imagePath, imageView, displayOptions);
	    return standardImage;
	}
}
