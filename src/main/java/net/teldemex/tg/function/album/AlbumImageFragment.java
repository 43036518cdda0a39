package net.teldemex.tg.function.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.useche.www.R;

import com.b.a.b.a.d;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.polites.android.GestureImageView;

/**
 * One zoomable page showing a local image file.
 */
public class AlbumImageFragment extends Fragment{
	private GestureImageView imageView;
	private d_2 imageLoader;
	private c_2 displayOptions;
	private String imagePath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageLoader = d_2.a();
		displayOptions = new c_2.a_2()
		.a(Bitmap.Config.RGB_565)
		.a(d.EXACTLY)
		.b(R.drawable.list_thumbnail_none_m)
		.c(R.drawable.list_thumbnail_none_m)
		.b(false)
		.c(true)
		.d(true)
		.a();
		
	    View standardImage = inflater.inflate(R.layout.standard_image, container, false);
	    imageView = (GestureImageView) standardImage.findViewById(R.id.image);
	    imageView.setOnClickListener(new View.OnClickListener() {
			
			// The host must be an AlbumDetailActivity, otherwise the cast fails.
			@Override
			public void onClick(View v) {
				((AlbumDetailActivity) getActivity()).toggleBars();
			}
		});
	    imagePath = getArguments().getString("net.teldemex.tg.intent.extra.EXTRA_DATA");
	    imageLoader.a("file://" + imagePath, imageView, displayOptions);
	    return standardImage;
	}
}
