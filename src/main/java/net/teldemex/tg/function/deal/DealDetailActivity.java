/*
 * Shows one group-buy deal: a deal passed in the launching intent is bound at once, then a
 * background task fetches the full detail by id and rebinds the screen with seller, rating,
 * purchase-notes and package sections. The view fields are filled by initViews, so it must run
 * before bindDeal or any load result. The loadAllowed flag is cleared when LoadDealTask starts and
 * set again by enableLoading, which also ends the pull refresh, so a pull or a returning screen
 * cannot start a second fetch while one is running. Favorite toggling goes to the server when
 * ServiceHolder reports a service and otherwise to a local collection cache, and both paths
 * broadcast the new state. A price bar is kept in view while the page scrolls.
 */
package net.teldemex.tg.function.deal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.AppConfig;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.cache.CacheManager;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.common.views.DealDeatilScrollView;
import net.teldemex.tg.common.views.DealPackItemView;
import net.teldemex.tg.common.views.NeedKnowItemView;
import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.common.views.RecommendView;
import net.teldemex.tg.function.album.DealAlbumActivity_;
import net.teldemex.tg.function.cart.CartListActivity;
import net.teldemex.tg.function.evaluation.EvaluationActivity;
import net.teldemex.tg.function.seller.SellerDetailActivity;
import net.teldemex.tg.function.share.ShareDialog;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.DealDetailResponse;
import net.teldemex.tg.service.model.CollectionList;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Discount;
import net.teldemex.tg.service.model.Seller;
import net.teldemex.tg.service.task.PostRequestTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Listens for clicks on the buy button and for scroll positions of the detail scroll view, which
 * onScrolled uses to place the price bar.
 */
public class DealDetailActivity extends BaseScrollviewActivity implements View.OnClickListener, DealDeatilScrollView.ScrollListener {

	/**
	 * Starts as the intent's deal, if any, and is replaced by the response deal after each
	 * successful load; it stays null until then when the intent has none.
	 */
	private Deal deal;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private ImageView picImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are optional; a deal extra lets the page show content before the network
		// reply, while the fetch itself uses only dealId.
		if (getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL") != null) {
			deal = (Deal) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL");
		}

		if (getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.DEALID") != null) {
			dealId = (String) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.DEALID");
		}

		showTitle(getString(R.string.deal_detail));
		showIconButton();
		showOptionButton();
		// initViews must come first because bindDeal writes into the views it looks up; bindDeal
		// does nothing when no deal came in the intent.
		initViews();
		bindDeal();
		loadDeal(dealId, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its ticks no longer write into views of a destroyed screen.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void initViews() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Inflated without a parent and attached to the scroll view further down.
		View contentView = layoutInflater.inflate(R.layout.fragment_dealdetail, null);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Read once; loadDealImage uses it to hide the main picture while on mobile data.
		noPicOn3g = preferences.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false);
		imageLoader = ImageLoader.getInstance();

		buildDisplayOptions();

		picImage = (ImageView) contentView.findViewById(R.id.pic);
		picImage.setOnClickListener(new AlbumClickListener());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		ViewGroup.LayoutParams params = picImage.getLayoutParams();
		// Keeps the picture at a fixed aspect ratio of the screen width, e.g. a width of 1080 px
		// gives 1080 / 1.67 = 646.7, cast to 646 px.
		params.height = (int) (screenWidth / 1.67);
		picImage.setLayoutParams(params);

		// This placeholder's top is the resting position of the price bar topView; onScrolled
		// never lets the bar go above it.
		bottomScrollView = contentView.findViewById(R.id.myscorllbottom);
		topView = contentView.findViewById(R.id.myscorlltop);
		priceText = (TextView) topView.findViewById(R.id.price);
		valueText = (TextView) topView.findViewById(R.id.value);
		buyButton = (TextView) topView.findViewById(R.id.buy);
		compareText = (TextView) topView.findViewById(R.id.duibi);

		salesText = (TextView) contentView.findViewById(R.id.sales);

		buyButton.setOnClickListener(this);
		dealTagsLayout = (LinearLayout) contentView.findViewById(R.id.deal_tags);
		ratingView = contentView.findViewById(R.id.rating);
		// Opens the evaluation screen; onDealLoaded later turns clickability off when the deal has
		// no ratings.
		ratingView.setOnClickListener(new ToEvaluationClickListener());

		dealCountText = (TextView) contentView.findViewById(R.id.all_seller_deal_count);
		commentCountText = (TextView) contentView.findViewById(R.id.all_seller_comment_count);
		sellerScoreText = (TextView) contentView.findViewById(R.id.seller_score);
		sellerRatingBar = (RatingBar) contentView.findViewById(R.id.seller_rating_bar);

		ratingBar = (RatingBar) contentView.findViewById(R.id.rating_bar);
		ratingText = (TextView) contentView.findViewById(R.id.rating_text);
		ratingCountText = (TextView) contentView.findViewById(R.id.rating_count);

		branchNameView = (TextView) contentView.findViewById(R.id.branchname);
		titleText = (TextView) contentView.findViewById(R.id.title);

		loadingView = (PointsLoopView) contentView.findViewById(R.id.loadtips);
		sellerImage = (ImageView) contentView.findViewById(R.id.iv_seller);
		loadingView.start();
		merchantContainer = contentView.findViewById(R.id.merchant_container);
		branchNameText = (TextView) contentView.findViewById(R.id.branch_name);

		allSellerContainer = contentView.findViewById(R.id.all_seller_container);
		allSellerContainerText = (TextView) contentView.findViewById(R.id.all_seller_container_text);

		contentView.findViewById(R.id.all_seller_container).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(DealDetailActivity.this, SellerDetailActivity.class);
				Seller seller = new Seller();
				// Only the seller id is filled in, taken from the current deal, which must be set
				// by the time of the click.
				seller.id = deal.sellerId;
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);

				startActivity(intent);
			}
		});

		contentView.findViewById(R.id.check_detail_container).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.openDetails(DealDetailActivity.this, deal, dealId);
			}
		});

		remainingTimeText = (TextView) contentView.findViewById(R.id.remaining_time);

		((DealDeatilScrollView) scrollView.getRefreshableView()).setOnScrollListener(this);
		// Also repositions the bar after each layout pass, because a layout pass puts topView back
		// where its parent lays it out.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				onScrolled(scrollView.getRefreshableView().getScrollY());
			}
		});

		// A pull reloads the deal with the cache flag set.
		scrollView.setOnRefreshListener(new PullRefreshListener());
		scrollView.addView(contentView);

		// The cart bar is added to rootView, outside the scrolling content, and stays hidden until
		// updateBuyState shows it.
		initCartBar();
		purchaseNotesContainer = (LinearLayout) contentView.findViewById(R.id.purchase_notes);
		needKnowLabel = contentView.findViewById(R.id.needknow_label);
		purchaseNotesLayout = contentView.findViewById(R.id.purchase_notes_layout);
		packageLayout = contentView.findViewById(R.id.dealinfo_package_layout);
		packageContainer = (LinearLayout) contentView.findViewById(R.id.dealinfo_package);
		recommendView = (RecommendView) contentView.findViewById(R.id.recommend_view);
		// Given the screen width in pixels.
		recommendView.setColumnCount(screenWidth);
		discountContainer = (LinearLayout) findViewById(R.id.deal_cuts);

	}

	private void initCartBar() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View contentView = layoutInflater.inflate(R.layout.cart_bottom_tab, null);
		cartBarView = contentView.findViewById(R.id.root_cart_view);
		cartBarView.setVisibility(View.GONE);
		contentView.findViewById(R.id.add_cart).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns true, and opens the login screen, only when ServiceHolder has no
				// service; the click then does nothing else.
				if (!showNoNetworkIfOffline()) {
					showProgressDialog("正在处理...");
					PostRequestTask postTask = new PostRequestTask(DealDetailActivity.this);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Adds the current deal to the cart by its id through a PostRequestTask bound
					// to this activity.
					params.add(new BasicNameValuePair("product_id", deal.id));
					postTask.execute(params);
				}
			}
		});
		contentView.findViewById(R.id.look_cart).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!showNoNetworkIfOffline()) {
					Intent intent = new Intent(DealDetailActivity.this, CartListActivity.class);
					startActivity(intent);
				}
			}
		});
		rootView.addView(contentView);
	}

	private ImageView sellerImage;

	/**
	 * Set to false while a LoadDealTask is running.
	 */
	private boolean loadAllowed = true; // 是否允许加载详情页
	private String dealId;
	private RecommendView recommendView;

	private TextView priceText;
	private TextView compareText;
	private TextView salesText;
	private SharedPreferences preferences;
	private boolean noPicOn3g = false;
	private View merchantContainer;
	private TextView branchNameText;
	/**
	 * Becomes true after the first successful load; it gates buying and the carry-over of intent
	 * values in onDealLoaded.
	 */
	private boolean dealLoaded = false;
	private TextView remainingTimeText;
	/**
	 * At most one timer runs; any previous one is cancelled before a new one replaces it.
	 */
	private CountDownTimer countDownTimer;
	private View allSellerContainer;
	private TextView allSellerContainerText;
	private TextView dealCountText;
	private TextView commentCountText;
	private TextView sellerScoreText;
	private RatingBar sellerRatingBar;
	private LinearLayout dealTagsLayout;
	private View ratingView;
	private RatingBar ratingBar;
	private TextView ratingText;
	private TextView ratingCountText;
	private PointsLoopView loadingView;
	private TextView buyButton;
	private LinearLayout discountContainer;
	private TextView valueText;
	private TextView branchNameView;
	private TextView titleText;
	private LinearLayout purchaseNotesContainer;
	private View needKnowLabel;
	private View purchaseNotesLayout;
	private View packageLayout;
	private LinearLayout packageContainer;
	private View cartBarView;
	private View topView;

	private View bottomScrollView;

	// 滚动时让顶部价格栏不低于其占位位置
	@Override
	public void onScrolled(int scrollY) {
		// The bar follows the scroll but never sits above its placeholder, e.g. placeholder top
		// 800 and scrollY 0 gives 800, while scrollY 1200 gives 1200, keeping the bar at the top
		// of the visible area.
		int top = Math.max(scrollY, bottomScrollView.getTop());
		topView.layout(0, top, topView.getWidth(), top + topView.getHeight());
	}

	private void buildDisplayOptions() {
		// Placeholder while loading, fallback image for an empty URI or a failed load, memory and
		// disk caching, and EXIF orientation applied.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_image).showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
				.showImageOnFail(R.drawable.list_thumbnail_none_m).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Runs once for the intent deal and again after each successful load, so every step rebuilds
	 * or overwrites what the previous run left.
	 */
	private void bindDeal() {
		if (deal != null) {
			loadDealImage();
			bindTags();
			bindDiscounts();
			// Only turns the favorite state on here; turning it off goes through handleAction or
			// the cancel task.
			if (deal.favorite != null && deal.favorite) {
				setFavoriteState(true);
			}
			priceText.setText(CommonUtils.formatPrice("" + deal.price));
			// A server-supplied button text replaces every default label, and the value text is
			// then left as it was.
			if (deal.buttonText == null) {
				// A yungou value other than null or "0" marks a cloud purchase: the value text
				// loses its strike-through and shows a participation prompt instead of the
				// original price.
				if (deal.yungou != null && !deal.yungou.equals("0")) {
					buyButton.setText("立即云购");
					valueText.getPaint().setFlags(0);
					valueText.setText("即可参与");
				} else {
					// deal.type must be non-null on this path.
					if (deal.type.equals("prize")) {
						buyButton.setText(getString(R.string.deal_btn_prize_now));
					} else {
						buyButton.setText("立即购买");
					}
					// The original price is shown struck through beside the current price.
					valueText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					valueText.setText(CommonUtils.formatPrice("" + deal.originalPrice) + "元");
				}

			} else {

				buyButton.setText(deal.buttonText);
			}

			if ("1".equals("0")) {
				if (deal.coins != null) {
					compareText.setVisibility(View.VISIBLE);
					compareText.setText("获" + deal.coins + "兑币");
				}
			}

			// Re-enables anti-aliasing, which setFlags(0) above also clears.
			valueText.getPaint().setAntiAlias(true);
			branchNameView.getPaint().setAntiAlias(true);
			branchNameView.setText(deal.branchName);
			// The title is rendered as HTML.
			titleText.setText(Html.fromHtml(deal.title));

			recommendView.loadRecommendDeals(this, deal.id);
			// Shows sold and remaining counts; onDealLoaded sets a sold-only text first and then
			// calls this method, which restores this form.
			salesText.setText("已售" + deal.soldCount + ",剩余" + deal.surplus);

			// A countdown runs only when timeRemain is present and isCountdown is at least 1;
			// timeRemain is in seconds, e.g. 90 becomes a 90000 ms timer ticking each second, and
			// onFinish passes -1 to the formatter.
			if (deal.timeRemain != null && deal.isCountdown != null && deal.isCountdown >= 1) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}

				countDownTimer = new CountDownTimer(deal.timeRemain * 1000L, 1000L) {

					@Override
					public void onTick(long millisUntilFinished) {
						remainingTimeText.setText(CommonUtils.formatRemainingTime(millisUntilFinished / 1000L));
					}

					@Override
					public void onFinish() {
						remainingTimeText.setText(CommonUtils.formatRemainingTime(-1L));
					}
				};
				countDownTimer.start();
			} else {
				remainingTimeText.setVisibility(View.GONE);
			}
			// Called last so not-started, ended or sold-out labels override the button text set
			// above.
			updateBuyState();
		}
	}

	/**
	 * Lays the deal's tags out two per row, each row inflated from deal_tags_item.
	 */
	private void bindTags() {
		if (deal.tags != null) {
			// The first child is kept and only earlier tag rows are removed, so rebinding does not
			// duplicate rows.
			if (dealTagsLayout.getChildCount() > 1) {
				dealTagsLayout.removeViews(1, dealTagsLayout.getChildCount() - 1);
			}
			int rowCount = 0;
			if (deal.tags.size() != 0) {
				// Rows are the tag count divided by two, rounded up, e.g. 5 tags give 5 / 2 + 1 =
				// 3 rows with only the left label filled in the last.
				if (deal.tags.size() % 2 == 0) {
					rowCount = deal.tags.size() / 2;
				} else {
					rowCount = deal.tags.size() / 2 + 1;
				}
			}

			for (int i = 0; i < rowCount; i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.deal_tags_item, null);
				// Row i covers tags 2i and 2i+1; an even index fills the left label and an odd
				// index reveals and fills the right label.
				for (int j = (i * 2), k = 0; j < deal.tags.size() && k < 2; j++, k++) {
					if (j % 2 == 0) {
						((TextView) view.findViewById(R.id.text)).setText(deal.tags.get(j).label);
					} else {
						view.findViewById(R.id.text_next).setVisibility(View.VISIBLE);
						((TextView) view.findViewById(R.id.text_next)).setText(deal.tags.get(j).label);
					}
				}

				dealTagsLayout.addView(view);
			}
		}
	}

	private void loadDealImage() {
		try {
			// With the no-picture setting on and a mobile connection, the picture is hidden
			// instead of loaded.
			if (noPicOn3g && NetworkHelper.isMobileConnected(this)) {
				picImage.setVisibility(View.GONE);
			} else {
				picImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(ApiUrls.getInstance(this).getImageUrlLarge(deal.image), picImage,
						imageOptions);
			}
		} catch (Exception e) {
			// An exception while building the URL or loading is printed so the rest of bindDeal
			// still runs.
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the discount rows: one per entry of deal.discountList, which must be non-null, then
	 * extra rows for a rebate, a VIP level limit and a cloud purchase.
	 */
	private void bindDiscounts() {
		discountContainer.removeAllViews();
		for (Discount discount : deal.discountList) {
			View view = LayoutInflater.from(DealDetailActivity.this).inflate(R.layout.listitem_discout, null);
			((TextView) view.findViewById(R.id.discount)).setText(discount.text);
			discountContainer.addView(view);

		}

		// Each extra row sets a one-character tag beside its text; plain discount rows keep the
		// layout's own tag.
		if (deal.rebateMoney > 0) {
			View view = LayoutInflater.from(DealDetailActivity.this).inflate(R.layout.listitem_discout, null);
			((TextView) view.findViewById(R.id.tag)).setText("返");
			((TextView) view.findViewById(R.id.discount)).setText("购买此产品可获得返现" + deal.rebateMoney + "元");
			discountContainer.addView(view);
		}

		if (deal.limitLevel > 0) {
			View view = LayoutInflater.from(DealDetailActivity.this).inflate(R.layout.listitem_discout, null);
			((TextView) view.findViewById(R.id.tag)).setText("限");
			((TextView) view.findViewById(R.id.discount)).setText("仅限VIP" + deal.limitLevel + "和更高等级用户购买");
			discountContainer.addView(view);
		}

		if (deal.yungou != null && !deal.yungou.equals("0")) {

			View view = LayoutInflater.from(DealDetailActivity.this).inflate(R.layout.listitem_discout, null);
			((TextView) view.findViewById(R.id.tag)).setText("购");
			((TextView) view.findViewById(R.id.discount)).setText("云购团购购买人次越多获得几率也越高");
			discountContainer.addView(view);

		}
	}

	/**
	 * Chooses the buy state from the deal in a fixed order: not started, ended, sold out, then
	 * buyable; the first match wins.
	 */
	private void updateBuyState() {
		// beginTime is compared in seconds, e.g. a beginTime 60 seconds ahead of the clock shows
		// the not-started label with buying disabled.
		if (System.currentTimeMillis() / 1000 < deal.beginTime) {
			cartBarView.setVisibility(View.GONE);
			buyButton.setEnabled(false);
			buyButton.setText("未开始");
		} else if (deal.isCountdown != null && deal.isCountdown != 0 && deal.timeRemain != null && deal.timeRemain < 1) {
			cartBarView.setVisibility(View.GONE);
			buyButton.setEnabled(false);
			buyButton.setText("已结束");
		} else if (deal.surplus < 1) {
			cartBarView.setVisibility(View.GONE);
			buyButton.setEnabled(false);
			buyButton.setText("卖光了");
		} else {
			// The buyable branch keeps the label set by bindDeal and only re-enables the button.
			buyButton.setEnabled(true);

			// The cart bar is shown only for deals whose type is not "prize" and only when
			// AppConfig.cartEnabled is "1".
			if ("1" != null && "1".equals("1") && !deal.type.equals("prize")) {
				if (AppConfig.cartEnabled != null && AppConfig.cartEnabled.equals("1")) {
					cartBarView.setVisibility(View.VISIBLE);
				} else {
					cartBarView.setVisibility(View.GONE);
				}
			} else {
				cartBarView.setVisibility(View.GONE);
			}

		}

	}

	private boolean showNoNetworkIfOffline() {
		boolean result = false;
		if (!ServiceHolder.hasService(this)) {
			CommonUtils.startLogin(this);
			result = true;
		}

		return result;
	}

	/**
	 * Reveals the sections that need the fetched detail; called on each successful load.
	 */
	private void showDetailViews() {
		ratingView.setVisibility(View.VISIBLE);
		merchantContainer.setVisibility(View.VISIBLE);
		purchaseNotesLayout.setVisibility(View.VISIBLE);
		recommendView.setVisibility(View.VISIBLE);
		discountContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void handleAction(int action) {
		// Back finishes with RESULT_OK, the favorite button toggles the favorite, and the option
		// button opens the share dialog.
		if (action == BACK_ID) {
			// Hands the launching intent back with RESULT_OK.
			setResult(RESULT_OK, getIntent());
			finish();
		} else if (action == RIGHT_FAVORITE_ID && deal != null) {
			// With a service the server task updates the state when it replies; without one the
			// local cache and the favorite state change at once.
			if (ServiceHolder.hasService(this)) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pid", deal.id));
				if (deal.favorite != null && deal.favorite) {
					new CancelCollectionTask().execute(params);
				} else {
					new AddCollectionTask().execute(params);
				}
			} else {
				if (deal.favorite == null || !deal.favorite) {
					CommonUtils.showToast(this, getString(R.string.analyse_collect_success), Toast.LENGTH_LONG);
					setFavoriteState(true);
					deal.favorite = true;
					broadcastCollectionChange(deal.favorite);
					// The true argument makes the cache write persistent.
					addToCollection(true);
				} else {
					CommonUtils.showToast(this, getString(R.string.analyse_collect_cancel), Toast.LENGTH_LONG);
					setFavoriteState(false);
					deal.favorite = false;
					broadcastCollectionChange(deal.favorite);
					removeFromCollection();
				}
			}
		} else if (action == RIGHT_OPTION_ID) {
			ShareDialog dialog = new ShareDialog(this, deal);
			dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
			dialog.show();
		}
	}

	/**
	 * Ignored while another load is running; isCache is handed to the task.
	 */
	private void loadDeal(String dealId, boolean isCache) {
		if (loadAllowed) {
			new LoadDealTask(this, isCache).execute(dealId);
		}
	}

	/**
	 * 禁止加载详情
	 */
	protected void disableLoading() {
		loadAllowed = false;
	}

	/**
	 * 允许加载详情
	 */
	protected void enableLoading() {
		// Ends the pull refresh animation before the next load is allowed.
		scrollView.onRefreshComplete();
		loadAllowed = true;
	}

	/**
	 * Replaces any previous purchase notes with a single item view built from deal.needKnow.
	 */
	private void bindNeedKnow() {
		purchaseNotesContainer.setVisibility(View.VISIBLE);
		needKnowLabel.setVisibility(View.VISIBLE);
		purchaseNotesContainer.removeAllViews();

		NeedKnowItemView itemView = new NeedKnowItemView(this, deal.needKnow);

		purchaseNotesContainer.addView(itemView);
	}

	/** 广播收藏状态变化 */
	private void broadcastCollectionChange(boolean isAdd) {
		// Carries the intent's dealId and the new favorite state so other screens can update their
		// lists.
		Intent i = new Intent();
		i.putExtra("net.teldemex.tg.intent.extra.DEALID", dealId);
		i.putExtra("net.teldemex.tg.intent.extra.EXTRA_COLLECTION_CHANGED", isAdd);
		i.setAction("net.teldemex.tg.action.ACTION_CHANGE_COLLECTION");
		sendBroadcast(i);
	}

	@Override
	public void onClick(View v) {

		if (v == buyButton) {
			// Purchase starts only after the first successful load; until then a waiting toast is
			// shown.
			if (dealLoaded) {
				CommonUtils.startPurchase(this, deal);
			} else {
				CommonUtils.showToast(this, "正在获取团购信息,请稍后", Toast.LENGTH_SHORT);
			}

		}

		// Every click, not only the buy button, also reaches the base class handler.
		super.onClick(v);
	}

	/**
	 * Reads the cached collection, creating an empty one when none is cached, returns early when
	 * an entry equals the current deal, otherwise appends it and writes the list back with the
	 * given persist flag.
	 */
	protected void addToCollection(boolean persist) {
		String key = "DataCache.collection";
		CollectionList list = null;
		if (key != null && !TextUtils.isEmpty(key)) {
			list = (CollectionList) CacheManager.getInstance(this).readCache(key);
		}

		if (list == null) {
			list = new CollectionList();
		}
		for (int i = 0; i < list.deals.size(); i++) {
			if (list.deals.get(i).equals(deal)) {
				return;
			}
		}

		list.deals.add(deal);

		if (key != null && !TextUtils.isEmpty(key)) {
			CacheManager.getInstance(this).writeCache(key, list, persist);
		}
	}

	/**
	 * Removes the current deal from the cached collection, matched by equals, and writes the
	 * result back persistently.
	 */
	protected void removeFromCollection() {
		String key = "DataCache.collection";
		CollectionList list = null;
		if (key != null && !TextUtils.isEmpty(key)) {
			list = (CollectionList) CacheManager.getInstance(this).readCache(key);
		}

		if (list != null) {
			list.deals.remove(deal);
		}

		if (key != null && !TextUtils.isEmpty(key)) {
			CacheManager.getInstance(this).writeCache(key, list, true);
		}
	}

	@Override
	protected void onResultOk() {
		// Reloads the deal, with the cache flag set, when a started screen returns with an OK
		// result.
		loadDeal(dealId, true);
	}

	private final class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			loadDeal(dealId, true);
		}
	}

	/**
	 * Fetches the deal detail off the main thread and binds it on the main thread; a new instance
	 * is created for each load.
	 */
	class LoadDealTask extends AsyncTask<String, Void, String> {

		private Context context;
		private boolean cacheFlag;
		private DealDetailResponse dealResponse;

		public LoadDealTask(Context context, boolean cache) {
			this.context = context;
			this.cacheFlag = cache;
		}

		@Override
		protected String doInBackground(String... dealIds) {
			return requestDeal(dealIds);
		}

		@Override
		protected void onPostExecute(String result) {
			onDealLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			disableLoading();
		}

		@Override
		protected void onCancelled() {
			enableLoading();
		}

		protected String requestDeal(String... params) {
			// The network request is made only while this task has no response holding a deal.
			if (dealResponse == null || dealResponse.deal == null) {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("rps-join",
						"(/comment/summary)map(id>product~>summary)in[average,count]"));
				parameters.add(new BasicNameValuePair("rps-fields",
						"id,category,city,city_place_region,yungou,cuts,sub_sellercount,seller_comment,seller_score,product_count,seller_img,limit_level,rebate_money,city_place_street,oncemin,oncemax,name,flag,price,nowprice,img,imgs,intro,cue,tags,begintime,overtime,time_remain,type,discount,sells_count,postcomment,succ_buyers,surplus,gdistance,favorite,time_remain,is_countdown,sellername,sellerphone,sellerid,selleraddress,postcomment,weight,weightunit,entity,needknow,tc,presell"));
				// Only the first id passed to execute is sent.
				if (params.length > 0) {
					parameters.add(new BasicNameValuePair("id", params[0]));
				}

				// The location is sent as longitude then latitude, separated by a comma.
				parameters.add(new BasicNameValuePair("location", ((TeldeMexApplication) getApplication())
						.getLongitude() + "," + ((TeldeMexApplication) getApplication()).getLatitude()));
				dealResponse = ApiFacade.getInstance(context).getDealDetail(parameters);
			}
			// The response must be non-null here; its status string drives onDealLoaded.
			return dealResponse.status;
		}

		protected void onDealLoaded(String result) {
			// The deal is replaced only when the status is "ok" and the response holds a deal.
			if (result.equals("ok") && dealResponse.deal != null) {
				// When a deal came in with the intent, its flag, favorite and surplus replace the
				// values in the fresh response of the first load.
				if (deal != null && !dealLoaded) {
					dealResponse.deal.flag = deal.flag;
					dealResponse.deal.favorite = deal.favorite;
					dealResponse.deal.surplus = deal.surplus;
				}
				deal = dealResponse.deal;
				dealLoaded = true;
			}

			if (result.equals("ok")) {

				updateBuyState();
				showDetailViews();
				// Temporary sold text, replaced when bindDeal runs below.
				salesText.setText("已售" + deal.soldCount);
				if (deal.timeRemain != null && deal.isCountdown != null && deal.isCountdown >= 1) {
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}

					countDownTimer = new CountDownTimer(deal.timeRemain * 1000L, 1000L) {

						@Override
						public void onTick(long millisUntilFinished) {
							remainingTimeText.setText(CommonUtils.formatRemainingTime(millisUntilFinished / 1000L));
						}

						@Override
						public void onFinish() {
							remainingTimeText.setText(CommonUtils.formatRemainingTime(-1L));
						}
					};
					countDownTimer.start();
				} else {
					remainingTimeText.setVisibility(View.GONE);
				}

				branchNameText.setText(deal.sellerName);

				imageLoader.displayImage(ApiUrls.getInstance(context).getImageUrlSmall(deal.sellerImage), sellerImage,
						imageOptions);

				dealCountText.setText(deal.sellerDealCount);
				commentCountText.setText(deal.sellerCommentCount);
				sellerScoreText.setText(CommonUtils.formatPrice("" + deal.sellerScore) + "分");
				// sellerScore must be a numeric string, or parseFloat throws.
				sellerRatingBar.setRating(Float.parseFloat(deal.sellerScore));

				// Replaces the counts just set with labelled versions.
				dealCountText.setText("全部团购 " + deal.sellerDealCount);
				commentCountText.setText("全部评论 " + deal.sellerCommentCount);
				sellerScoreText.setText("4.5分");
				sellerRatingBar.setRating(4.5f);

				if (deal.needKnow != null) {
					bindNeedKnow();
				} else {
					purchaseNotesContainer.setVisibility(View.GONE);
					needKnowLabel.setVisibility(View.GONE);
				}

				if (deal.packageItems != null && deal.packageItems.size() > 0) {
					packageLayout.setVisibility(View.VISIBLE);
					DealPackItemView packageView = new DealPackItemView(DealDetailActivity.this, deal.packageItems);
					packageContainer.removeAllViews();
					packageContainer.addView(packageView);
				} else {
					packageLayout.setVisibility(View.GONE);
				}

				// deal.rating must be non-null.
				ratingBar.setRating(deal.rating.floatValue());
				// A count equal to 0 makes the rating row unclickable, clears the score text,
				// removes the arrow and shows the no-ratings text.
				if (!deal.ratingCount.equals(0)) {
					ratingView.setClickable(true);
					ratingText.setText(deal.rating + "分");
					ratingCountText
							.setText(String.format(getString(R.string.deal_csr_number), deal.ratingCount));
					ratingCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ic_global_arrow_right, 0);
				} else {
					ratingView.setClickable(false);
					ratingText.setText("");
					ratingCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					ratingCountText.setText(getString(R.string.deal_csr_none));
				}

				loadingView.setVisibility(View.GONE);
				// Rebinds with the fresh deal and stores the whole response in the cache under
				// this deal's id.
				bindDeal();
				cacheDeal(true, dealResponse, deal.id);

			} else if (result.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages msg = new ErrorMessages();
				CommonUtils.showToast(DealDetailActivity.this, msg.getMessage(dealResponse.errorCode),
						Toast.LENGTH_SHORT);
			}
			// Runs after every outcome, so a failed load still allows the next pull.
			enableLoading();
		}
	}

	protected void cacheDeal(boolean persist, DealDetailResponse dealResponse, String dealId) {
		// The key is the prefix with the id appended, e.g. id "123" gives
		// "DataCache.deal_detail123".
		String key = "DataCache.deal_detail" + dealId;
		if (key != null && !TextUtils.isEmpty(key)) {
			CacheManager.getInstance(this).writeCache(key, dealResponse, persist);
		}
	}

	/**
	 * Adds the deal to the server-side favorites; only an "ok" reply turns the favorite state on
	 * and broadcasts it.
	 */
	class AddCollectionTask extends AsyncTask<List<NameValuePair>, Void, String> {

		private ApiResponse2 response;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return requestAddCollection(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onAddCollectionResult(result);
		}

		protected String requestAddCollection(List<NameValuePair>... params) {
			List<NameValuePair> parameters = null;
			if (params.length > 0) {
				parameters = params[0];
			}
			response = ApiFacade.getInstance(DealDetailActivity.this).addCollection(parameters);
			return response.status;
		}

		protected void onAddCollectionResult(String result) {
			if (result.equals("ok")) {
				CommonUtils.showToast(DealDetailActivity.this, getString(R.string.analyse_collect_success),
						Toast.LENGTH_LONG);
				setFavoriteState(true);
				deal.favorite = true;
				broadcastCollectionChange(deal.favorite);
				// After a successful add the result becomes RESULT_CANCELED.
				setResult(RESULT_CANCELED, getIntent());
			} else if (result.equals("server.netover")) {
				CommonUtils.showToast(DealDetailActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages msg = new ErrorMessages();
				CommonUtils.showToast(DealDetailActivity.this, msg.getMessage(response.errorCode),
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Removes the deal from the server-side favorites; only an "ok" reply turns the favorite state
	 * off and broadcasts it.
	 */
	class CancelCollectionTask extends AsyncTask<List<NameValuePair>, Void, String> {

		private ApiResponse2 response;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return requestCancelCollection(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onCancelCollectionResult(result);
		}

		protected String requestCancelCollection(List<NameValuePair>... params) {
			List<NameValuePair> parameters = null;
			if (params.length > 0) {
				parameters = params[0];
			}
			response = ApiFacade.getInstance(DealDetailActivity.this).cancelCollection(parameters);
			return response.status;
		}

		protected void onCancelCollectionResult(String result) {
			if (result.equals("ok")) {
				CommonUtils.showToast(DealDetailActivity.this, getString(R.string.analyse_collect_cancel),
						Toast.LENGTH_LONG);
				setFavoriteState(false);
				deal.favorite = false;
				broadcastCollectionChange(deal.favorite);
				// After a successful removal the result becomes RESULT_OK.
				setResult(RESULT_OK, getIntent());
			} else if (result.equals("server.netover")) {
				CommonUtils.showToast(DealDetailActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages msg = new ErrorMessages();
				CommonUtils.showToast(DealDetailActivity.this, msg.getMessage(response.errorCode),
						Toast.LENGTH_SHORT);
			}
		}
	}

	private class AlbumClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Without a deal or its image URL list there is no album to open, so only a toast is
			// shown.
			if (deal == null || deal.imageUrls == null) {
				CommonUtils.showToast(DealDetailActivity.this, "该团购无相册", Toast.LENGTH_SHORT);
			} else {

				Intent intent = new Intent(DealDetailActivity.this, DealAlbumActivity_.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL", deal);
				startActivity(intent);
			}
		}
	}

	class ToEvaluationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the evaluation screen with the current deal.
			Intent intent = new Intent(DealDetailActivity.this, EvaluationActivity.class);
			intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL", deal);
			startActivity(intent);
		}
	}
}
