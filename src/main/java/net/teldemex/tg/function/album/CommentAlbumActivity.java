package net.teldemex.tg.function.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

import com.b.a.b.a.d;
import com.b.a.b.c_2;
import com.b.a.b.d_2;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.AlbumItem;

/**
 * Shows one comment album image full screen. Tapping the image or the close button finishes the
 * activity.
 */
public class CommentAlbumActivity extends Activity{

	private ImageView imageView;
	private AlbumItem commentAlbum;
	private c_2 options;
	private d_2 loader;
	private TextView titleView;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_comment_albums);
	     // The extra is read without a null check, so callers must always supply an AlbumItem
	     // under this key.
	     commentAlbum = (AlbumItem) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DATA");
	     imageView = (ImageView) findViewById(R.id.image);
	     imageView.setOnClickListener(closeListener);
	     findViewById(R.id.close_image).setOnClickListener(closeListener);
	     titleView = (TextView) findViewById(R.id.title);
	     
	     String title = "";
	     // Type "1" shows only the uploader's display name. Every other type also shows the upload
	     // date.
	     if(commentAlbum.type.equals("1")){
	    	 title = CommonUtils.getDisplayName(commentAlbum.uploader);
	     }else{
	    	 // uploadTime is treated as seconds. 1400000000 becomes 1400000000000 ms, and the
	    	 // 1000L keeps the product in long arithmetic.
	    	 title = commentAlbum.uploader + " 上传于 " + CommonUtils.formatDate(commentAlbum.uploadTime * 1000L, "yyyy-MM-dd");
	     }
	     titleView.setText(title);
	     
	     loader = d_2.a();
	     options = new c_2.a_2()
			.b(R.drawable.defalut_image)
			.c(R.drawable.list_thumbnail_none_m)
			.a(true)
			.c(true)
			.a(d.EXACTLY)
			.a(Bitmap.Config.RGB_565)
			.d(true)
			.a(new com.b.a.b.c.b(300))
			.a();
	     loader.a(commentAlbum.imageUrl, imageView, options);
	 }
	
	 View.OnClickListener closeListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			CommentAlbumActivity.this.finish();
		}
		 
	 };
}
