/*
 * Runs the payment confirmation screen for one seller order. It shows the order amount and seller
 * name from the launching intent, then PaymentListTask loads the order's payment methods and
 * builds one selectable row per method. The user can cover the order with the account balance,
 * with one selected method, or with both. A pay tap goes through onPayClicked and submitOrder to
 * SubmitPaymentTask, which uses selectedChannel to pick the wallet check, a third-party SDK launch
 * or a web dialog. Results come back through resultHandler, orderHandler or WxPayResultReceiver,
 * and each of them can open the result screen through openPayResult.
 */
package net.teldemex.tg.function.order;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.pay.plugin.AllinPayLauncher;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.payment.ICBCWebDialog;
import net.teldemex.tg.payment.MobileSecurePayer;
import net.teldemex.tg.payment.OrderPaymentTask;
import net.teldemex.tg.payment.PayResult;
import net.teldemex.tg.payment.YeePayTask;
import net.teldemex.tg.payment.YeePayWebDialog;
import net.teldemex.tg.service.response.AdvertListResponse;
import net.teldemex.tg.service.response.ActionResponse;
import net.teldemex.tg.service.response.OrderStatusResponse;
import net.teldemex.tg.service.response.PaymentResponse2;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.OrderInfo;
import net.teldemex.tg.service.model.PaymentMethod;
import net.teldemex.tg.service.model.Seller;
import net.teldemex.tg.service.model.Order;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public  class ConfirmPayOrderAty extends BaseActivity {
	
	TextView nameView;//商家名称,用于支付确认
	TextView priceView;//价格，用于支付确认
	Seller seller;// select seller
	Order order;
	Context context = this;
	AlertDialog channelDialog;
	private CheckBox useSelfCheck;
	private TextView remainingSumView;
	/**
	 * Set only by refreshAmount while useBalance is true. It is true when the balance is at least
	 * the order amount, and onPayClicked and submitOrder read it to choose between the
	 * balance-only path and the mixed path.
	 */
	private boolean balanceCoversAll = false;
	/**
	 * Mirrors the use_self checkbox; the checkbox listener assigns it and then recomputes the
	 * amounts.
	 */
	private boolean useBalance = false;
	private LinearLayout paymentListLayout;
	/**
	 * Index into paymentMethods.methods and paymentViews at the same time; the two stay aligned
	 * because buildPaymentChannels adds exactly one view per method in list order. It starts at 0,
	 * which matches the first row being checked when the list is built.
	 */
	private int selectedIndex = 0;
	private TextView anotherPayView;
	private Account account;
	ScrollView rootScroll;
	/**
	 * Stays null until PaymentListTask succeeds; onPayClicked checks for null before any method is
	 * read.
	 */
	private OrderInfo paymentMethods;
	private ArrayList<View> paymentViews;
	/**
	 * Created when the activity is constructed and registered in onCreate; dispatchPayResult later
	 * sends the PayReq through it.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	private WxPayResultReceiver wxResultReceiver;
	/**
	 * Written by submitOrder as either a method code or "self". SubmitPaymentTask and
	 * ThirdPartyPayTask read it only after their network calls finish, so they route by whatever
	 * the latest submitOrder stored.
	 */
	private String selectedChannel;
	public Button payButton;
	/**
	 * Chosen in SiteChoiceListener and sent as the "site" parameter for the yeepay channel; it
	 * keeps "mobile_debit" until the user picks another entry.
	 */
	String payerSite = "mobile_debit";

	private Handler resultHandler = new Handler() { // 接收支付宝返回结果
		public void handleMessage(Message msg) {
		
			// A message with no payload is ignored, so nothing below has to handle a null string.
			if (msg.obj == null) {
				return;
			}

			// PayResult parses the raw string that PayTask.pay returned on the worker thread; only
			// a status of "9000" opens the result screen.
			PayResult result = new PayResult((String) msg.obj);
			if (result.getResultStatus().equals("9000"))
				openPayResult();
				CommonUtils.showToast(context, result.getMemo(), Toast.LENGTH_SHORT);
		};
	};
	/**
	 * Passed to MobileSecurePayer.pay together with the what code 1, which is the one case this
	 * handler acts on.
	 */
	private Handler orderHandler = createOrderHandler();

  
	/**
	 * Forwards the same order and seller extras this screen received, then finishes so this screen
	 * is not left behind the result screen.
	 */
	private void openPayResult() {
		Intent payResult = new Intent(context, PaySellerPayResult.class);
		payResult.putExtra("net.teldemex.tg.intent.extra.ORDER", order);
		payResult.putExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER", seller);
		context.startActivity(payResult);
		finish();
	}
    /**
     * Builds the handler for messages whose payload is a JSON string and whose what is 1. A result
     * code of "0000" or "2008" opens the result screen; any other code shows the returned content
     * as a long toast. Messages with any other what value only reach the base handler.
     */
    private Handler createOrderHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String response = (String) msg.obj;
                switch (msg.what) {
                case 1:
                {
                    JSONObject json = CommonUtils.parseJson(response);
                    
                    String resultCode = json.optString("");
                    String resultContent = json.optString(""); 
                    if ("0000".equals(resultCode) || "2008".equals(resultCode)) {
                        CommonUtils.showToast(context, "", Toast.LENGTH_LONG);
                        openPayResult();
                    } else {
                        CommonUtils.showToast(context, resultContent, Toast.LENGTH_LONG);
                    }
                }
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }
	
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initLayout(R.layout.ac_confirm_pay_seller_order);
        // Both extras must be present: initViews reads order.amount and seller.name directly, and
        // several tasks later read order.id.
        seller = (Seller) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER");

        order = (Order) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
        //设置标题和右边的按钮
        showTitleRes(R.string.payorder_confirm_order);
        setupRightButton("");

		// Runs after the extras are read because it fills the price and name views from them.
		initViews();
		if (!"".equals("0")) {
			wxApi.registerApp("");
		}
		// The receiver is registered as not exported, so other apps cannot deliver the
		// payment-result action to it; onDestroy unregisters it.
		wxResultReceiver = new WxPayResultReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.teldemex.tg.action.ACTION_WXPAY_RESULT");
		registerReceiver(wxResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		// The content scroll view becomes visible only when this load succeeds, and the progress
		// dialog it opens is dismissed in its onPostExecute.
		new PaymentListTask().execute(new Void[0]);
	
    }
  

	
    /**
     * Binds the views and wires the listeners. The price and seller name are filled here, while
     * the payment rows wait for PaymentListTask.
     */
    private void initViews() {
    	paymentViews = new ArrayList<View>();
    	// Can be null. Then the balance text is left unset and refreshAmount does nothing, so the
    	// balance options never change the amounts.
    	account = ServiceHolder.getService(this);    	
    	rootScroll = (ScrollView) findViewById(R.id.buy_root);
    	priceView = (TextView) findViewById(R.id.price);
    	priceView.setText("" + CommonUtils.formatMoney(order.amount));
    	nameView = (TextView) findViewById(R.id.name);
    	nameView.setText(seller.name);
    	remainingSumView = (TextView) findViewById(R.id.remaining_sum);
    	// Dialog item positions match the cases in SiteChoiceListener: position 0 selects debit
    	// and position 1 selects credit.
    	String[] sites = new String[] {"","易宝信用卡支付"};
    	if (account != null) {
    		remainingSumView.setText(account.balance + "");
    		
    	}
    	channelDialog = new AlertDialog.Builder(this).setTitle(R.string.choose_operation).setItems(sites, new SiteChoiceListener()).create();    	
    	payButton = (Button) findViewById(R.id.pay);
    	payButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPayClicked();
			}
		});
    	useSelfCheck = (CheckBox) findViewById(R.id.use_self);
    
    	anotherPayView = (TextView) findViewById(R.id.another_pay);
    	paymentListLayout = (LinearLayout) findViewById(R.id.payment_list);
    	// Each check change stores the new state and recomputes the remaining amount and the
    	// visibility of the method list.
    	useSelfCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				useBalance = isChecked;
				refreshAmount();
			}
		});
    	
    	// Tapping the whole row flips the checkbox. setChecked triggers the listener above, which
    	// also sets useBalance and calls refreshAmount, so the direct assignments here repeat that
    	// work.
    	findViewById(R.id.use_self_container).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (useBalance) {
					useSelfCheck.setChecked(false);
					useBalance = false;
				} else {
					useSelfCheck.setChecked(true);
					useBalance = true;
				}
				
			}
		});
    	
    }
    
    
    
    /**
     * Action type 4 closes the screen and 5 takes the same path as the pay button; other values
     * are ignored.
     */
    @Override
    protected void handleAction(int actionType) {
        if (actionType == 4) {
            finish();
        } else if (actionType == 5) {
            onPayClicked();
        }
    }
    

	
	
    /**
     * Recomputes what the selected method must pay after the balance. The subtraction is done in
     * BigDecimal, so order.amount must be a parseable decimal string. For example, amount 100 with
     * balance 30 gives 70: the list stays visible, 70 is shown and balanceCoversAll becomes false.
     * Balance 150 gives -50, and a balance of exactly 100 gives 0; both set balanceCoversAll and
     * hide the list. Without balance the full amount is shown and balanceCoversAll is left as it
     * was.
     */
    private void refreshAmount() {
    	if (account  != null){
    		
    		BigDecimal orderAmount = new BigDecimal(order.amount);
    		if (useBalance) {
    			
    			double another = orderAmount.subtract(new BigDecimal(String.valueOf(account.balance))).doubleValue();
    			if (another > 0) {
    				balanceCoversAll = false;
    				anotherPayView.setText(CommonUtils.formatMoney(another+"") + "");
    				paymentListLayout.setVisibility(View.VISIBLE);
    			} else {
    				balanceCoversAll = true;
    				anotherPayView.setText("");
    				paymentListLayout.setVisibility(View.GONE);
    			}
    		} else {
    			anotherPayView.setText(CommonUtils.formatMoney("" + orderAmount.doubleValue()) + "");
    			paymentListLayout.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    
	/**
	 * Only an ACTION_WXPAY_RESULT broadcast whose code extra is 0 opens the result screen. A
	 * missing code reads as -1, and it and any nonzero code are ignored, leaving the user on this
	 * screen.
	 */
	class WxPayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("net.teldemex.tg.action.ACTION_WXPAY_RESULT")) {
				int code = intent.getIntExtra("net.teldemex.tg.intent.extra.CODE", -1);
				if (code == 0) {
					openPayResult();
				}
			}
		}

	}

    
	/**
	 * Inflates one row per payment method and chooses its icon by method code. A code with no
	 * matching branch keeps the layout's default icon. Each row is tagged with its index so that
	 * one click listener can move the single checked radio button.
	 */
	private void buildPaymentChannels() {
		for ( int i = 0; i < paymentMethods.methods.size(); i++ ) {
			View itemView = LayoutInflater.from(this).inflate(R.layout.payment_list_item, null);
			
			if (paymentMethods.methods.get(i).code.equals("alipaymobile")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_alipay_plugin);
			} else if (paymentMethods.methods.get(i).code.equals("kuaibillmobile")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_99bill_plugin);
			} else if (paymentMethods.methods.get(i).code.equals("yeepay")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_yeepay_plugin);
			} else if (paymentMethods.methods.get(i).code.equals("unionpaymobile")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_unionpay_plugin);
				
			} else if (paymentMethods.methods.get(i).code.equals("lianlianpay")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_lianlianpay_plugin);
			}
			
			else if (paymentMethods.methods.get(i).code.equals("")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_icbc_plugin);
			} else if (paymentMethods.methods.get(i).code.equals("allinpay")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_allin_plugin);
			}
			
			else if (paymentMethods.methods.get(i).code.equals("alipaymobile2")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_alipay_plugin);
			} else if (paymentMethods.methods.get(i).code.equals("")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_daofu_plugin);
			} else if (paymentMethods.methods.get(i).code.equals("tenpaywap")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_tenpay_plugin);
			} else if (paymentMethods.methods.get(i).code.equals("wxapppay")) {
				((ImageView)itemView.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_wechat_plugin);
			}
			
			((TextView)itemView.findViewById(R.id.name)).setText(paymentMethods.methods.get(i).name);
			((TextView)itemView.findViewById(R.id.pay_tips)).setText(paymentMethods.methods.get(i).tips);
			// The tag is the boxed list index; the click listener casts it back to find the row
			// and to update selectedIndex.
			itemView.setTag(i);
			itemView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((RadioButton)paymentViews.get(selectedIndex).findViewById(R.id.checked)).setChecked(false);
					selectedIndex = (Integer) v.getTag();
					((RadioButton)paymentViews.get(selectedIndex).findViewById(R.id.checked)).setChecked(true);
				}
			});
			// Pre-checks the first row to match the initial selectedIndex of 0; a click first
			// unchecks the previously selected row, so one row stays checked.
			if (i==0) {((RadioButton)itemView.findViewById(R.id.checked)).setChecked(true);}
			paymentListLayout.addView(itemView);
			paymentViews.add(itemView);
		}
	}
	

	/**
	 * When the balance covers the whole order, the user confirms in a dialog and the positive
	 * button submits; the negative button does nothing. Otherwise a method is required: an empty
	 * or unloaded list shows a toast, yeepay first asks for debit or credit, and any other method
	 * submits at once.
	 */
	private void onPayClicked() {
		if (useBalance && balanceCoversAll) {
			new AlertDialog.Builder(this).setMessage("是否使用余额支付？").setCancelable(false).setPositiveButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					submitOrder();					
				}
			}).setNegativeButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		} else if ( (useBalance && !balanceCoversAll) || !useBalance){
			if (paymentMethods == null || paymentMethods.methods.size() == 0) {
				CommonUtils.showToast(context, "暂无支付方式,如有疑问请联系官方客服", Toast.LENGTH_SHORT);
			} else if (paymentMethods.methods.get(selectedIndex).code.equals("yeepay")) {
				// Does not submit here; SiteChoiceListener sets payerSite from the choice and then
				// calls submitOrder.
				channelDialog.show();
			}
			else {
				submitOrder();
			}
		}
	}
	
	/**
	 * Builds the request from the current balance and method state and records selectedChannel for
	 * the routing that follows. Balance with a shortfall sends is_mixed "1" with the selected
	 * method's id. A balance that covers everything sends is_mixed "0", payment_id "1" and channel
	 * "self". Paying without balance sends is_mixed "0" with the method id. The progress dialog
	 * opened here is dismissed by whichever task finishes the flow.
	 */
	private void submitOrder() {
		showProgressDialog("正在提交数据，请稍后...");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (useBalance) {
			params.add(new BasicNameValuePair("is_mixed", !balanceCoversAll ? "1" : "0"));
			if ( balanceCoversAll ) {
				params.add(new BasicNameValuePair("payment_id", "1"));
				selectedChannel = "self";
			} else {
				selectedChannel = paymentMethods.methods.get(selectedIndex).code;
				params.add(new BasicNameValuePair("payment_id", paymentMethods.methods.get(selectedIndex).id));
			}
		} else {
			params.add(new BasicNameValuePair("is_mixed", "0"));
			params.add(new BasicNameValuePair("payment_id", paymentMethods.methods.get(selectedIndex).id));
			selectedChannel = paymentMethods.methods.get(selectedIndex).code;
		}
		params.add(new BasicNameValuePair("order",  order.id));		
		new SubmitPaymentTask().execute(params);
	}
    
	/**
	 * A choice outside positions 0 and 1 returns without submitting, so payerSite and the order
	 * stay unchanged.
	 */
	class SiteChoiceListener implements DialogInterface.OnClickListener {

		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				payerSite = "mobile_debit";
				break;
			case 1:
				payerSite = "mobile_credit";
				break;
			default:
				return;
			}
			submitOrder();
		}

	}
	
    /**
     * Loads the order's payment information in the background; an empty message from the response
     * is taken as success.
     */
    class PaymentListTask extends AsyncTask<Void, Void, String> {

		private AdvertListResponse orderInfoResponse;

		@Override
		protected String doInBackground(Void... params) {
			return fetchOrderInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleOrderInfo(result);

		}

		protected String fetchOrderInfo(Void... params) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// Sends a fixed listall value of 7 with the order id; the background thread returns
			// only the message and keeps the full response in the field for onPostExecute.
			parameters.add(new BasicNameValuePair("listall", "7"));
			parameters.add(new BasicNameValuePair("order", order.id));
			orderInfoResponse = ApiClient.getInstance(context).fetchOrderPaymentList(parameters);
			return orderInfoResponse.message;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在获取订单信息,请稍后...");
		}

		protected void handleOrderInfo(String msg) {
			if (msg.equals("") && orderInfoResponse.orderInfo != null) {
				paymentMethods = orderInfoResponse.orderInfo;
				// Removes the entry that equals a PaymentMethod built from "self", as judged by
				// PaymentMethod.equals, so the balance option gets no row in the method list.
				paymentMethods.methods.remove(new PaymentMethod("self"));
				// Runs before the rows are built so the amount text and list visibility reflect
				// the current checkbox state.
				refreshAmount();
				if (paymentMethods.methods.size() > 0) {
					buildPaymentChannels();
				} else {
					// With no methods left after removing "self", the pay button is disabled.
					payButton.setEnabled(false);
				}
				rootScroll.setVisibility(View.VISIBLE);
			} else {
				
				ErrorMessages errors = new ErrorMessages();
				CommonUtils.showToast(context, errors.getMessage(orderInfoResponse.errorCode), Toast.LENGTH_SHORT);
				dismissProgressDialog();
			}
			// Reached on both branches, so on failure the dialog is dismissed twice and the
			// content stays hidden.
			dismissProgressDialog();
		}
	}
    

	/**
	 * Submits the order with the chosen payment parameters; on success it starts the step that
	 * matches selectedChannel.
	 */
	class SubmitPaymentTask extends AsyncTask<List<NameValuePair>, Void, String> {

		private ActionResponse payResponse;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return requestPayOrder(params);
		}

		@Override
		protected void onPostExecute(String result) {
			routePaymentChannel(result);

		}

		protected String requestPayOrder(List<NameValuePair>... params) {
			// An empty varargs call passes null as the parameter list.
			List<NameValuePair> parameters = params.length > 0 ? params[0] : null;
			payResponse = ApiFacade.getInstance(context).submitPayment(parameters);
			return payResponse.message;
		}

		protected void routePaymentChannel(String msg) {
			if (msg.equals("")) {
				if (selectedChannel != null 
						&& "alipaymobile".equals(selectedChannel) 
						|| "unionpaymobile".equals(selectedChannel)
						|| "lianlianpay".equals(selectedChannel)
						|| "allinpay".equals(selectedChannel)
						|| "alipaymobile2".equals(selectedChannel)
						|| "tenpaywap".equals(selectedChannel)
						|| "wxapppay".equals(selectedChannel)) {
					// The SDK-based channels and the web channel fetch their pay data from
					// ThirdPartyPayTask with linker set to "raw".
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("order", order.id));
					parameters.add(new BasicNameValuePair("linker", "raw"));
					new ThirdPartyPayTask().execute(parameters);
				} else if (selectedChannel != null && "self".equals(selectedChannel) || "".equals(selectedChannel)) {
					// The balance-only path asks the server to settle the order from the wallet
					// and then checks the resulting trade status.
					new OrderStatusTask().execute(new Void[0]);
				} else if ("kuaibillmobile".equals(selectedChannel)) {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("order", order.id));
					// The kuaibillmobile channel hands off to OrderPaymentTask, which receives
					// this activity, the pay button and the order id.
					new OrderPaymentTask(ConfirmPayOrderAty.this, payButton, order.id).execute(parameters);
				} else if ("yeepay".equals(selectedChannel)) {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("order", order.id));
					parameters.add(new BasicNameValuePair("site", payerSite));

					// The dialog title is the credit entry's label only when payerSite is
					// "mobile_credit".
					String selectedTitle = payerSite.equals("mobile_debit") ? "":"易宝信用卡支付";
					new YeePayTask(ConfirmPayOrderAty.this, selectedTitle).execute(parameters);
				} else if ("".equals(selectedChannel)) {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("order", order.id));
					new ThirdPartyPayTask().execute(parameters);
				}
			} else {

				ErrorMessages errors = new ErrorMessages();
				// Maps the response's error code to a message and clears the dialog that
				// submitOrder opened.
				CommonUtils.showToast(context, errors.getMessage(payResponse.errorCode), Toast.LENGTH_SHORT);
				dismissProgressDialog();
			}
		}
	}
	
	/**
	 * Fetches the channel-specific pay data for the order and launches the matching payment SDK or
	 * web dialog.
	 */
	class ThirdPartyPayTask extends AsyncTask<List<NameValuePair>, Void, String> {

		private PaymentResponse2 response;

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return requestPayment(params);
		}

		@Override
		protected void onPostExecute(String result) {
			dispatchPayResult(result);

		}

		protected String requestPayment(List<NameValuePair>... params) {
			List<NameValuePair> parameters = params.length > 0 ? params[0] : null;

			response = ApiClient.getInstance(context).fetchPayData(parameters);
			return response.message;
		}

		protected void dispatchPayResult(String msg) {
			if (msg.equals("")) {
				if ("alipaymobile".equals(selectedChannel) || "alipaymobile2".equals(selectedChannel)) {
					// PayTask.pay runs on a new thread, and its result string is posted to
					// resultHandler so that the screen update runs on the main thread.
					new Thread() {
						public void run() {
							String result = new PayTask(ConfirmPayOrderAty.this).pay(response.payUrl);

							// 需要在主线程中更新UI
							Message message = new Message();
							message.what = 0;
							message.obj = result;
							resultHandler.sendMessage(message);
						}
					}.start();
						
				} else if ("unionpaymobile".equals(selectedChannel)) {
					  // Hands response.payUrl to UPPayAssistEx.startPayByJAR with PayActivity as
					  // the payment screen.
					  UPPayAssistEx.startPayByJAR(ConfirmPayOrderAty.this, PayActivity.class,
					   	 null, null, response.payUrl, ""); 
				}
				else if ("lianlianpay".equals(selectedChannel)) {
					// The result comes back as a message with what 1 on orderHandler, which parses
					// its JSON result code.
					new MobileSecurePayer().pay(response.payUrl, orderHandler, 1, ConfirmPayOrderAty.this, false); 
				}
				else if ("".equals(selectedChannel)) {
					Intent icbcWebDlg = new Intent(ConfirmPayOrderAty.this, ICBCWebDialog.class);
					icbcWebDlg.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", response.payUrl);
					// Opens the web dialog with response.payUrl under request code 0; the same
					// request code is used for the tenpaywap web dialog.
					startActivityForResult(icbcWebDlg, 0);
				} else if ("allinpay".equals(selectedChannel)) {
					AllinPayLauncher.launch(ConfirmPayOrderAty.this, response.payUrl, "");
				} else if ("tenpaywap".equals(selectedChannel)) {
					Intent yeePayWebDlg = new Intent(ConfirmPayOrderAty.this, YeePayWebDialog.class);
					yeePayWebDlg.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", response.payUrl);
					yeePayWebDlg.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", "");
					startActivityForResult(yeePayWebDlg, 0);
				} else if ("wxapppay".equals(selectedChannel)) {
					// Every PayReq field is copied from the server response. This screen reacts
					// afterwards only through WxPayResultReceiver when a broadcast with code 0
					// arrives.
					PayReq req = new PayReq();
					req.appId = response.appId;
					req.partnerId = response.partnerId;
					req.prepayId = response.prepayId;
					req.packageValue = response.packageValue;
					req.nonceStr = response.nonceStr;
					req.timeStamp = response.timeStamp;
					req.sign = response.sign;
					wxApi.sendReq(req);		
				}
			} else {

				ErrorMessages errors = new ErrorMessages();
				CommonUtils.showToast(context, errors.getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}
			// Runs on both branches; for the SDK channels the dialog closes as soon as the SDK is
			// launched, not when payment finishes.
			dismissProgressDialog();
		}

	}
	
	
    /**
     * Pays the order from the wallet and confirms it from the trade status returned by the server.
     */
    class OrderStatusTask extends AsyncTask<Void, Void, String> {

		private OrderStatusResponse statusResponse;

		@Override
		protected String doInBackground(Void... params) {
			return queryOrderStatus(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleOrderStatus(result);

		}

		protected String queryOrderStatus(Void... params) {
			statusResponse = ApiFacade.getInstance(context).payWithWallet(order.id);
			return statusResponse.message;
		}

		protected void handleOrderStatus(String msg) {
			// Success needs an empty message and a trade status of TRADE_FINISHED or
			// WAIT_SELLER_SEND_GOODS; any other status shows the error message for the response's
			// error code.
			if (msg.equals("") &&
					(statusResponse.orderStatus.tradeStatus.equals("TRADE_FINISHED") 
						|| statusResponse.orderStatus.tradeStatus.equals("WAIT_SELLER_SEND_GOODS"))) {
				// update user balance
				ServiceHolder.getService(context).balance = (new BigDecimal(ServiceHolder.getService(context).balance).subtract(new BigDecimal(order.amount))).doubleValue() +"";
				// Passes the updated account to ApiFacade.setAccount before the screen closes.
				ApiFacade.getInstance(context).setAccount(ServiceHolder.getService(context));
				openPayResult();
			} else {
				ErrorMessages errors = new ErrorMessages();
				CommonUtils.showToast(context, errors.getMessage(statusResponse.errorCode), Toast.LENGTH_SHORT);
			}
			dismissProgressDialog();
		}
	}
    
    
	@Override
	protected void onDestroy() {
		  super.onDestroy();
		  // Matches the registration in onCreate; the null check avoids unregistering when
		  // onCreate never reached the point where the receiver is created.
		  if (wxResultReceiver != null) {
			  unregisterReceiver(wxResultReceiver);
		  }
	}
	
}
