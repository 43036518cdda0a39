/*
 * Feeds a list with one header row for the deal, one row per review and, while more reviews
 * remain, a loading footer. getCount sets the row count and caches the review count in itemCount.
 * getReview and getItemViewType use that cached count to map positions: 0 is the header, 1 to
 * itemCount are reviews shifted by one, and itemCount+1 is the footer. getView inflates each view
 * type's layout once, keeps its widgets in a holder stored as the view's tag, and refills that
 * holder on every call.
 */
package net.teldemex.tg.function.evaluation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.function.album.CommentAlbumActivity;
import net.teldemex.tg.service.model.AlbumItem;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.ReviewList;

public class ReviewListAdapter extends BaseAdapter{
	private Context context;
	private ReviewList data;
	private Deal headerInfo;
	/**
	 * Review count cached by getCount. getReview and getItemViewType read it, so they rely on
	 * getCount having run since the data last changed.
	 */
	private int itemCount=0;
	/**
	 * View type ids must stay within 0 to 2, because getViewTypeCount reports 3 types.
	 */
	private final int TYPE_ITEM=0;
	private final int TYPE_FOOTER = 1;
	private final int TYPE_HEADER = 2;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	public ReviewListAdapter(Context context, ReviewList data, Deal header){
		this.context = context;
		this.data = data;
		this.headerInfo=header;
		imageLoader=ImageLoader.getInstance();
		// Images decode as RGB_565 with in-sample scaling and are cached in memory and on disk.
		// The square default shows while loading, and the thumbnail placeholder shows for an empty
		// or failed URL.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_image_square).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m).showImageOnFail(R.drawable.list_thumbnail_none_m)
			    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		
	}
	
	/**
	 * Only swaps the reference; itemCount is refreshed the next time getCount runs.
	 */
	public void setData(ReviewList data){
		this.data = data;
	}

	@Override
	public int getCount() {
		// Null or empty items give 0 rows, so neither header nor footer appears. Example: 10 items
		// with loaded 10 of total 25 gives 12 rows (header, 10 reviews, footer); with loaded equal
		// to total it gives 11.
		int res=0;
		if(data.items!=null){
			itemCount=data.items.size();
		if(itemCount>0){
			if(data.loaded<data.total){
				res=itemCount+2;//头部总数+1，尾部+1
			}else{
				res=itemCount+1;//头部总数+1
			}
		}
		}
		return res;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Maps a row to its review: position 3 returns items.get(2). The header at 0 and the footer at
	 * itemCount+1 return null.
	 */
	public AlbumItem getReview(int position){
		if(position>0&&position<itemCount+1)
			return data.items.get(position-1);// 去除第一个店铺
		else
			return null;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public Object getItem(int position) {
		return getReview(position);
	}
	
	/**
	 * Position itemCount+1 is the footer whenever getCount added one; every other nonzero position
	 * is a review.
	 */
	public int getItemViewType(int position){
		int type=TYPE_ITEM;
		if(position==0){
			type=TYPE_HEADER;
		}else if(position==(itemCount+1)){
			type=TYPE_FOOTER;
		}
		
	   return type;	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// The list reuses a view only for rows of the same type, so a recycled view already
		// carries the right holder. Only a fresh view is inflated and given a holder.
		if (convertView == null) {
			switch (type) {
			case TYPE_ITEM:
				convertView = LayoutInflater.from(context).inflate(R.layout.review_list_item, null);
				ReviewViewHolder holder = new ReviewViewHolder();
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
				holder.comment = (TextView) convertView.findViewById(R.id.comment);
				holder.bizReply = (TextView) convertView.findViewById(R.id.bizreply);
				holder.feedbackTime = (TextView) convertView.findViewById(R.id.feedback_time);
				holder.showAllIcon=(ImageView) convertView.findViewById(R.id.show_all);
				holder.image=(ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
				break;
			case TYPE_FOOTER:
				convertView = LayoutInflater.from(context).inflate(R.layout.list_footer_more, null);
				FooterViewHolder footerHolder = new FooterViewHolder();
				footerHolder.moreView = (PointsLoopView) convertView.findViewById(R.id.more);
				convertView.setTag(footerHolder);
				break;
			case TYPE_HEADER:
				convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_header, null);
				HeaderViewHolder headerHolder = new HeaderViewHolder();
				headerHolder.name = (TextView) convertView.findViewById(R.id.name);
				headerHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
				headerHolder.averageScore = (TextView) convertView.findViewById(R.id.average_score);
				convertView.setTag(headerHolder);
				break;
			default:
				break;
			
	       }
		}
		switch (type) {
		case TYPE_ITEM:
			ReviewViewHolder holder = (ReviewViewHolder) convertView.getTag();
			// An anonymous flag of "1" shows the name through CommonUtils.maskName instead of in
			// full.
			holder.userName.setText((getReview(position).anonymousFlag.equals("1"))?
					CommonUtils.maskName(getReview(position).userName):getReview(position).userName);
			holder.ratingBar.setRating(getReview(position).rating);
			// time holds seconds; multiplying by 1000L gives milliseconds for the date format and
			// avoids int overflow.
			holder.feedbackTime.setText(CommonUtils.formatDate(getReview(position).time*1000L, "yyyy-MM-dd"));
			// Content over 140 characters shows its first 140 plus "..." with a down arrow, unless
			// the review's expanded flag is set, which shows the full text with an up arrow.
			if (getReview(position).content.length()>140) {
				holder.showAllIcon.setVisibility(View.VISIBLE);
				if (getReview(position).expanded==true) {
					holder.showAllIcon.setImageResource(R.drawable.ic_arrow_up);
					holder.comment.setText(getReview(position).content);
				}else {
					holder.showAllIcon.setImageResource(R.drawable.ic_arrow_down);
					holder.comment.setText(getReview(position).content.substring(0, 140)+"...");
				}
			}else {
				holder.showAllIcon.setVisibility(View.GONE);
				holder.comment.setText(getReview(position).content);
			}
			if (getReview(position).bizReply==null||getReview(position).bizReply.equals("")) {
				holder.bizReply.setVisibility(View.GONE);
			}else {
				holder.bizReply.setVisibility(View.VISIBLE);
				SpannableStringBuilder replyText=new SpannableStringBuilder("商家回复:"+getReview(position).bizReply);
				ForegroundColorSpan labelColor=new ForegroundColorSpan(context.getResources().getColor(R.color.green));
				// Colours the first five characters, the label placed before the reply text,
				// green.
				replyText.setSpan(labelColor, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				holder.bizReply.setText(replyText);
			}
			if (getReview(position).imageUrl==null||getReview(position).imageUrl.equals("")) {
				holder.image.setVisibility(View.GONE);
			}else {
				holder.image.setVisibility(View.VISIBLE);
				// The row position is stored on the image, so the click handler opens the album
				// with the review of whichever row the recycled view currently shows.
				holder.image.setTag(position);
				holder.image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int reviewPosition=(Integer) v.getTag();
						Intent intent=new Intent(context,CommentAlbumActivity.class);
						intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA", getReview(reviewPosition));
						context.startActivity(intent);
					}
				});
				imageLoader.displayImage(getReview(position).imageUrl, holder.image,displayOptions);
			}
			break;
		case TYPE_FOOTER:
			FooterViewHolder footerHolder = (FooterViewHolder) convertView.getTag();
			// The footer only shows the loading text and starts its animation; nothing here
			// requests more reviews.
			footerHolder.moreView.setText("加载中");
			footerHolder.moreView.startLoop();
			break;
		case TYPE_HEADER:
			HeaderViewHolder headerHolder = (HeaderViewHolder) convertView.getTag();
			headerHolder.name.setText(headerInfo.name);
			// Float.valueOf(score + "") converts score through its string form to a float for the
			// rating bar.
			headerHolder.ratingBar.setRating(Float.valueOf(headerInfo.score+""));
			headerHolder.averageScore.setText(headerInfo.score+"分");
			
			break;
		default:
			break;
		}
		return convertView;
	}
	class ReviewViewHolder {
		TextView userName;
		RatingBar ratingBar;
		TextView comment;//feeback
		TextView bizReply;//商家回复
		TextView feedbackTime;
		ImageView showAllIcon;
		ImageView image;
	}
	public class FooterViewHolder{
		PointsLoopView moreView;
	}
	public class HeaderViewHolder {
		RatingBar ratingBar;
		TextView name;
		TextView averageScore;
	}

}
