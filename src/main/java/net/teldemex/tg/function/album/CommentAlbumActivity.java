/*
 * Full-screen viewer for a single album image, passed in as a serialized AlbumItem extra. It
 * builds a one-line title from the item and loads the item's image URL with a 300 ms fade-in.
 * Tapping either the image or the close button finishes the activity, since both share one
 * listener.
 */
package net.teldemex.tg.function.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.AlbumItem;

public class CommentAlbumActivity extends Activity{

	private ImageView imageView;
	private AlbumItem commentAlbum;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private TextView titleView;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_comment_albums);
	     // The extra must be present, because the fields of commentAlbum are read below without a
	     // null check.
	     commentAlbum = (AlbumItem) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DATA");
	     imageView = (ImageView) findViewById(R.id.image);
	     imageView.setOnClickListener(closeListener);
	     findViewById(R.id.close_image).setOnClickListener(closeListener);
	     titleView = (TextView) findViewById(R.id.title);
	     
	     String title = "";
	     // Items of type "1" show only the uploader's display name. Any other type shows the raw
	     // uploader value, a fixed separator, and the upload date. uploadTime is in seconds, and
	     // multiplying by 1000L makes the product a long, so 1400000000 s becomes 1400000000000 ms
	     // without int overflow before it is formatted as yyyy-MM-dd.
	     if(commentAlbum.type.equals("1")){
	    	 title = CommonUtils.getDisplayName(commentAlbum.uploader);
	     }else{
	    	 title = commentAlbum.uploader + " 上传于 " + CommonUtils.formatDate(commentAlbum.uploadTime * 1000L, "yyyy-MM-dd");
	     }
	     titleView.setText(title);
	     
	     loader = ImageLoader.getInstance();
	     // resetViewBeforeLoading clears any previous bitmap before the load. An empty URI and a
	     // failed load show different placeholders.
	     options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.defalut_image)
			.showImageOnFail(R.drawable.list_thumbnail_none_m)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	     loader.displayImage(commentAlbum.imageUrl, imageView, options);
	 }
	
	 /**
	  * A field initializer runs when the instance is constructed, so this listener already exists
	  * when onCreate attaches it.
	  */
	 View.OnClickListener closeListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			CommentAlbumActivity.this.finish();
		}
		 
	 };
}
