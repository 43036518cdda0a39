/*
 * Feeds a paged order list into a ListView, with a loading footer row while more pages remain, and
 * gives each order row a status label or an action button chosen by its status string. Payment and
 * comment buttons hand the order to CommonUtils.startPayment or CommentActivity. The
 * confirm-receipt button asks in a dialog, then runs ConfirmReceiptTask off the UI thread using
 * the adapter's single progress dialog. On an "ok" status the task marks the order finished
 * locally, calls the registered OrderChangeListener and refreshes the list, so a listener must be
 * set before a confirmation can succeed. In selectable mode only unpaid orders get a checkbox, and
 * rows whose ids are in selectedIds are tinted and checked.
 */
package net.teldemex.tg.service.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.function.evaluation.CommentActivity;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.OrderListData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderListAdapter extends BaseAdapter {

	private final int itemType = 0;
	private final int footerType = 1;
	private final int loadingType = 2;

	class OrderHolder {
		ImageView imageView;
		TextView titleView;
		TextView amountView;
		TextView countView;
		CheckBox checkBox;
		LinearLayout container;
		View foregroundView;
		TextView labelView;

		Button button;
	}

	/**
	 * Posts one confirm-trade request in the background and passes its status string to the UI
	 * thread. The full response stays in the result field so a failure can look up its error code.
	 */
	class ConfirmReceiptTask extends AsyncTask<List<NameValuePair>, Integer, String>{
		/**
		 * Fixed when the task is created; it indexes the order list when the result arrives.
		 */
		private int orderPosition;
		private ApiResponse2 result;

		public ConfirmReceiptTask(int orderPosition) {
		    super();
		    this.orderPosition = orderPosition;
		}

		@Override
        protected void onPreExecute() {
		    // The dialog was made non-cancelable in the constructor, so the user waits until
		    // onConfirmResult or onCancelled closes it.
		    progressDialog.setMessage("正在处理订单...");
		    progressDialog.show();
		    super.onPreExecute();
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {

            List<NameValuePair> paramsList = null;
            // Without an argument list the request is sent with null parameters.
            if(params.length>0){
                paramsList = params[0];
            }
            result = ApiClient.getInstance(context).confirmTrade(paramsList);
			return result.status;
		}

		@Override
		protected void onPostExecute(String result) {
		    onConfirmResult(result);
		}

        /**
         * Runs on the UI thread. Its parameter named result shadows the field, so the error path
         * reads the response through this.result.
         */
        protected void onConfirmResult(String result) {
            progressDialog.cancel();
		    if(result.equals("ok")){
		        // Changing the local status makes the next bind take the finished branch without
		        // reloading the page.
		        getOrder(orderPosition).status = "TRADE_FINISHED";
		        CommonUtils.toast(context, "确认成功");
		        listener.onOrderStatusChanged();
		        notifyDataSetChanged();
		    }else{
		      	// Maps the server error code to a message shown as a short toast.
		      	ErrorMessages error = new ErrorMessages();
		    	CommonUtils.showMessage(context,error.getMessage(this.result.errorCode),Toast.LENGTH_SHORT);
		    }
		}

        /**
         * Closes the dialog if the task is cancelled, because onPostExecute is then not called.
         */
        @Override
        protected void onCancelled() {
            progressDialog.cancel();
        }

	}
	
	/**
	 * Told after a receipt confirmation succeeds, so the owner can react to the changed order
	 * state.
	 */
	public interface OrderChangeListener {
		public void onOrderStatusChanged();
	}

	public class FooterHolder {
		PointsLoopView loadingView;
	}

	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;

	private Context context;
	
	/**
	 * One dialog per adapter, shared by every confirm task it starts.
	 */
	private ProgressDialog progressDialog;

	private OrderListData orderPage;

	private int cachedCount = 0;
	
	/**
	 * When set, orders matching no known status get a waiting label, and thumbnails are hidden on
	 * mobile data.
	 */
	private boolean waitReveal = false;
	private boolean selectable = false;
	/**
	 * Holds order ids; setSelectedIds stores the caller's list itself, so later changes to that
	 * list show on the next bind.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	
	private OrderChangeListener listener;

    public OrderListAdapter(Context context, OrderListData orderList, String listType) {
        super();
        this.context = context;
        this.orderPage = orderList;
        this.imageLoader = ImageLoader.getInstance();
        // Built from the adapter's context, so that context must be able to show dialogs.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        initDisplayOptions();
	}
	
	public void setOnOrderChangedListener(OrderChangeListener listener){
	    this.listener = listener;
	}

	private void initDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_image)
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
				.showImageOnFail(R.drawable.list_thumbnail_none_m).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

	}
	
	public void setWaitReveal(boolean b){
		waitReveal = b;
	}
	
	public void setSelectable(boolean b){
		selectable = b;
	}

	public void setOrderPage(OrderListData pageData) {
		this.orderPage = pageData;
	}
	
	public void setSelectedIds(List<String> ids){
		this.selectedIds = ids;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (orderPage.orders != null) {
			cachedCount = orderPage.orders.size();
			if (cachedCount > 0) {
				// The footer row is added while page is below pageCount; for example 15 orders on
				// page 1 of 2 give 16 rows.
				if (orderPage.page < orderPage.pageCount) {
					count = cachedCount + 1;
				} else {
					count = cachedCount;
				}
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	public Order getOrder(int position) {
		if (position < cachedCount) {
			return this.orderPage.orders.get(position);
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type = itemType;
		// The position right after the last order is the footer.
		if (position == cachedCount) {
			type = footerType;
		}
		return type;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case itemType:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_order, null);
				OrderHolder holder = new OrderHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.amountView = (TextView) convertView
						.findViewById(R.id.amount);
				holder.countView = (TextView) convertView
						.findViewById(R.id.count);
				
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checked);
				
				holder.container = (LinearLayout)convertView.findViewById(R.id.container);
				holder.labelView = (TextView)convertView.findViewById(R.id.label);
				holder.button = (Button)convertView.findViewById(R.id.btn);
				holder.foregroundView = convertView.findViewById(R.id.image_foreground);
				convertView.setTag(holder);

				break;
			case footerType:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_footer_more, null);
				FooterHolder footerHolder = new FooterHolder();
				footerHolder.loadingView = (PointsLoopView) convertView
						.findViewById(R.id.more);
				convertView.setTag(footerHolder);

				break;
			default:
				break;
			}
		}

		switch (type) {
		case itemType:
			final OrderHolder holder = (OrderHolder) convertView.getTag();
			
			// Known status strings are checked first. waitReveal is used only when none of them
			// matches, and the final branch hides both the label and the button.
			if (getOrder(position).status.equals("WAIT_BUYER_PAY") || getOrder(position).status.equals("__CREATE__")) {
				// 等待付款
				holder.labelView.setVisibility(View.INVISIBLE);
				holder.button.setVisibility(View.VISIBLE);
				holder.button.setText("付款");
				// The position is stored on the button, and the click handler reads it back at
				// click time. The tag and the listener are set again on each bind, so a recycled
				// row acts on its current order.
				holder.button.setTag(position);
				holder.button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Order order = orderPage.orders.get((Integer)v.getTag());

						// The order's price string is parsed into the deal before payment starts,
						// for example "12.50" becomes 12.5, so payment uses the price the order
						// was placed at.
						order.deal.price = Double.parseDouble(order.price);
						CommonUtils.startPayment(context, order, order.deal, order.payment);
					}
				});
				
			}else if (getOrder(position).status.equals("TRADE_FINISHED")) {
				// 交易完成
				holder.labelView.setVisibility(View.VISIBLE);
				holder.labelView.setText(getOrder(position).statusText);
				holder.labelView.setTextColor(context.getResources().getColor(R.color.black4));
				// The button is hidden first and shown again only when commentable is exactly "1".
				holder.button.setVisibility(View.INVISIBLE);
				
				if (getOrder(position).commentable.equals("1")) {
					holder.button.setVisibility(View.VISIBLE);
					holder.button.setText("评价");
					holder.button.setTag(position);
					holder.button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Order order = orderPage.orders.get((Integer)v.getTag());
							Intent intent = new Intent(context,CommentActivity.class);
							// The order goes in as an intent extra. The context is cast to
							// FragmentActivity to start the activity for a result with request
							// code 0, so the adapter needs an activity context.
							intent.putExtra("net.teldemex.tg.intent.extra.ORDER", order);
							((FragmentActivity)context).startActivityForResult(intent, 0);
						}
					});
				}	
				
			}else if (getOrder(position).status.equals("_TimeLimit_")) {
				// 订单已失效
				holder.labelView.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.INVISIBLE);
				holder.labelView.setText("订单已失效");
				holder.labelView.setTextColor(context.getResources().getColor(R.color.black4));
				
			}else if (getOrder(position).status.equals("WAIT_SELLER_SEND_GOODS")) {
				// 商家等待发货
				holder.labelView.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.INVISIBLE);
				holder.labelView.setTextColor(context.getResources().getColor(R.color.green));
				holder.labelView.setText("等待发货");
			} else if (getOrder(position).status.equals("WAIT_BUYER_CONFIRM_GOODS")) {
				// 确认收货
				holder.labelView.setVisibility(View.INVISIBLE);
				holder.button.setVisibility(View.VISIBLE);
				holder.labelView.setTextColor(context.getResources().getColor(R.color.black4));
				holder.button.setText("确认收货");
				holder.button.setTag(position);
				holder.button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						// The dialog cannot be dismissed by tapping outside it. Only the positive
						// button starts the task, and the negative button just closes the dialog.
						AlertDialog dialog = new AlertDialog.Builder(context)
						.setMessage("是否确认收货？")
						.setCancelable(false)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    final int orderPosition = (Integer) v.getTag();
							    ConfirmReceiptTask task = new ConfirmReceiptTask(orderPosition);
							    List<NameValuePair> args = new ArrayList<NameValuePair>();
				                // The request carries one "order" parameter with the order id.
				                args.add(new BasicNameValuePair("order", orderPage.orders.get(orderPosition).id));
							    task.execute(args);
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
						
					}
				});
			}else if (waitReveal){
				holder.labelView.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.INVISIBLE);
				holder.labelView.setTextColor(context.getResources().getColor(R.color.green));
				holder.labelView.setText("等待揭晓");
				
			} else {
				// No matching status and no waitReveal: both the label and the button are hidden,
				// and the color is reset for reuse.
				holder.labelView.setVisibility(View.INVISIBLE);
				holder.button.setVisibility(View.INVISIBLE);
				holder.labelView.setTextColor(context.getResources().getColor(R.color.black4));
			}
			
			// In selectable mode unpaid or newly created orders show a checkbox, and all other
			// orders get a foreground overlay instead. The background and checked state follow
			// selectedIds for every row.
			if(selectable){
				if (getOrder(position).status.equals("WAIT_BUYER_PAY") || getOrder(position).status.equals("__CREATE__")){
					holder.foregroundView.setVisibility(View.GONE);
					holder.checkBox.setVisibility(View.VISIBLE);
				}else{
					holder.foregroundView.setVisibility(View.VISIBLE);
					holder.checkBox.setVisibility(View.INVISIBLE);
				}
				
				if(selectedIds.contains(getOrder(position).id)){
					convertView.setBackgroundColor(Color.parseColor("#fee0de"));
					holder.checkBox.setChecked(true);
				}else{
					convertView.setBackgroundResource(R.drawable.list_row_selector_white);
					holder.checkBox.setChecked(false);
				}
			}else{
				// Outside selectable mode the checkbox and overlay are hidden and the background
				// is reset, so recycled rows carry no selection state.
				holder.checkBox.setVisibility(View.GONE);
				holder.foregroundView.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
				convertView.setBackgroundResource(R.drawable.list_row_selector_white);
			}

        	// Runs after the status branches, so for paid orders with productId "99999" this label
        	// text replaces the status text. Label visibility is left as the status branch set it.
        	if(!"0".equals(getOrder(position).paid) && "99999".equals(getOrder(position).productId)){
				holder.labelView.setText("支付完成");
				holder.labelView.setTextColor(context.getResources().getColor(R.color.black4));
        	}
			
			String imageUrl;
			
			// Orders with productId "99999" use their own name, paid amount and image and show no
			// count; all others take these from their deal.
			if("99999".equals(getOrder(position).productId)){
				holder.titleView.setText(getOrder(position).productName);
				holder.amountView.setText(String.format("实付: ￥%s",
						CommonUtils.formatPrice("" +getOrder(position).paidAmount)));
				holder.countView.setText("");
				
				imageUrl = ApiUrls.getInstance(context).getImageUrlSmall(
						getOrder(position).image);
			}else{
				holder.titleView.setText(getOrder(position).deal.name);
				holder.amountView.setText(String.format("总价:%s元", CommonUtils.formatPrice(""
						+getOrder(position).totalPrice)));
				holder.countView.setText(String.format("数量:%s",
						getOrder(position).quantity));
				
				imageUrl = ApiUrls.getInstance(context).getImageUrlSmall(
						getOrder(position).deal.image);
			}



			try {
				// Thumbnails are hidden only when waitReveal is on and the device is on mobile
				// data. Any exception here is printed, and the row is still returned.
				if (waitReveal && NetworkHelper
						.isMobileConnected(context)) {
					holder.imageView.setVisibility(View.GONE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
					imageLoader.displayImage(imageUrl, holder.imageView,
							displayOptions);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case footerType:
			FooterHolder footerHolder = (FooterHolder) convertView.getTag();
			// The footer restarts its loading animation every time it is bound.
			footerHolder.loadingView.setText("加载中");
			footerHolder.loadingView.startLoop();

			break;
		default:
			break;
		}
		return convertView;
	}

}
