/*
 * Builds the home screen: an auto-scrolling advert banner, a paged grid of hot categories, a
 * two-column grid of topics and a grid of hot deals, all inside a pull-to-refresh scroll view.
 * loadData starts one AsyncTask per section. Each task clears its ready flag in onPreExecute and
 * sets it again in onPostExecute or onCancelled. refreshIfReady ends the pull-to-refresh animation
 * only once all four flags are true again, and loadData will not start a new batch while any flag
 * is false. The first load lets the advert, category and topic tasks read a saved cache;
 * pull-to-refresh, the retry tip and a city-change broadcast all load from the network.
 */
package net.teldemex.tg.function.deal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.DealActivity;
import net.teldemex.tg.GeneralWebView;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.common.views.AutoScrollViewPager;
import net.teldemex.tg.common.views.MyGridView;
import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.function.category.AllCategoryActivity;
import net.teldemex.tg.function.map.MyMapActivity;
import net.teldemex.tg.qrcode.QrToProduct;
import net.teldemex.tg.service.adapter.BannerPagerAdapter;
import net.teldemex.tg.service.adapter.CategoryAdapter;
import net.teldemex.tg.service.response.AdvertResponse;
import net.teldemex.tg.service.response.ApiResponse;
import net.teldemex.tg.service.response.CategoryResponse2;
import net.teldemex.tg.service.response.ProductListResponse;
import net.teldemex.tg.service.model.AdvertData;
import net.teldemex.tg.service.model.Category;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Topic;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeekRecommendActivity extends BaseActivity {
	private AutoScrollViewPager advertPager;
	private TextView emptyText;
	private MyGridView dealGrid;
	private LinearLayout dealLayout;
	private TextView moreDealText;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private PullToRefreshScrollView pullScrollView;
	private PointsLoopView loadTips;
	private ViewPager catePager;
	private GridLayout topicLayout;
	private DisplayMetrics displayMetrics;
	private List<Category> categories;
	private AdvertData advertData;
	CirclePageIndicatorB advertIndicator;		// 首页广告的ViewPager指示器
	CirclePageIndicatorB cateIndicator;
	private List<Deal> deals;
	private DealAdapter dealAdapter;
	/**
	 * Each flag is true while its section has no task running; starting all four as true lets the
	 * first loadData call launch the tasks.
	 */
	private boolean dealsReady = true;
	private boolean advertReady = true;
	private boolean categoryReady = true;
	private boolean topicReady = true;
	private CityChangeReceiver cityChangeReceiver;
	/**
	 * Created during field initialisation on the UI thread, so posted runnables run on that
	 * thread.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.week_recommend_activity);
		showButtonPair(getString(R.string.app_name));
		showQrButton();
		initViews();
		// Passing true lets cached sections appear even when the device is offline.
		loadData(true);
	}
	
	private void initViews() {
		 
		setCityName();

		advertPager = (AutoScrollViewPager)findViewById(R.id.view_pager_advert);		// 广告ViewPager控件

		advertIndicator = (CirclePageIndicatorB)findViewById(R.id.indicator);	// 广告ViewPager指示器
		cateIndicator = (CirclePageIndicatorB)findViewById(R.id.cata_indicator);	// 分类ViewPager指示器
		dealLayout = (LinearLayout)findViewById(R.id.deal_layout);	// 团购网格列表所属整个布局控件
		pullScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_scrollview);
		dealGrid = (MyGridView)findViewById(R.id.gv_week_deal);		// 团购网格列表控件
		 
		dealGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the activity's deals field, which only showDeals assigns, from a non-empty
				// response.
				CommonUtils.showDealDetail(WeekRecommendActivity.this, deals.get(position), deals.get(position).id);
			}
		});
		displayMetrics = getResources().getDisplayMetrics();
		dealAdapter = new DealAdapter(this, new ArrayList<Deal>());
		dealGrid.setAdapter(dealAdapter);
		
		
		emptyText = (TextView)findViewById(R.id.empty_text);
		 
		// A pull always reloads from the network, since it passes fromCache as false.
		pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				loadTips.setStrText("加载中");
				loadData(false);
				
			}
		});
		
		moreDealText = (TextView)findViewById(R.id.more_deal);
		moreDealText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeekRecommendActivity.this,DealActivity.class);
				startActivity(intent);
			}
		});
		
		inflater = getLayoutInflater();
		imageLoader = ImageLoader.getInstance();
		
		
		initImageOptions();

		loadTips = (PointsLoopView)findViewById(R.id.loadtips);
		loadTips.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				loadTips.setStrText("加载中");
				// Posting defers loadData until after the click has been dispatched, so the
				// loading text is set first.
				handler.post(new Runnable(){

					@Override
					public void run() {
						loadData(false);
					}
					
				});
				
			}});
		catePager = (ViewPager)findViewById(R.id.cata_viewpager);
		topicLayout = (GridLayout)findViewById(R.id.topic_layout);
		
		// The receiver is registered once here and unregistered in onDestroy.
		if( cityChangeReceiver == null ) {
			cityChangeReceiver = new CityChangeReceiver();
			IntentFilter filter = new IntentFilter();    
	        filter.addAction("tg_cityswich_ok");    
	        registerReceiver(cityChangeReceiver, filter);
		}
	}
	
	/**
	 * 按钮触发事件处理
	 */
	@Override
	protected void handleAction(int action) {
		if (action == SECOND_TITLE_ID) {
			CommonUtils.openCityList(this);
		}  else if (action == SECONDARY_BUTTON_ID) {
			CommonUtils.openFavorites(this);
		} else if (action == PRIMARY_BUTTON_ID) {
			startActivity(new Intent(this, MyMapActivity.class));
		} else if (action == RIGHT_SCAN_QR) {
			startActivity(new Intent(this, QrToProduct.class));
		}
	
	}
	protected void onDestroy() {
		if( cityChangeReceiver != null )
			unregisterReceiver(cityChangeReceiver);
		super.onDestroy();
	}
	
	/**
	 * 截取返回按键，执行退出系统方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the whole app and clears the activity stack instead of returning to a
		// previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtils.exitApp(this);
			CommonUtils.clearActivities(this);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	/**
	 * 初始异步加载用的一些参数
	 */
	private void initImageOptions() {
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalut_image_square)
		.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
		.showImageOnFail(R.drawable.list_thumbnail_none_m)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}
	 
	/**
	 * 当各部分数据准备完毕，方执行下拉刷新完毕方法
	 */
	private void refreshIfReady() {
		// Called by every task when it finishes, so the refresh indicator stops only after the
		// last of the four sections reports back.
		if( advertReady && dealsReady && categoryReady && topicReady) {
			pullScrollView.onRefreshComplete();
			pullScrollView.invalidate();
		}
	}
	
	/**
	 * 设置广告ViewPager的控件信息
	 * 
	 * @param data
	 */
	private void setupAdvert(AdvertData data) {
		advertPager.setAdapter(new BannerPagerAdapter(this, data));
		advertIndicator.setViewPager(advertPager);
		advertIndicator.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the indicator from changing the banner page
				// directly.
				return true;
			}
		});
		
		// The interval comes in seconds; for example, 5 becomes 5000 ms.
		advertPager.setInterval(data.interval * 1000);
		advertPager.startAutoScroll();
		advertPager.setCurrentItem(100);
		// With fewer than two banners the pager is flagged as single, and the touch listener below
		// returns true to swallow swipes; with two or more it returns false and the pager scrolls
		// normally.
		advertPager.setOnly(CommonUtils.sizeOf(data.items) < 2);
		advertPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return CommonUtils.sizeOf(data.items) < 2;
			}
		});
	}
	
	private void loadData(boolean fromCache) {
		loadTips.setVisibility(View.VISIBLE);
		loadTips.startLoading();
		// Offline network reloads stop here with a retry message. With fromCache true the tasks
		// still start, so the cached sections can fill in.
		if( ! CommonUtils.isNetworkAvailable(WeekRecommendActivity.this) && ! fromCache ) {
			loadTips.stopLoading();
			loadTips.setStrText(getString(R.string.netover_again));
			pullScrollView.onRefreshComplete();
			pullScrollView.invalidate();
			return;
		}
		// No new batch starts while any task is still running, which keeps two tasks from writing
		// the same fields; the refresh indicator is simply closed instead.
		if( dealsReady && advertReady && categoryReady && topicReady) {
			new DealLoadTask().execute();
			if("1".equals("1"))
				new AdvertLoadTask(fromCache).execute();
			new CategoryLoadTask(fromCache).execute();
			if( "1".equals("1") )
				new TopicLoadTask(fromCache).execute();
		} else {
			pullScrollView.onRefreshComplete();
			pullScrollView.invalidate();
		}
		
	}
	
	/**
	 * 设置团购网格列表控件加载数据
	 * 
	 * @param response
	 */
	private void showDeals(ApiResponse response) {
		// An empty result installs a fresh empty list and shows the empty text. The deals field
		// keeps its old value, but the grid then has no items to click.
		if( response.data.deals.size() < 1 ) {
			emptyText.setVisibility(View.VISIBLE);
			dealAdapter.setDeals(new ArrayList<Deal>());
			dealAdapter.notifyDataSetChanged();
		} else {
			emptyText.setVisibility(View.GONE);
			this.deals = response.data.deals;
			dealAdapter.setDeals( deals );
			dealAdapter.notifyDataSetChanged();
		}

		// Only the deal task hides the loading tips, so this view stays up until deals arrive.
		loadTips.setVisibility(View.GONE);
		
		loadTips.stopLoading();
	}
	
	/**
	 * Fires on the tg_cityswich_ok action: it updates the city name, then reloads every section
	 * from the network for the new city.
	 */
	class CityChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setCityName();
			loadData(false);
		}
	}
	/**
	 * 加载团购列表的异步任务
	 *
	 */
	class DealLoadTask extends AsyncTask<Void, Long, String> {
		private ApiResponse dealData;

		protected void onPreExecute(){
			dealsReady = false;
		}
		
		/**
		 * Requests hot deals for the city id currently stored in the application object; this task
		 * never reads the cache.
		 */
		protected String doInBackground(Void... unused) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("city",ValueHelper.getApplication(WeekRecommendActivity.this).getCityId()));
			
			if( dealData == null )
				dealData = ApiClient.getInstance(WeekRecommendActivity.this).fetchHotDeals(params);
			return dealData.status;
		}
		
		protected void onPostExecute(String result) {
			// The flag is restored before the status is checked, so the refresh ends even when the
			// request fails.
			dealsReady = true;
			refreshIfReady();
			if( result.equals("ok") ) {
				showDeals( dealData );
			} else {
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(WeekRecommendActivity.this, errorMessages.getMessage(dealData.errorCode), Toast.LENGTH_SHORT);
			}
		}
		
		@Override
		protected void onCancelled(){
			dealsReady = true;
			refreshIfReady();
			
			super.onCancelled();
		}
	}
	
	class AdvertLoadTask extends AsyncTask<Void, Long, String> {
		private AdvertResponse advertResponse;
		private boolean fromCache;
		public AdvertLoadTask(boolean fromCache) {
			super();
			this.fromCache = fromCache;
		}

		protected void onPreExecute(){
			advertReady = false;
			super.onPreExecute();
		}
		
		protected String doInBackground(Void... unused) {
			// Tries the cache first, then falls back to the network. Resetting fromCache when
			// falling back means showAdverts saves the fresh response.
			if( fromCache )
				advertResponse = (AdvertResponse) loadCache("DataCache.advert");
			if( advertResponse == null ) {
				fromCache = false;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("city_id",ValueHelper.getApplication(WeekRecommendActivity.this).getCityId()));
				advertResponse = ApiClient.getInstance(WeekRecommendActivity.this).fetchBanners(params);
			}
			return advertResponse.status;
		}
		
		protected void showAdverts(String result) {
			advertReady = true;
			refreshIfReady();
			advertData = advertResponse.advert;
			
			if( result.equals("ok") ) {
				// An empty banner list hides the whole advert area instead of showing an empty
				// pager.
				if( advertData.items.size() < 1 ) {
					findViewById(R.id.root_view).setVisibility(View.GONE);
				} else {
					findViewById(R.id.root_view).startAnimation(AnimationUtils.loadAnimation(WeekRecommendActivity.this, R.anim.advert_show));
					findViewById(R.id.root_view).setVisibility(View.VISIBLE);
					setupAdvert(advertData);
					// Only network responses are written back, so a response read from the cache
					// is not saved again.
					if( ! fromCache )
						saveCache(true, advertResponse, "DataCache.advert");
				}
			} else {
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(WeekRecommendActivity.this, errorMessages.getMessage(advertResponse.errorCode), Toast.LENGTH_SHORT);
			}
			
		}

		@Override
		protected void onPostExecute(String result) {
			showAdverts( result );
		}
		@Override
		protected void onCancelled(){
			advertReady = true;
			refreshIfReady();
			super.onCancelled();
		}
	}
	
	class CategoryLoadTask extends AsyncTask<Void, Long, String> {
		private CategoryResponse2 categoryData;
		private boolean fromCache;
		public CategoryLoadTask(boolean fromCache) {
			super();
			this.fromCache = fromCache;
		}

		@Override
		protected void onPreExecute(){
			categoryReady = false;
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... unused) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			 
			// A cache miss, or fromCache false, falls through to the network request; its
			// parameter list is empty.
			if( fromCache )
				categoryData = (CategoryResponse2) loadCache("DataCache.hot.category");
			if( categoryData == null )
				categoryData = ApiClient.getInstance(WeekRecommendActivity.this).fetchHotCategories(params);
			return categoryData.status;
		}
		
		@Override
		protected void onPostExecute(String result) {
			showCategories( result );
		}
		
		protected void showCategories(String result) {
			categoryReady = true;
			refreshIfReady();
			if( result.equals("ok") ) {
				categories = categoryData.categories; 
				if( categories.size() < 1 ) {
					findViewById(R.id.cate_root).setVisibility(View.GONE);
				} else {
					findViewById(R.id.cate_root).setVisibility(View.VISIBLE);
					ArrayList<GridView> cates = new ArrayList<GridView>();
					int count = categories.size();
					// 每页10个分类
					int pages = (count - 1) / 10 + 1;
					for( int i = 0; i < pages; i ++ ) {
						GridView catView = new MyGridView(WeekRecommendActivity.this);
						catView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						catView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
						// The last page ends at count rather than (i + 1) * 10, so a partial final
						// page does not overrun the list.
						List<Category> pageCategories = categories.subList(i * 10, i + 1 == pages ? count : (i + 1) * 10);
						catView.setAdapter(new CategoryAdapter(WeekRecommendActivity.this, pageCategories));
						// The page's sublist is stored as the grid's tag so the shared click logic
						// can look up the tapped category by position.
						catView.setTag(pageCategories);
						catView.setNumColumns(5);
						catView.setSelector(new ColorDrawable(Color.TRANSPARENT));
						catView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								List<Category> pageCategories = (List<Category>) parent.getTag();
								// A category with id "0" opens the full category screen; any other
								// category opens DealActivity filtered by that category.
								if( pageCategories.get(position).id.equals("0") ) {
									Intent intent = new Intent(WeekRecommendActivity.this,AllCategoryActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(WeekRecommendActivity.this, DealActivity.class);
									intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CATEGORY", pageCategories.get(position));
									startActivity(intent);
								}
							}
						});
						cates.add(catView);
					}
					// The page indicator is hidden when everything fits on one page.
					cateIndicator.setVisibility(pages == 1 ? View.GONE : View.VISIBLE);
					catePager.setAdapter(new CategoryPagerAdapter(WeekRecommendActivity.this, cates));
					cateIndicator.setViewPager(catePager);
					cateIndicator.refresh();
					// The category response is saved whenever it is non-empty and ok, including
					// when it was read from the cache.
					saveCache(true, categoryData, "DataCache.hot.category");
				}
			} else {
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(WeekRecommendActivity.this, errorMessages.getMessage(categoryData.errorCode), Toast.LENGTH_SHORT);
			}
		}
		
		@Override
		protected void onCancelled(){
			categoryReady = true;
			refreshIfReady();
		}
		
	}
	
	class TopicLoadTask extends AsyncTask<Void, Long, String> {
		private ProductListResponse topics;
		private boolean fromCache;
		public TopicLoadTask(boolean fromCache) {
			super();
			this.fromCache = fromCache;
		}
		
		@Override
		protected void onPreExecute(){
			topicReady = false;
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... unused) {
			if( fromCache )
				topics = (ProductListResponse) loadCache("DataCache.first.special");
			if( topics == null )
				topics = ApiClient.getInstance(WeekRecommendActivity.this).fetchTopics(null);
			return topics.status;
		}
		
		@Override
		protected void onPostExecute(String result) {
			showTopics( result );
		}
		
		protected void showTopics(String result) {
			topicReady = true;
			refreshIfReady();
			if( result.equals("ok") ) {
				// Old tiles are removed first so that a reload does not append duplicates.
				topicLayout.removeAllViews();
				for( int i = 0; i < topics.topics.size(); i ++ ) {
					View topicView = inflater.inflate(R.layout.homepage_topic, null);
					topicView.setTag(topics.topics.get(i));
					topicView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Topic topic = (Topic) v.getTag();
							// A "link" topic opens its URL in a web view and a "product" topic
							// opens its list by id; any other type does nothing on click.
							if( topic.type.equals("link") ) {
								Intent intent = new Intent(WeekRecommendActivity.this, GeneralWebView.class);
								intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", topic.title);
								intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", topic.url);
								startActivity(intent);
							} else if( topic.type.equals("product") ) {
								Intent intent = new Intent(WeekRecommendActivity.this, TopicListActivity.class);
								intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", topic.title);
								intent.putExtra("net.teldemex.tg.intent.extra.DID", topic.id);
								startActivity(intent);
							}
						}
					});
					
					((TextView)topicView.findViewById(R.id.title)).setText(topics.topics.get(i).title);
					((TextView)topicView.findViewById(R.id.time)).setText(topics.topics.get(i).time);
					// An exception from displayImage is only printed, so the tile is still added
					// without an icon.
					try {
						imageLoader.displayImage(topics.topics.get(i).icon, (ImageView)topicView.findViewById(R.id.icon), imageOptions, new SimpleImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {

								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								switch (failReason.getType()) {

								default:
									break;
								}							
							}
							

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								
								
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					// Tiles after the first two (row 0) hide their top divider, leaving it only
					// along the first row.
					if( i > 1 )
						topicView.findViewById(R.id.top_line).setVisibility(View.INVISIBLE);
					
					// Even indexes sit in the left column and hide only the left divider; odd
					// indexes sit in the right column and hide both side dividers.
					switch ( i % 2) {
					case 0:
						topicView.findViewById(R.id.left_line).setVisibility(View.INVISIBLE);
						break;
					case 1:
						topicView.findViewById(R.id.right_line).setVisibility(View.INVISIBLE);
						topicView.findViewById(R.id.left_line).setVisibility(View.INVISIBLE);
						break;
					default:
						break;
					}

					// Two tiles per row; for example, i = 5 goes to row 2, column 1.
					GridLayout.Spec rowSpec = GridLayout.spec(i / 2);
					GridLayout.Spec columnSpec = GridLayout.spec(i % 2);
					GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpec, columnSpec);
					// Each tile is half the screen width wide and 70 scaled pixels tall, rounded;
					// for example, a scaledDensity of 2.0 gives 140.5, which truncates to 140.
					lp.width = displayMetrics.widthPixels / 2;
					lp.height = (int) (70 * displayMetrics.scaledDensity + 0.5f);
					topicLayout.addView(topicView, lp);
					
				}
			} else {
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(WeekRecommendActivity.this, errorMessages.getMessage(topics.errorCode), Toast.LENGTH_SHORT);
			}
		}
		
		@Override
		protected void onCancelled(){
			topicReady = true;
			refreshIfReady();
			super.onCancelled();
		}
	}
}
