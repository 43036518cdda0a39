/*
 * Shows one seller's details: images, rating, address, phone, recommended deals, deposit, a pay
 * entry and user comments. The seller passed in the intent is bound at once by bindSeller, so the
 * screen fills right away. SellerRefreshTask then fetches the full record, replaces the seller
 * field and calls bindSeller again, followed by bindDetails. Every click listener reads the seller
 * field when clicked, so after the refresh they act on the fetched record. Images are skipped when
 * the no-picture setting is on and the device is on a mobile connection.
 */
package net.teldemex.tg.function.seller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.GeneralWebView;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.function.map.SellerLocationMap;
import net.teldemex.tg.service.response.CouponResponse;
import net.teldemex.tg.service.model.AlbumItem;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Seller;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SellerDetailActivity extends BaseActivity {

    private Seller seller;
    private ImageView imageView;
    private ImageView picView;
    private TextView imageInfoText;
    private TextView titleText;
    private TextView priceText;
    private RatingBar avgRatingBar;
    private TextView avgScoreText;
    private RatingBar bottomRatingBar;
    private TextView bottomScoreText;

    private LinearLayout poiCommentLayout;
    private TextView addrText;

    private LinearLayout commentLayout;
    private LinearLayout recommendLayout;
    private SharedPreferences prefs;
    private View phoneView;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    private LayoutInflater inflater;

    /**
     * Read once in onCreate from the default shared preferences; bindSeller uses it together with
     * the current network type.
     */
    private boolean noPicMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initLayout(R.layout.fragment_poi_detail_new);
	showTitleRes(R.string.poi_detail);
	seller = ((Seller) (getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER")));
	inflater = getLayoutInflater();
	imageView = (ImageView) findViewById(R.id.image);
	imageView.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		// The album opens only for a non-empty image list, built as a Deal from the seller's name,
		// images and address.
		if (seller.images != null && seller.images.size() > 0) {
		    CommonUtils.showAlbum(SellerDetailActivity.this, new Deal(
			    seller.name, seller.images, seller.address));
		} else {
		    CommonUtils.showToast(SellerDetailActivity.this, "该团购无相册",
			    Toast.LENGTH_SHORT);
		}
	    }

	});
	picView = (ImageView) findViewById(R.id.pic);
	DisplayMetrics dm = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(dm);
	int screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
	ViewGroup.LayoutParams params = picView.getLayoutParams();
	// Keeps the picture at half the screen width, so a 1080-pixel-wide screen gives a
	// 540-pixel-tall box.
	params.height = screenWidth / 2;
	picView.setLayoutParams(params);
	imageInfoText = (TextView) findViewById(R.id.image_info);
	titleText = (TextView) findViewById(R.id.title);
	priceText = (TextView) findViewById(R.id.price);
	avgRatingBar = (RatingBar) findViewById(R.id.avg_scroe_bar);
	avgScoreText = (TextView) findViewById(R.id.average_score);
	bottomRatingBar = (RatingBar) findViewById(R.id.avg_scroe_bar_bottom);
	bottomScoreText = (TextView) findViewById(R.id.average_score_bottom);
	poiCommentLayout = (LinearLayout) findViewById(R.id.poi_comment);
	commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
	imageLoader = ImageLoader.getInstance();
	// Shows one drawable while loading and another for an empty or failed URI, caches in memory
	// and on disk, and follows EXIF orientation.
	imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalut_image).showImageForEmptyUri(R.drawable.list_thumbnail_none_m).showImageOnFail(R.drawable.list_thumbnail_none_m).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true).build();
	prefs = PreferenceManager.getDefaultSharedPreferences(this);
	// Defaults to false, so images load unless the user has turned this setting on.
	noPicMode = prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false);
	phoneView = findViewById(R.id.phone);
	phoneView.setOnClickListener(new PhoneClickListener());
	findViewById(R.id.deal_detail_info).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View view) {
			Intent i = new Intent(SellerDetailActivity.this,
				GeneralWebView.class);
			i.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", seller.name);
			// The page URL carries the seller id and the current session id as the token, so the
			// web view shows this seller for the signed-in session.
			i.putExtra(
				"net.teldemex.tg.intent.extra.EXTRA_URL",
				"https://shop.example/api.php/?r=/seller/info&appcode=YOUR_APP_CODE&data-render=3g:content&id="
					+ seller.id
					+ "&token="
					+ ApiFacade.getInstance(
						SellerDetailActivity.this)
						.getSessionId());
			startActivity(i);
		    }

		});
	addrText = (TextView) findViewById(R.id.addr);
	recommendLayout = (LinearLayout) findViewById(R.id.recommend_layout);
	addrText.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		Intent i = new Intent(SellerDetailActivity.this,
			SellerLocationMap.class);
		// The map gets the whole seller object, not just its address.
		i.putExtra("net.teldemex.tg.intent.extra.ARG1", seller);
		startActivity(i);
	    }

	});
	// The first bind uses the intent's seller; the refresh task sends that seller's id and rebinds
	// when the fetched record arrives.
	bindSeller();
	new SellerRefreshTask(this).execute();
    }

    /**
     * which is the index of the tapped item, and the items come from the same comma split, so
     * tapping the second entry dials the second number.
     */
    class DialSelectListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    Intent callIntent = new Intent(Intent.ACTION_DIAL,
		    Uri.parse("tel:" + seller.phone.split(",")[which]));
	    startActivity(callIntent);
	}

    }

    class PhoneClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	    // several comma-separated numbers: let the user pick one
	    if (seller.phone != null && seller.phone.split(",").length > 1) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
			SellerDetailActivity.this);
		// Each comma-separated number becomes one dialog item, and DialSelectListener splits the
		// string again to find the tapped one.
		builder.setItems(seller.phone.split(","), new DialSelectListener())
			.create().show();
	    } else {
		// A single number is passed to the dialer as is; ACTION_DIAL only opens the dialer and
		// does not place the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL,
			Uri.parse("tel:" + seller.phone));
		startActivity(callIntent);
	    }
	}

    }

    /**
     * Fills the header from the current seller field, and can be called again after the refresh.
     * The image count shows the list size only when there are two or more images; otherwise it
     * shows "1", also when the list is null or empty.
     */
    private void bindSeller() {
	if (seller.images != null && (seller.images.size() > 1)) {
	    imageInfoText.setText("" + seller.images.size());
	} else {
	    imageInfoText.setText("1");
	}
	// Both image views load the same large image URL. Each load has its own try so that a failure
	// in one does not stop the rest of the binding.
	try {
		if (noPicMode && NetworkHelper.isMobileConnected(this)) {
			imageView.setVisibility(View.GONE);			
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(ApiUrls.getInstance(this)
					.getImageUrlLarge(seller.image), imageView, imageOptions);
		}
	} catch (Exception e) {
	    e.printStackTrace();
	}
	try {
		if (noPicMode && NetworkHelper.isMobileConnected(this)) {
			picView.setVisibility(View.GONE);			
		} else {
			picView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(ApiUrls.getInstance(this)
					.getImageUrlLarge(seller.image), picView, imageOptions);
		}
	} catch (Exception e) {
	    e.printStackTrace();
	}
	titleText.setText(seller.name);
	priceText.setText("人均￥" + seller.averagePrice);
	// A null or zero score counts as no rating: both bars show 0 and both labels show the
	// no-rating text. Otherwise the two bar-and-label pairs show the same score.
	if (seller.score != null && seller.score != 0) {
	    avgRatingBar.setRating(seller.score);
	    bottomRatingBar.setRating(seller.score);
	    avgScoreText.setText(seller.score + "分");
	    bottomScoreText.setText(seller.score + "分");
	} else {
	    avgRatingBar.setRating(0);
	    bottomRatingBar.setRating(0);
	    avgScoreText.setText("暂无评价");
	    bottomScoreText.setText("暂无评价");
	}
	addrText.setText(seller.address);
    }

    /**
     * Runs only after a successful refresh and adds one row per deal and one per comment to their
     * layouts. Deposit, pay entry and comments each depend on their own field being present.
     */
    private void bindDetails() {
	if (seller.deals != null) {
	    findViewById(R.id.recommend_container).setVisibility(View.VISIBLE);
	    recommendLayout.setVisibility(View.VISIBLE);
	    for (final Deal deal : seller.deals) {
		View view = inflater.inflate(R.layout.listitem_poirecommend,
			recommendLayout, false);
		((TextView) view.findViewById(R.id.title)).setText(deal.title);
		((TextView) view.findViewById(R.id.price)).setText(deal.price + "");
		((TextView) view.findViewById(R.id.value)).setText("￥"
			+ deal.marketPrice);
		((TextView) view.findViewById(R.id.value)).getPaint().setFlags(
			Paint.ANTI_ALIAS_FLAG
				| Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) view.findViewById(R.id.sales)).setText("已售"
			+ deal.soldCount);
		ImageView dealImageView = (ImageView) view
			.findViewById(R.id.image);
		try {
		    imageLoader.displayImage(ApiUrls.getInstance(this)
			    .getImageUrlLarge(deal.image), dealImageView,
			    imageOptions);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// deal is final per iteration, so each row opens its own deal.
		view.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			CommonUtils.openDeal(SellerDetailActivity.this, deal, deal.id);
		    }
		});
		recommendLayout.addView(view);
	    }
	}
	// The deposit tag shows unless the deposit is null or the string "0".
	if (seller.deposit != null && !seller.deposit.equals("0")) {
	    findViewById(R.id.tag).setVisibility(View.VISIBLE);
	    ((TextView) findViewById(R.id.discount)).setText("商家当前保证金额 ￥ "
		    + seller.deposit + "元");
	} else {
	    findViewById(R.id.tag).setVisibility(View.GONE);
	}
	// The pay entry appears only when payConfig is set. Tapping it sends a user without a service
	// to the login screen; everyone else goes to PaySellerAty with the current seller.
	if (null != seller.payConfig) {
		findViewById(R.id.ll_pay_seller).setVisibility(View.VISIBLE);
		findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!ServiceHolder.hasService(SellerDetailActivity.this)) {
					CommonUtils.showLogin(SellerDetailActivity.this);
				} else {
					Intent intent = new Intent(SellerDetailActivity.this, PaySellerAty.class);
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
					startActivity(intent);
				}
			}
		});
	}
	if (seller.comments != null && seller.comments.size() > 0) {
	    poiCommentLayout.setVisibility(View.VISIBLE);
	    // Comments marked anonymous with "1" show a masked name. time is in seconds and is
	    // multiplied by 1000L so the math is done in long: 1,500,000,000 seconds becomes
	    // 1,500,000,000,000 ms, which is too large for an int.
	    for (AlbumItem albumItem : seller.comments) {
		View view = inflater.inflate(R.layout.listitem_comment,
			commentLayout, false);
		((TextView) view.findViewById(R.id.user_name))
			.setText(albumItem.anonymous.equals("1") ? CommonUtils
				.maskName(albumItem.userName) : albumItem.userName);
		((TextView) view.findViewById(R.id.feedback_time)).setText(CommonUtils.formatDate(
			albumItem.time * 1000L, "yyyy-MM-dd"));
		((RatingBar) view.findViewById(R.id.rating_bar))
			.setRating(albumItem.score);
		((TextView) view.findViewById(R.id.comment)) .setText(albumItem.content);
		commentLayout.addView(view);
	    }
	}
    }    

    @Override
    protected void handleAction(int id) {
	// Only the back id is handled, and super is not called, so other action ids do nothing on this
	// screen.
	if (id == BACK_ID) {
	    finish();
	}
    }

    /**
     * Fetches the full seller record for the current id. Any parameters given to execute are
     * ignored; the task always builds its own list.
     */
    class SellerRefreshTask extends
	    AsyncTask<List<NameValuePair>, Void, String> {

	private Context context;
	private CouponResponse response;

	public SellerRefreshTask(Context context) {
	    this.context = context;
	}

	@Override
	protected String doInBackground(List[] p) {
	    return doRequest(p);
	}

	@Override
	protected void onPostExecute(String result) {
	    handleResult(result);
	}

	protected String doRequest(List<NameValuePair>... params) {
	    List<NameValuePair> paramList = new ArrayList<NameValuePair>();
	    // The filter value is sent as it stands, together with the seller id from the intent.
	    paramList.add(new BasicNameValuePair("rps-filter", "p-c-img"));
	    paramList.add(new BasicNameValuePair("id", seller.id));
	    response = ApiClient.getInstance(context).fetchSellerInfo(paramList);
	    return response.status;
	}

	protected void handleResult(String status) {
	    if (status.equals("ok")) {
		// The fetched record replaces the field before rebinding, so both binds and all later
		// clicks use it.
		seller = response.data;
		bindSeller();
		bindDetails();
	    } else if (status.equals("server.netover")) {
		// network errors are not reported on this screen
	    } else {
		// Any status other than "ok" or network-over shows the message mapped from the response
		// error code.
		ErrorMessages em = new ErrorMessages();
		CommonUtils.showToast(context, em.getMessage(response.errorCode),
			Toast.LENGTH_SHORT);
	    }
	}
    }
}
