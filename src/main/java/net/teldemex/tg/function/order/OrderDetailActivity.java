/*
 * Shows one order's details, loaded by the order id passed in the Intent. onCreate sets up the
 * views in initViews and calls loadOrderDetail, whose OrderLoadTask fetches the order joined with
 * its product fields; on "ok" it replaces orderInfo, fills the views in bindOrderData and then
 * sets the buttons from the order status in updateActionButtons. The refund screen is started for
 * a result, and onActivityResult reloads the order whatever comes back. Confirming receipt first
 * asks in a dialog, then ConfirmReceiptTask sends the order id and hides the confirm button on
 * success.
 */
package net.teldemex.tg.function.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.common.views.NeedKnowItemView;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.ApiResult;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.Order;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class OrderDetailActivity extends BaseActivity {
	private ImageView productImage;
	private TextView titleView;
	private TextView subtitleView;
	private TextView priceView;
	private TextView valueView;
	private TextView countView;
	private TextView orderIdView;
	private TextView orderTimeView;
	private TextView amountView;
	private LinearLayout purchaseNotesLayout;
	private LinearLayout dealTagsLayout;
	private LinearLayout checkDetailContainer;
	private Button buyButton;
	private Button refundButton;
	private Button confirmButton;
	private ProgressDialog loadingDialog;

	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private Context context = this;
	/**
	 * Holds only the id until OrderLoadTask replaces it with the fetched order; click listeners
	 * read it at click time, so they always see the latest load.
	 */
	private Order orderInfo = new Order();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.delivery_order_detail);
		super.showTitleRes(R.string.orders_detail_title);

		Intent intent = getIntent();
		// The id is read from the same extra name that the refund intent below reuses.
		orderInfo.id = intent.getStringExtra("net.teldemex.tg.intent.extra.ORDER");

		initViews();

		loadOrderDetail();
	}

	/**
	 * Lays out product tags two per row in the text and text_next views. Rows are tags/2 rounded
	 * up: 5 tags give 5/2+1 = 3 rows, and the last row holds only tag 4 in text.
	 */
	private void renderDealTags() {
		if (orderInfo.product.tags == null) {
			return;
		}

		// Keeps the first child and removes the rest, so a reload after returning from refund does
		// not stack duplicate rows.
		if (dealTagsLayout.getChildCount() > 1) {
			dealTagsLayout.removeViews(1, dealTagsLayout.getChildCount() - 1);
		}

		int rows = 0;

		if (orderInfo.product.tags.size() != 0) {
			if (orderInfo.product.tags.size() % 2 == 0) {
				rows = orderInfo.product.tags.size() / 2;
			} else {
				rows = orderInfo.product.tags.size() / 2 + 1;
			}
		}

		for (int i = 0; i < rows; i++) {
			// count starts at the first tag of row i; row 1 starts at index 2 and the inner loop
			// covers 2 and 3, stopping early past the last tag.
			int count = i * 2;
			View view = LayoutInflater.from(this).inflate(
					R.layout.deal_tags_item, null);

			for (int j = 0; count < orderInfo.product.tags.size() && j < 2; j++, count++) {
				// Even indexes fill the left view and odd ones the right view, which is made
				// visible only when it gets a tag.
				if (count % 2 == 0) {
					TextView textView = (TextView) view.findViewById(R.id.text);
					textView.setText(orderInfo.product.tags.get(count).text);
				} else {
					TextView textView = (TextView) view
							.findViewById(R.id.text_next);
					textView.setVisibility(View.VISIBLE);
					textView.setText(orderInfo.product.tags.get(count).text);
				}
			}

			dealTagsLayout.addView(view);
		}
	}

	private void loadOrderDetail() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order", orderInfo.id));
		// Asks the API to join product info onto the order, listing the product fields that
		// bindOrderData and updateActionButtons read through orderInfo.product.
		params.add(new BasicNameValuePair(
				"rps-join",
				"(/product/info)map(productid>id~>product)in[id,flag,name,img,favorite,price,nowprice,type,intro,yungou,weight,weightunit,time_remain,gdistance,surplus,is_countdown,cue,tags,needknow]"));
		params.add(new BasicNameValuePair("rps-filter", "p-c-img"));

		OrderLoadTask loadTask = new OrderLoadTask();
		loadTask.execute(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		loadOrderDetail();
	}

	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		buildImageOptions();

		buyButton = (Button) findViewById(R.id.buy);
		findViewById(R.id.purchase_notes_layout).setVisibility(View.VISIBLE);

		productImage = (ImageView) findViewById(R.id.image);

		refundButton = (Button) findViewById(R.id.request_refund);
		refundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RefundOrderActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.ORDER", orderInfo.id);
				// Started for a result so that onActivityResult triggers a reload when the refund
				// screen closes.
				startActivityForResult(intent, 0);
			}
		});

		confirmButton = (Button) findViewById(R.id.confirm_trade);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not cancelable, so the user must answer; only "是" starts ConfirmReceiptTask, the
				// other button just closes the dialog.
				new AlertDialog.Builder(context).setMessage("是否确认收货？")
						.setCancelable(false)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ConfirmReceiptTask task = new ConfirmReceiptTask();

								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("order", orderInfo.id));

								task.execute(params);
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			}
		});

		findViewById(R.id.deal_header).setOnClickListener(
				new DealHeaderClickListener());

		titleView = (TextView) findViewById(R.id.title);
		subtitleView = (TextView) findViewById(R.id.subtitle);
		priceView = (TextView) findViewById(R.id.price);
		valueView = (TextView) findViewById(R.id.value);
		orderIdView = (TextView) findViewById(R.id.orderid);
		orderTimeView = (TextView) findViewById(R.id.ordertime);
		dealTagsLayout = (LinearLayout) findViewById(R.id.deal_tags);
		countView = (TextView) findViewById(R.id.count);
		amountView = (TextView) findViewById(R.id.amount);
		purchaseNotesLayout = (LinearLayout) findViewById(R.id.purchase_notes);
		checkDetailContainer = (LinearLayout) findViewById(R.id.check_detail_container);
		checkDetailContainer.setOnClickListener(new CheckDetailClickListener());

		// A separate dialog from BaseActivity's progress dialog; OrderLoadTask shows it and
		// cancels it on every outcome.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage("正在获取订单信息,请稍后...");
	}

	/**
	 * Images are cached in memory and on disk, with placeholders for loading, an empty URL and
	 * failure.
	 */
	private void buildImageOptions() {
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_image)
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
				.showImageOnFail(R.drawable.list_thumbnail_none_m)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	private void bindOrderData() {
		// The try covers only the image part; an exception here is logged and the rest of the
		// binding still runs.
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean noImageOn3g = prefs.getBoolean(
					"net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false);

			// With this setting on and a mobile connection, the product image is hidden and never
			// requested.
			if (noImageOn3g && NetworkHelper.isMobileConnected(this)) {
				productImage.setVisibility(View.GONE);
			} else {
				productImage.setVisibility(View.VISIBLE);
				ApiUrls urls = ApiUrls.getInstance(this);
				imageLoader.displayImage(urls.getImageUrlLarge(orderInfo.product.image),
						productImage, imageOptions);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		renderDealTags();
		titleView.setText(orderInfo.product.name);
		// intro holds HTML; Jsoup strips the markup so the subtitle shows plain text only.
		Document doc = Jsoup.parse(orderInfo.product.intro);
		subtitleView.setText(doc.text());

		priceView.setText(CommonUtils.formatPrice(orderInfo.product.nowPrice + ""));
		// The struck-through value is shown beside the current price.
		valueView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		valueView.setText("￥" + CommonUtils.formatPrice(orderInfo.product.price + ""));
		orderIdView.setText(orderInfo.id);
		// buyTime is in seconds and is multiplied by 1000 before formatting; "1500" becomes
		// 1500000.
		orderTimeView.setText(CommonUtils.formatDateTime(Long
				.parseLong(orderInfo.buyTime) * 1000));
		countView.setText(orderInfo.count);

		if (orderInfo.attrs.size() > 0) {
			findViewById(R.id.root_attrs).setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder();
			for (CartItem item : orderInfo.attrs) {
				builder.append(item.name + ",");
			}
			// Drops the trailing comma: names "Red" and "XL" build "Red,XL," and become "Red,XL".
			// Reached only with at least one attr, so the string is never empty here.
			String attrs = builder.toString().substring(0,
					builder.toString().length() - 1);
			((TextView) findViewById(R.id.attrs)).setText(attrs);
		}

		// Express number and delivery remark are shown only when the product type is "stuff".
		if (orderInfo.product.type.equals("stuff")) {
			findViewById(R.id.logistics_info).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.express_no)).setText(orderInfo.expressNo);
			((TextView) findViewById(R.id.delivery_remark))
					.setText(orderInfo.deliveryRemark);
		}

		amountView.setText(CommonUtils.formatPrice(orderInfo.amount + "") + "元");

		// With no purchase notes the whole section is hidden, even though initViews made its
		// parent visible.
		if (orderInfo.product.needKnow != null) {
			showNeedKnow();
		} else {
			purchaseNotesLayout.setVisibility(View.GONE);
		}

		// For time-limited products, the buy button is disabled once more than 300000 seconds have
		// passed since buyTime; an unparsable buyTime counts as 0, so the button is then disabled.
		if ("1".equals(orderInfo.product.timeLimited)) {
			long currentTime = System.currentTimeMillis() / 1000;
			long orderTime = ValueHelper.asLong(orderInfo.buyTime, 0l);

			if ((currentTime - orderTime) > 300000 && buyButton != null) {
				buyButton.setEnabled(false);
				buyButton.setText("该订单已失效");
			}
		}
	}

	private void showNeedKnow() {
		purchaseNotesLayout.setVisibility(View.VISIBLE);
		purchaseNotesLayout.removeAllViews();
		NeedKnowItemView view = new NeedKnowItemView(this, orderInfo.product.needKnow);
		purchaseNotesLayout.addView(view);
	}

	/**
	 * Returns, for any source, a drawable that draws nothing and reports opacity 0.
	 */
	protected Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			return new Drawable() {
				@Override
				public void setColorFilter(ColorFilter arg0) {
				}

				@Override
				public void setAlpha(int arg0) {
				}

				@Override
				public int getOpacity() {
					return 0;
				}

				@Override
				public void draw(Canvas arg0) {
				}
			};
		}
	};

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void handleAction(int action) {
		// Action 4 closes the screen; any other action is ignored.
		switch (action) {
		case 4:
			finish();
			break;
		default:
			break;
		}
	}

	class OrderLoadTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private ApiResult orderResponse;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> param = null;

			if (params.length > 0) {
				param = params[0];
			}

			orderResponse = ApiFacade.getInstance(OrderDetailActivity.this)
					.fetchOrder(param);
			return orderResponse.status;
		}

		@Override
		protected void onPostExecute(String result) {
			// Data is bound before the buttons are updated, because updateActionButtons reads the
			// new status and product.
			if (result.equals("ok")) {
				orderInfo = orderResponse.data;
				bindOrderData();
				findViewById(R.id.layout_root).setVisibility(View.VISIBLE);
				updateActionButtons();
				loadingDialog.cancel();
			} else if (result.equals("server.netover")) {
				CommonUtils.showToastRes(OrderDetailActivity.this,
						R.string.error_netover, Toast.LENGTH_SHORT);
				loadingDialog.cancel();
			} else {
				ErrorMessages messages = new ErrorMessages();
				String message = messages
						.getMessage(orderResponse.errorCode);
				CommonUtils.showToast(OrderDetailActivity.this, message, Toast.LENGTH_SHORT);
				loadingDialog.cancel();
			}
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}

	/**
	 * Unpaid statuses show only the buy button; every other status may show the yungou number, the
	 * refund button and the confirm button instead.
	 */
	private void updateActionButtons() {
		if (orderInfo.status.equals("WAIT_BUYER_PAY")
				|| orderInfo.status.equals("__CREATE__")
				|| orderInfo.status.equals("_TimeLimit_")) {
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setOnClickListener(new BuyAgainClickListener());
		} else {
			// The yungou section shows unless the product's yungou value is null or "0".
			if (orderInfo.product.yungou != null
					&& !orderInfo.product.yungou.equals("0")) {
				findViewById(R.id.yungou_container).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.yungou_number)).setText(orderInfo.yungouNumber);
			}

			// Refund is offered only when refundable is exactly "1"; null or any other value hides
			// it.
			if (orderInfo.refundable != null
					&& orderInfo.refundable.equals("1")) {
				refundButton.setVisibility(View.VISIBLE);
			} else {
				refundButton.setVisibility(View.GONE);
			}

			// The confirm button and its tips appear only while the order waits for the buyer to
			// confirm goods.
			if (orderInfo.status.equals("WAIT_BUYER_CONFIRM_GOODS")) {
				confirmButton.setVisibility(View.VISIBLE);
				findViewById(R.id.tips).setVisibility(View.VISIBLE);
			} else {
				confirmButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the current order, product and attrs to the confirm-order screen so an unpaid order
	 * can be paid.
	 */
	class BuyAgainClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CommonUtils.openConfirmOrder(OrderDetailActivity.this, orderInfo,
					orderInfo.product, orderInfo.attrs);
		}
	}

	class DealHeaderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CommonUtils.showDealDetail(OrderDetailActivity.this,
					orderInfo.product, orderInfo.productId);
		}
	}

	class CheckDetailClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CommonUtils.showCheckDetail(OrderDetailActivity.this,
					orderInfo.product, orderInfo.productId);
		}
	}

	/**
	 * Posts the order id to confirm receipt; it shows BaseActivity's progress dialog rather than
	 * loadingDialog.
	 */
	class ConfirmReceiptTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private ApiResponse2 responseData;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> param = null;

			if (params.length > 0) {
				param = params[0];
			}

			responseData = ApiClient.getInstance(context).confirmTrade(param);
			return responseData.status;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cancels loadingDialog and then also dismisses the progress dialog shown in
			// onPreExecute, on both outcomes.
			loadingDialog.cancel();
			if (result.equals("ok")) {
				CommonUtils.showMessage(context, "确认成功");
				confirmButton.setVisibility(View.GONE);
				// Returns RESULT_OK with the launching Intent so the caller can see that receipt
				// was confirmed.
				setResult(RESULT_OK, getIntent());
			} else {
				ErrorMessages messages = new ErrorMessages();
				String errorMessage = messages.getMessage(responseData.errorCode);
				CommonUtils.showToast(context, errorMessage, Toast.LENGTH_SHORT);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task still removes the progress dialog shown in onPreExecute.
			dismissProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在处理订单...");
			super.onPreExecute();
		}
	}
}
