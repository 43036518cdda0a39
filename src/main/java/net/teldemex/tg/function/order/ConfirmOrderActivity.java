/*
 * Shows an existing order for a deal, collects delivery details, a wallet balance share and a
 * payment channel, then submits the order and hands off to the chosen payment flow. onCreate reads
 * the deal, order, per-unit promotion and cart items from the intent, and OrderInfoTask loads the
 * payment methods that showPaymentChannels renders. Paying runs submitOrder, pay and
 * SubmitOrderTask, then either PaymentTask, which starts an SDK or web dialog, or OrderStatusTask
 * for a balance-only payment. Results come back through onActivityResult, onNewIntent,
 * WxPayResultReceiver and two Handlers, each of which calls CommonUtils.openPayResult.
 * freightAmount, useBalance and balanceCovers are shared state that updateBalance keeps in step
 * with the amounts shown.
 */
package net.teldemex.tg.function.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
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
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.payment.ICBCWebDialog;
import net.teldemex.tg.payment.MobileSecurePayer;
import net.teldemex.tg.payment.OrderPaymentTask;
import net.teldemex.tg.payment.PayResult;
import net.teldemex.tg.payment.YeePayTask;
import net.teldemex.tg.payment.YeePayWebDialog;
import net.teldemex.tg.service.response.AdvertListResponse;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.OrderStatusResponse;
import net.teldemex.tg.service.response.PaymentResponse2;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Express;
import net.teldemex.tg.service.model.OrderInfo;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.PaymentMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick from View.OnClickListener handles only the pay button itself and passes every click on
 * to BaseActivity.
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both come from intent extras in onCreate and are read by nearly every method; order.id
	 * identifies the order in every server request.
	 */
	private Deal deal;
	public Order order;
	
	private ScrollView rootScrollView;
	private TextView orderLabel;
	private TextView dealPriceView;
	private TextView orderPriceView;
	private TextView goodsNumView;
	private TextView freightView;
	private TextView remainingSumView;
	/**
	 * Set by pay() to the selected method's code, or to "self" when the balance covers the whole
	 * amount; SubmitOrderTask, PaymentTask and OrderStatusTask all branch on it after the order is
	 * submitted.
	 */
	private String payChannel;
	public Button payButton;
	private TextView anotherPayView;
	private LinearLayout paymentListLayout;
	private AlertDialog channelDialog;
	/**
	 * Holds one row per entry of paymentChannels.payments in the same order, so selectedIndex
	 * indexes both lists.
	 */
	private ArrayList<View> paymentViews;
	private TextView payRemainTimeView;
	private CountDownTimer payCountDown;
	private CheckBox useSelfCheckBox;
	/**
	 * Read once in initViews; while it is null, updateBalance does nothing and no balance is
	 * shown.
	 */
	private Account wallet;
	private TextView consigneeView;
	/**
	 * Stays null until OrderInfoTask succeeds, so submitOrder and pay can only read it after that;
	 * the "self" entry is removed from its list on load.
	 */
	private OrderInfo paymentChannels;

	/**
	 * Starts at 0 to match the first row, which showPaymentChannels pre-checks.
	 */
	private int selectedIndex = 0;

	public ProgressDialog progressDialog;

	/**
	 * Sent as payment_id when the balance covers everything; replaced by the server's id for the
	 * "self" method when the loaded list contains one.
	 */
	private String selfPaymentId = "0";
	/**
	 * Sent as "site" to YeePayTask; PayChoiceListener switches it between "mobile_debit" and
	 * "mobile_credit" just before paying.
	 */
	private String payType = "mobile_debit";
	private EditText orderNoteEdit;
	
	private Express express;
	private Consignee consignee;
	
	private TextView expressView;
	
	/**
	 * Freight for the current express and total weight; it stays 0 until an express is known and
	 * is added to order.totalPrice wherever an amount due is computed.
	 */
	private double freightAmount = 0;
	
	private View expressWayView;
	/**
	 * Cart items from the intent, shown as rows by addStuffTypes; initViews calls size() on it, so
	 * the extra has to be present.
	 */
	private ArrayList<CartItem> stuffTypes;
	
	private WxPayResultReceiver wxPayReceiver;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives results while this
	 * activity exists. Only code 0 opens the result screen; any other code, including the -1
	 * default when the extra is missing, is ignored and the user stays on this page.
	 */
	class WxPayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    if (!intent.getAction().equals("net.teldemex.tg.action.ACTION_WXPAY_RESULT")) {
		        return;
		    }
		    int result = intent.getIntExtra("net.teldemex.tg.intent.extra.CODE", -1);
		    if (result == 0) {
		    	CommonUtils.openPayResult(ConfirmOrderActivity.this, order, deal, 9, null);
		    }
		}
	}
 
	/**
	 * Set in onCreate only for "stuff" deals and multiplied by order.quantity before freight is
	 * calculated.
	 */
	private double weight = 0;// 单位克
    private double promotionAmount = 0; //优惠价

    /**
     * useBalance mirrors the use_self checkbox. balanceCovers is written only by updateBalance
     * while useBalance is on, so submitOrder and pay read it only together with useBalance.
     */
    private boolean useBalance = false;
	private boolean balanceCovers = false;
	
	/**
	 * Used by PaymentTask to send the PayReq for the "wxapppay" channel.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	
	/**
	 * Passed to ApiClient by OrderInfoTask.
	 */
	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, which looks up every view by id in this layout.
		super.initLayout(R.layout.pay_order);
		deal = (Deal) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL");
		order = (Order) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
		promotionAmount = getIntent().getDoubleExtra("net.teldemex.tg.intent.extra.ARG1", 0); //优惠价
		stuffTypes = (ArrayList<CartItem>) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.TYPE");
		
		showTitleRes(R.string.payorder_confirm_order);
		setupRightButton("");
		if (!"".equals("0")) {
			wxApi.registerApp("");
		}
		
		// Registered before any payment can start, so a result broadcast sent while this activity
		// is alive reaches it.
		wxPayReceiver = new WxPayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.teldemex.tg.action.ACTION_WXPAY_RESULT");
        registerReceiver(wxPayReceiver, intentFilter);
		
		initViews();
		
		if("1".equals(deal.timeLimited)){
			startCountDown();
		}
		
		// Runs asynchronously; paymentChannels stays null and the progress dialog stays up until
		// its onPostExecute runs.
		new OrderInfoTask().execute();
		// For "stuff" deals the weight is scaled by 1000 when weightUnit is empty, e.g. 1.5
		// becomes 1500, and is used as is otherwise; refreshDelivery then uses it for freight.
		if(deal.type.equals("stuff")){
			if(deal.weightUnit.equals("")){
				weight = deal.weight * 1000.0;
			}else{
				weight = deal.weight;
			}
			expressWayView.setVisibility(View.VISIBLE);
			findViewById(R.id.express_lab).setVisibility(View.VISIBLE);
			refreshDelivery();
		}
	}

	/**
	 * 刷新收货地址和配送方式
	 */
	private void refreshDelivery() {
		// Fills the consignee and express from the order, prices freight on weight times quantity
		// and shows total plus freight. Example: weight 1500 and quantity 2 give 3000 for
		// calcFreight; if that returns 12 and totalPrice is "100", the order price shows 112.
		// updateBalance then redoes the remaining amount.
		if(order.consignee!=null){
			consignee = order.consignee;
			consigneeView.setText(consignee.name + " " + CommonUtils.maskPhone(consignee.phone) + " " + consignee.area + " " + consignee.address);
		}else{
			consigneeView.setText("请选择收货人");
		}
		if(order.express!=null){
			express = order.express;
			expressView.setText(
					express.name+""+(double)express.firstWeight/1000
					+""+CommonUtils.formatMoney(""+express.firstPrice)
					+""+(double)express.extraWeight/1000
					+""+CommonUtils.formatMoney(""+express.extraPrice)
					+"");
			// Building the BigDecimal from Double.toString keeps the decimal form of the weight,
			// so the multiplication by quantity is exact before it is turned back into a double.
			freightAmount = CommonUtils.calcFreight(
					express,
					new BigDecimal(Double.toString(weight)).multiply(
							new BigDecimal(order.quantity)).doubleValue());
			freightView.setText(
					CommonUtils.formatMoney(""+freightAmount)+"");
			orderPriceView.setText(
					CommonUtils.formatMoney(
							""+new BigDecimal(order.totalPrice).add(
									new BigDecimal(Double.toString(freightAmount))).doubleValue()
					)+"");
			updateBalance();
		}else{
			expressView.setText("请选择快递方式");
		}
	}
	
	/**
	 * The timer length is 840000 + createTime × 1000 − now, with createTime in seconds. Example:
	 * an order created 300 seconds ago leaves 540000 ms, shown each second as seconds left. An
	 * unparsable createTime falls back to 0, which gives a negative length, so the timer finishes
	 * at once and disables the pay button.
	 */
	private void startCountDown(){
		payRemainTimeView.setVisibility(View.VISIBLE);
		// 下单后 14 分钟内有效
		payCountDown = new CountDownTimer(840000L - System.currentTimeMillis() + ValueHelper.asLong(order.createTime, 0L) * 1000, 1000){

			@Override
			public void onTick(long millisUntilFinished) {
				payRemainTimeView.setText("剩余支付时间："+ CommonUtils.formatDuration(millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				payButton.setEnabled(false);
				payRemainTimeView.setText("该订单已失效,请返回重新下单!");
			}
			
		};
		
		payCountDown.start();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from touching views after destruction;
		// unregistering pairs with the registration in onCreate.
		super.onDestroy();
		if(payCountDown!=null)
			payCountDown.cancel();
		
		if (wxPayReceiver != null) {
			unregisterReceiver(wxPayReceiver);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode rather than requestCode, because each child screen or plug-in
		// signals its outcome through a distinct result code.
		switch(resultCode){
		case RESULT_OK: // 支付插件返回结果
			// Payment plug-in result: "success" opens the result screen and closes this one, while
			// "fail" and "cancel" only show a message and let the user retry.
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				CommonUtils.openPayResult(this, order, deal, 1, null);
				finish();
			} else if (payResult.equalsIgnoreCase("fail")) {
				CommonUtils.showMessage(this, "", Toast.LENGTH_LONG);
			} else if (payResult.equalsIgnoreCase("cancel")) {
				CommonUtils.showMessage(this, "用户中途取消操作", Toast.LENGTH_LONG);
			}
			break;
		case 2:
			// A new consignee clears the chosen express, which then has to be picked again. The
			// view is updated at once; ChangeConsigneeTask resets it if the server rejects the
			// change.
			Consignee addr = (Consignee) data.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
			consignee = addr;
			express = null;
			expressView.setText(getString(R.string.express_no_choose));
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("order", order.id));
			list.add(new BasicNameValuePair("address_id", consignee.id));
			progressDialog.setMessage("正在切换收货人，请稍后...");
			progressDialog.show();
			new ChangeConsigneeTask().execute(list);
			consigneeView.setText(addr.name+" "+CommonUtils.maskPhone(addr.phone)+" "+addr.area+" "+ addr.address);
			break;
		case 3:
			// A chosen express recomputes freight and the order total the same way refreshDelivery
			// does, then refreshes the balance split.
			express = (Express) data.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_EXPRESS");
			expressView.setText(
					express.name+""+(double)express.firstWeight/1000
					+""+CommonUtils.formatMoney(""+express.firstPrice)
					+""+(double)express.extraWeight/1000
					+""+CommonUtils.formatMoney(""+express.extraPrice)
					+"");

			freightAmount = CommonUtils.calcFreight(
					express,
					new BigDecimal(Double.toString(weight)).multiply(
							new BigDecimal(order.quantity)).doubleValue());
			
			
			freightView.setText(
					CommonUtils.formatMoney(
							""+CommonUtils.calcFreight(
									express,
									new BigDecimal(Double.toString(weight)).multiply(
											new BigDecimal(order.quantity)).doubleValue()))+""
					);
			
			orderPriceView.setText(
					CommonUtils.formatMoney(""+new BigDecimal(order.totalPrice).add(
									new BigDecimal(Double.toString(freightAmount))).doubleValue())+""
					);
			updateBalance();
			break;
		// 4 opens the result screen and closes this one, 5 shows a message and closes, and 14
		// opens the result screen but keeps this activity open.
		case 4:
			CommonUtils.openPayResult(this, order, deal, 4, null);
			finish();
			break;
		case 5:
			CommonUtils.showMessage(this, "", Toast.LENGTH_LONG);
			finish();
			break;
		case 14:
			CommonUtils.openPayResult(this, order, deal, 6, null);
			break;
		// Success only when the "result" extra parses as JSON and its allinpay_pay_res field
		// equals "allinpay_pay_success"; a parse failure leaves result null and falls through to
		// the message.
		case 1356: //通联
			if (data != null) {
				String result = null;
				try {
					JSONObject resultJson = new JSONObject(data.getExtras()
							.getString("result"));
					result = resultJson.getString("allinpay_pay_res");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result != null && result.equals("allinpay_pay_success")) {
					CommonUtils.openPayResult(this, order, deal, 4, null);
					finish();
				} else {
					CommonUtils.showMessage(this, "", Toast.LENGTH_LONG);
				}
            }
			break;
		}
    	
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
	protected void onNewIntent(Intent intent) {
    	// Handles a result delivered to this running activity. Both extras must be non-empty;
    	// status 1 opens the result screen and finishes, 0 and 2 show a short message, and any
    	// other value is ignored.
    	String orderId = intent.getStringExtra("orderId");
    	String status = intent.getStringExtra("payResult");
        if(!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(status)){
        	switch(Integer.parseInt(status)){
        	case 0:
        		CommonUtils.showMessage(this, "", Toast.LENGTH_SHORT);
            	break;
        	case 1:
        		CommonUtils.openPayResult(this, order, deal, 3, null);
        		finish();
        		break;
        	case 2:
        		CommonUtils.showMessage(this, "", Toast.LENGTH_SHORT);
            	break;
        	}
        }
		
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics session covers exactly the
		// time this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initViews() {
		paymentViews = new ArrayList<View>();

		// Read once here; later balance changes made elsewhere are not seen by updateBalance on
		// this page.
		wallet = ServiceHolder.getService(this);

		rootScrollView = (ScrollView) findViewById(R.id.buy_root);
		orderLabel = (TextView) findViewById(R.id.order_label);
		dealPriceView = (TextView) findViewById(R.id.deal_price);
		orderPriceView = (TextView) findViewById(R.id.order_price);
		freightView = (TextView) findViewById(R.id.deal_freight);
        remainingSumView = (TextView) findViewById(R.id.remaining_sum);
		goodsNumView = (TextView) findViewById(R.id.goods_num);
		expressWayView = findViewById(R.id.rl_express_way);
		expressView = (TextView) findViewById(R.id.express);
		expressView.setOnClickListener(new ExpressClickListener());
		
		paymentListLayout = (LinearLayout) findViewById(R.id.payment_list);
		payRemainTimeView = (TextView) findViewById(R.id.pay_remain_time);
		payButton = (Button) findViewById(R.id.pay);
		anotherPayView = (TextView) findViewById(R.id.another_pay);
		orderNoteEdit = (EditText) findViewById(R.id.order_note);

		useSelfCheckBox = (CheckBox) findViewById(R.id.use_self);
		// The checkbox listener is the only place where a checkbox change reaches useBalance and
		// updateBalance; clicking the container toggles the checkbox, which fires this listener.
		useSelfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				useBalance = isChecked;
				updateBalance();
			}
		});

		findViewById(R.id.use_self_container).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (useBalance) {
							useSelfCheckBox.setChecked(false);
							useBalance = false;
						} else {
							useSelfCheckBox.setChecked(true);
							useBalance = true;
						}
					}
				});
		
		consigneeView = (TextView) findViewById(R.id.consignee);
		consigneeView.setOnClickListener(new ConsigneeClickListener());

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);

		payButton.setOnClickListener(this);

		// Built once and shown by submitOrder for the "yeepay" channel; PayChoiceListener maps the
		// tapped item index to payType.
		channelDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.choose_operation)
				.setItems(new String[]{"","易宝信用卡支付"}, new PayChoiceListener())
				.create();
		channelDialog.setCanceledOnTouchOutside(true);
		
		if(deal.type.equals("stuff")){
			expressWayView.setVisibility(View.VISIBLE);
		}
		// One row per cart item is added only when the list has items, and the container stays
		// hidden otherwise.
		if(stuffTypes.size()>0){
			addStuffTypes((LinearLayout) findViewById(R.id.ll_stuff_type));
			findViewById(R.id.ll_stuff_type).setVisibility(View.VISIBLE);
		}
		
		// Time-limited deals get a notice whose button does nothing but dismiss it.
		if("1".equals(deal.timeLimited)){
			new AlertDialog.Builder(this).setMessage("该产品为限时抢购,请在提交订单时起规定之内完成支付,超过规定时间,则该订单失效.")
				.setPositiveButton("", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {				
					}
				}).create().show();
		}
	}
	
	@SuppressLint("InlinedApi")
	private void addStuffTypes(LinearLayout container){
		for(int i=0; i<stuffTypes.size(); i++){
			View view = LayoutInflater.from(this).inflate(R.layout.stuff_type_show_item, null);
			((TextView)view.findViewById(R.id.deal_type_sub_lab)).setText(stuffTypes.get(i).name);
			if(stuffTypes.get(i).price!=0){
				((TextView)view.findViewById(R.id.deal_type_sub_money)).setText(CommonUtils.formatMoney(""+stuffTypes.get(i).price)+"");
			}
			container.addView(view);
		}
	}

	/**
	 * Inflates one row per payment method, with the icon chosen by code; an unmatched code keeps
	 * the layout's default icon. Each row's tag is its index, which the click handler uses to
	 * uncheck the previous row and check the new one, keeping the check on the row at
	 * selectedIndex.
	 */
	private void showPaymentChannels() {
		for (int i = 0; i < paymentChannels.payments.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.payment_list_item, null);
			
			if(paymentChannels.payments.get(i).code.equals("alipaymobile")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_alipay_plugin);
			}else if(paymentChannels.payments.get(i).code.equals("kuaibillmobile")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_99bill_plugin);
			}else if(paymentChannels.payments.get(i).code.equals("yeepay")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_yeepay_plugin);
			}else if(paymentChannels.payments.get(i).code.equals("unionpaymobile")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_unionpay_plugin);
			}else if(paymentChannels.payments.get(i).code.equals("lianlianpay")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_lianlianpay_plugin);
			}else if(paymentChannels.payments.get(i).code.equals("")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_icbc_plugin);
			}else if(paymentChannels.payments.get(i).code.equals("allinpay")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_allin_plugin);
			}else if(paymentChannels.payments.get(i).code.equals("alipaymobile2")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_alipay_plugin);
			}else if(paymentChannels.payments.get(i).code.equals("")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_daofu_plugin);
			}else if(paymentChannels.payments.get(i).code.equals("tenpaywap")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_tenpay_plugin);
			}else if(paymentChannels.payments.get(i).code.equals("wxapppay")){
				((ImageView) view.findViewById(R.id.pay_icon)).setBackgroundResource(R.drawable.ic_wechat_plugin);
			}
			
			((TextView) view.findViewById(R.id.name)).setText(paymentChannels.payments.get(i).name);
			((TextView) view.findViewById(R.id.pay_tips)).setText(paymentChannels.payments.get(i).tips);
			
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((RadioButton) paymentViews.get(selectedIndex).findViewById(R.id.checked)).setChecked(false);
					selectedIndex = (Integer) v.getTag();
					((RadioButton) paymentViews.get(selectedIndex).findViewById(R.id.checked)).setChecked(true);
				}
			});

			// Pre-checking row 0 matches the initial selectedIndex, so the first click unchecks
			// the right row.
			if (i == 0) {
				((RadioButton) view.findViewById(R.id.checked)).setChecked(true);
			}

			paymentListLayout.addView(view);
			paymentViews.add(view);
		}
	}

	/**
	 * Remaining = totalPrice + freight, minus the balance when useBalance is on. Example: total
	 * 100 and freight 10 with balance 50 leave 60, so balanceCovers is false and the channel list
	 * stays visible; with balance 120 the result is −10, balanceCovers is true and the list is
	 * hidden.
	 */
	private void updateBalance() {
		if (wallet != null) {
            BigDecimal remaining = new BigDecimal(order.totalPrice).add(new BigDecimal(Double.toString(freightAmount)));
            
            if (useBalance) {
                remaining = remaining.subtract(new BigDecimal(String.valueOf(wallet.balance)));
                
                double restMoney = remaining.doubleValue();
                if (restMoney > 0) {
                    balanceCovers = false;
                    anotherPayView.setText(CommonUtils.formatMoney(""+restMoney)+"");
                    paymentListLayout.setVisibility(View.VISIBLE);
                } else {
                    balanceCovers = true;
                    anotherPayView.setText("");
                    paymentListLayout.setVisibility(View.GONE);
                }
            } else {
                double restMoney = remaining.doubleValue();
                anotherPayView.setText(CommonUtils.formatMoney(""+restMoney)+"");
                paymentListLayout.setVisibility(View.VISIBLE);
            }
        }
	}
	
    private void showOrderInfo() {
        // Called only after payment info loads, so the content appears once there is something to
        // pay with.
        rootScrollView.setVisibility(View.VISIBLE);
        orderLabel.setText(deal.title);
        dealPriceView.setText(CommonUtils.formatMoney(""+deal.price)+"");
        goodsNumView.setText(String.valueOf(order.quantity));
        orderPriceView.setText(CommonUtils.formatMoney(order.totalPrice)+"");
        
        // Shows the total promotion as promotionAmount × quantity, e.g. 5 × 3 = 15, using
        // BigDecimal so the product has no binary rounding.
        if(promotionAmount>0){
        	findViewById(R.id.promotionsed).setVisibility(View.VISIBLE);
        	((TextView)findViewById(R.id.promotionsed)).setText(
        			""+CommonUtils.formatMoney(
        					new BigDecimal(String.valueOf(promotionAmount)).multiply(new BigDecimal(order.quantity)).toString()) +""
        		);
        }
        
        if (wallet != null) {
            remainingSumView.setText(wallet.balance+"");
        }
    }

    /**
     * Maps BaseActivity action ids: 4 closes the screen and 5 submits the order, the same as the
     * pay button.
     */
    @Override
    protected void handleAction(int actionId) {
        if (actionId == 4) {
            finish();
        } else if (actionId == 5) {
            submitOrder();
        }
    }
	
	@Override
	public void onClick(View v) {
		if (v == payButton) {
			submitOrder();
		}

		super.onClick(v);
	}

	/**
	 * "stuff" deals need a consignee and an express before anything is sent. Then there are three
	 * routes: a balance that covers everything asks for confirmation, the "yeepay" channel first
	 * picks debit or credit through channelDialog, and everything else pays at once.
	 */
	private void submitOrder() {
		if(deal.type.equals("stuff")){
			if(consignee==null){
				CommonUtils.showMessage(this, "未选择收货人，请选择收货人", Toast.LENGTH_LONG);
				return;
			}
			if(express==null){
				CommonUtils.showMessage(this, "未选择配送方式，请选择配送方式", Toast.LENGTH_LONG);
				return;
			}
		}
		if (useBalance && balanceCovers) {
			new AlertDialog.Builder(this)
					.setMessage("是否使用余额支付？")
					.setCancelable(false)
					.setPositiveButton("", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pay();
						}
					})
					.setNegativeButton("",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

		} else if ((useBalance && !balanceCovers || !useBalance) && paymentChannels.payments.get(selectedIndex).code.equals("yeepay")) {
			channelDialog.show();
		} else {
			pay();
		}
	}

	/**
	 * Builds the submit form and starts SubmitOrderTask. The progress dialog shown here stays up
	 * until a follow-up task cancels it.
	 */
	private void pay() {
		progressDialog.setMessage("正在提交数据，请稍后...");
		progressDialog.show();

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (useBalance) {
			// is_mixed is "1" only when the balance pays part and a channel pays the rest; a full
			// balance payment or channel-only payment sends "0".
			list.add(new BasicNameValuePair("is_mixed", balanceCovers ? "0" : "1"));
			if (balanceCovers) {
				list.add(new BasicNameValuePair("payment_id", selfPaymentId));
				payChannel = "self";
			} else {
				payChannel = paymentChannels.payments.get(selectedIndex).code;
				list.add(new BasicNameValuePair("payment_id",
						paymentChannels.payments.get(selectedIndex).id));
			}
		} else {
			list.add(new BasicNameValuePair("is_mixed", "0"));
			list.add(new BasicNameValuePair("payment_id",
					paymentChannels.payments.get(selectedIndex).id));
			payChannel = paymentChannels.payments.get(selectedIndex).code;
		}

		list.add(new BasicNameValuePair("order", order.id));
		if(orderNoteEdit.getText()!=null){
			list.add(new BasicNameValuePair("", orderNoteEdit.getText().toString()));
		}
		// Safe to dereference here for "stuff" deals because submitOrder has already rejected a
		// null consignee or express.
		if(deal.type.equals("stuff")){
			list.add(new BasicNameValuePair("express_id", express.id));
			list.add(new BasicNameValuePair("address_id", consignee.id));
			list.add(new BasicNameValuePair("phone", consignee.phone));
		}
		new SubmitOrderTask().execute(list);
	}

	/**
	 * Sends the new address for the order. On a non-empty error it clears consignee and its view
	 * so the user has to choose again; either way it cancels the progress dialog that
	 * onActivityResult showed.
	 */
	class ChangeConsigneeTask extends AsyncTask<List<NameValuePair>, Void, String> {
		private ApiResponse2 changeResponse;
		
		@SuppressWarnings("rawtypes")
		@Override
		protected String doInBackground(List... params) {
			return changeConsignee(params);
		}

		@Override
		protected void onPostExecute(String error) {
			handleChangeConsigneeResponse(error);
		}

		@SuppressWarnings("unchecked")
		protected String changeConsignee(List<NameValuePair>... params) {
			List<NameValuePair> paramList = (params.length > 0) ? params[0] : null;
			changeResponse = ApiFacade.getInstance(ConfirmOrderActivity.this).postForm(paramList);
			return changeResponse.error;
		}

		protected void handleChangeConsigneeResponse(String result) {
			if (!result.equals("")) {
				consignee = null;
				consigneeView.setText(getString(R.string.buy_address_no_choose));
				ErrorMessages errors = new ErrorMessages();
				CommonUtils.showMessage(ConfirmOrderActivity.this, errors.getMessage(changeResponse.code)+"", Toast.LENGTH_SHORT);
			}
			progressDialog.cancel();
		}
	}

    /**
     * Fetches the payment payload for the submitted order, then starts the flow for payChannel.
     * Each channel reads paymentResponse.payload differently: as an SDK order string, a plug-in
     * argument or a URL for a web dialog.
     */
    class PaymentTask extends AsyncTask<List<NameValuePair>, Void, String> {
        private PaymentResponse2 paymentResponse;
        
        @SuppressWarnings("rawtypes")
        @Override          
        protected String doInBackground(List... params) {
            return requestPayment(params);
        }

        @Override          
        protected void onPostExecute(String error) {
            handlePaymentResponse(error);
        }

        @SuppressWarnings("unchecked")
        protected String requestPayment(List<NameValuePair>... params) {
            List<NameValuePair> paramList = (params.length > 0) ? params[0] : null;

            paymentResponse = ApiClient.getInstance(ConfirmOrderActivity.this).fetchPayData(paramList);
            return paymentResponse.error;
        }

        protected void handlePaymentResponse(final String response) {
            if (response.equals("")) {
                if ("alipaymobile".equals(payChannel) || "alipaymobile2".equals(payChannel)) {
                    // PayTask.pay blocks until the payment UI returns, so it runs on a worker
                    // thread and hands its result string to payHandler on the main thread.
                    Thread payThread = new Thread(){
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                            String result = alipay.pay(paymentResponse.payload);
                            
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }
                    };
                    payThread.start();
                } else if("unionpaymobile".equals(payChannel)){
                    // The plug-in's outcome comes back to onActivityResult, where the RESULT_OK
                    // branch reads "pay_result".
                    UPPayAssistEx.startPayByJAR(ConfirmOrderActivity.this, PayActivity.class, null, null, paymentResponse.payload, "");
                } else if("lianlianpay".equals(payChannel)) {
                	// The outcome arrives through responseHandler with what = 1.
                	MobileSecurePayer msp = new MobileSecurePayer();
    				msp.pay(paymentResponse.payload, responseHandler, 1, ConfirmOrderActivity.this, false);
                } else if("".equals(payChannel)) {
                	Intent intent = new Intent(ConfirmOrderActivity.this, ICBCWebDialog.class);
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", paymentResponse.payload);
					// Started for result with request code 0; its outcome is read in
					// onActivityResult by result code only.
					startActivityForResult(intent, 0);
                } else if("allinpay".equals(payChannel)) {
                	com.pay.plugin.AllinPayLauncher.launch(ConfirmOrderActivity.this, paymentResponse.payload, "");
                } else if ("tenpaywap".equals(payChannel)) {
                	Intent intent = new Intent(ConfirmOrderActivity.this, YeePayWebDialog.class);
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", paymentResponse.payload);
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", "");
					startActivityForResult(intent, 0);
				} else if ("wxapppay".equals(payChannel)) {
					// Every PayReq field is copied from the server response; the outcome arrives
					// later as a broadcast handled by WxPayResultReceiver.
					PayReq req = new PayReq();
					req.appId = paymentResponse.appId;
					req.partnerId = paymentResponse.partnerId;
					req.prepayId = paymentResponse.prepayId;
					req.packageValue = paymentResponse.packageValue;
					req.nonceStr= paymentResponse.nonceStr;
					req.timeStamp= paymentResponse.timeStamp;
					req.sign= paymentResponse.sign;
					wxApi.sendReq(req);
				}
            }else {
                ErrorMessages errors = new ErrorMessages();
                CommonUtils.showMessage(ConfirmOrderActivity.this, errors.getMessage(paymentResponse.code), Toast.LENGTH_SHORT);
            }
            // Cancelled on both branches; the launched payment flows report back through their own
            // callbacks.
            progressDialog.cancel();
        }
    }
    
    /**
     * Posts the form built by pay(). On success it dispatches on payChannel to the next step and
     * leaves the progress dialog for that step to close; on error it shows the mapped message and
     * closes the dialog itself.
     */
    class SubmitOrderTask extends AsyncTask<List<NameValuePair>, Void, String> {
        private ApiResponse2 submitResponse;
        
        @SuppressWarnings("rawtypes")
		@Override
        protected String doInBackground(List... params) {
            return requestSubmit(params);
        }

        @Override          
        protected void onPostExecute(String error) {
            handleSubmitResponse(error);
        }

        @SuppressWarnings("unchecked")
        protected String requestSubmit(List<NameValuePair>... params) {
            List<NameValuePair> paramList = (params.length > 0) ? params[0] : null;

            submitResponse = ApiFacade.getInstance(ConfirmOrderActivity.this).postForm(paramList);
            return submitResponse.error;
        }

        protected void handleSubmitResponse(String result) {
            if (result.equals("")) {
                if (payChannel != null && "alipaymobile".equals(payChannel)
                        || "unionpaymobile".equals(payChannel) || "lianlianpay".equals(payChannel)
                        || "allinpay".equals(payChannel)
                        || "alipaymobile2".equals(payChannel)
                        || "tenpaywap".equals(payChannel)
                        || "wxapppay".equals(payChannel)) {
                	// SDK and web channels use PaymentTask, with "linker" set to "raw" for the
                	// payload.
                	List<NameValuePair> paramList = new ArrayList<NameValuePair>();
    				paramList.add(new BasicNameValuePair("order",order.id));
    				paramList.add(new BasicNameValuePair("linker", "raw"));
    				new PaymentTask().execute(paramList);
                } else if (payChannel != null && "self".equals(payChannel) 
                		|| "".equals(payChannel)) {
                	// A full balance payment needs no external flow, so it only asks the server to
                	// settle and re-reads the order status.
                	new OrderStatusTask().execute(); //刷新订单状态
                } else if ("kuaibillmobile".equals(payChannel)) { //快钱
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("order", order.id));
					// This task receives the pay button and the order id along with the form.
					new OrderPaymentTask(ConfirmOrderActivity.this, payButton, order.id).execute(paramList);
				} else if ("yeepay".equals(payChannel)) { //易宝
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
    				paramList.add(new BasicNameValuePair("order", order.id));
    				// Sends the debit or credit choice made in channelDialog as "site", with a
    				// display name chosen from payType.
    				paramList.add(new BasicNameValuePair("site", payType));
    				String payName = payType.equals("mobile_debit") ? "" : "易宝信用卡支付";
    				new YeePayTask(ConfirmOrderActivity.this, payName).execute(paramList);
                } else if ("".equals(payChannel)) {
                	List<NameValuePair> paramList = new ArrayList<NameValuePair>();
    				paramList.add(new BasicNameValuePair("order", order.id));
    				new PaymentTask().execute(paramList);
                }
                
            } else {
                ErrorMessages errors = new ErrorMessages();
                CommonUtils.showMessage(ConfirmOrderActivity.this, errors.getMessage(submitResponse.code), Toast.LENGTH_SHORT);
                progressDialog.cancel();
            }
        }
    }

    /**
     * Settles a payment that needs no external UI and checks the resulting trade status; a "self"
     * channel goes through payWithWallet.
     */
    class OrderStatusTask extends AsyncTask<Void, Void, String> {
        private OrderStatusResponse statusResponse;

        @Override          
        protected String doInBackground(Void... params) {
            return fetchOrderStatus(params);
        }

        @Override          
        protected void onPostExecute(String error) {
            handleStatusResponse(error);
        }

        protected String fetchOrderStatus(Void... arg0) {
        	if ("".equals(payChannel)) {
        		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        		paramList.add(new BasicNameValuePair("order", order.id));
        		statusResponse = ApiClient.getInstance(ConfirmOrderActivity.this).payCashOnDelivery(paramList);
        		return statusResponse.error;
        	}
            statusResponse = ApiFacade.getInstance(ConfirmOrderActivity.this).payWithWallet(order.id);
            return statusResponse.error;
        }

        protected void handleStatusResponse(String result) {
            // Success needs an empty error and a trade status of "TRADE_FINISHED" or
            // "WAIT_SELLER_SEND_GOODS"; anything else shows the mapped error and stays on the
            // page.
            if (result.equals("") && (statusResponse.orderStatus.tradeStatus.equals("TRADE_FINISHED") || statusResponse.orderStatus.tradeStatus.equals("WAIT_SELLER_SEND_GOODS"))) {
            	if ("".equals(payChannel)) {
            		CommonUtils.openPayResult(ConfirmOrderActivity.this, order, deal, 8, null);
            	} else {
            		// 扣除已支付金额后保存账户余额
            		ServiceHolder.getService(ConfirmOrderActivity.this).balance = ""+
                            new BigDecimal(ServiceHolder.getService(ConfirmOrderActivity.this).balance)
                            .subtract(new BigDecimal(order.totalPrice).add(new BigDecimal(freightAmount))).doubleValue();
            		
            		ApiFacade.getInstance(ConfirmOrderActivity.this).setAccount(ServiceHolder.getService(ConfirmOrderActivity.this));
            		
            		CommonUtils.openPayResult(ConfirmOrderActivity.this, order, deal, 0, null);
            	}
            	
                // Called after the result screen is opened, so closing this activity does not
                // cancel that navigation.
                finish();
                progressDialog.cancel();
            } else {
                ErrorMessages errors = new ErrorMessages();
                CommonUtils.showMessage(ConfirmOrderActivity.this, errors.getMessage(statusResponse.code), Toast.LENGTH_SHORT);
                progressDialog.cancel();
            }
        }
    }
    
    /**
     * Parses the string returned by PayTask. Status "9000" opens the result screen with the raw
     * result and finishes. The memo is shown for every result, including success.
     */
    private Handler payHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.obj != null) {
                PayResult result = new PayResult((String) msg.obj);
                
                if(result.getResultStatus().equals("9000")) {
                    CommonUtils.openPayResult(ConfirmOrderActivity.this, order, deal, 1, (String) msg.obj);
                    finish();
                }
                CommonUtils.showMessage(ConfirmOrderActivity.this, result.getMemo(), Toast.LENGTH_SHORT);
            }
        }
    };
    

	private Handler responseHandler = createHandler();

	/**
	 * Receives MobileSecurePayer callbacks; only what = 1 is handled. Result codes "0000" and
	 * "2008" open the result screen without finishing; any other code shows the returned message.
	 */
	private Handler createHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String jsonString = (String) msg.obj;
				switch (msg.what) {
				case 1:
					JSONObject response = CommonUtils.parseJson(jsonString);
					String resultCode = response.optString("");
					String resultMessage = response.optString("");
					if ("0000".equals(resultCode) || "2008".equals(resultCode)) {//支付成功
						CommonUtils.showMessage(ConfirmOrderActivity.this, "", Toast.LENGTH_LONG);
						CommonUtils.openPayResult(ConfirmOrderActivity.this, order, deal, 5, null);
					} else {
						CommonUtils.showMessage(ConfirmOrderActivity.this, resultMessage, Toast.LENGTH_LONG);
					}
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

    /**
     * Item 0 selects debit and item 1 credit, and either one goes on to pay(); any other index
     * returns without paying.
     */
    class PayChoiceListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0:
                payType = "mobile_debit";
                break;

            case 1:
                payType = "mobile_credit";
                break;
            default:
                return;
            }

            pay();
        }
    }

    /**
     * Loads the payment methods and order info under a progress dialog. On success it keeps the
     * "self" method's id, removes that method from the list, refreshes the balance split, builds
     * the channel rows and shows the order.
     */
    class OrderInfoTask extends AsyncTask<Void, AdvertListResponse, String> {
        private AdvertListResponse orderInfoResponse;
        
        @Override          
        protected String doInBackground(Void... params) {
            return fetchOrderInfo(params);
        }

        @Override          
        protected void onPostExecute(String error) {
            handleOrderInfo(error);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("正在获取订单信息,请稍后...");
            progressDialog.show();
        }

        protected String fetchOrderInfo(Void... arg0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Requests the payment list for this product and order; "listall" is sent with the
            // value 7.
            params.add(new BasicNameValuePair("listall", "7"));
            params.add(new BasicNameValuePair("product_id", deal.id));
            params.add(new BasicNameValuePair("order", order.id));
            orderInfoResponse = ApiClient.getInstance(context).fetchOrderPaymentList(params);
            return orderInfoResponse.error;
        }

        protected void handleOrderInfo(String result) {
            if (result.equals("") && orderInfoResponse.orderInfo != null) {
                paymentChannels = orderInfoResponse.orderInfo;
                
                // indexOf and remove match by PaymentMethod.equals against new
                // PaymentMethod("self"). Removing it means it never appears as a row, while
                // selfPaymentId keeps its id for full balance payments.
                int selfIndex = paymentChannels.payments.indexOf(new PaymentMethod("self"));
                if (selfIndex != -1) {
                    selfPaymentId = paymentChannels.payments.get(selfIndex).id;
                }
                paymentChannels.payments.remove(new PaymentMethod("self"));
                
                updateBalance();

                // With no channels left the pay button is disabled, so only a full balance payment
                // is possible, and only if the balance covers the amount.
                if (paymentChannels.payments.size() > 0) {
                    showPaymentChannels();
                } else {
                    payButton.setEnabled(false);
                }
                showOrderInfo();
            } else {
                ErrorMessages errors = new ErrorMessages();
                CommonUtils.showMessage(ConfirmOrderActivity.this, errors.getMessage(orderInfoResponse.code), Toast.LENGTH_SHORT);
                progressDialog.cancel();
            }
            // Also runs after the error branch's cancel; cancelling an already dismissed dialog
            // has no further effect.
            progressDialog.cancel();
        }
    }
    
	/**
	 * Opens the consignee picker with the current choice; resultCode 2 in onActivityResult is the
	 * branch that reads a consignee back.
	 */
	class ConsigneeClickListener implements View.OnClickListener {
    	@Override
		public void onClick(View v) {
    		CommonUtils.openConsignee(ConfirmOrderActivity.this, consignee, 0);
		}
	  }
	
	/**
	 * Opens the express picker for this order with the current choice; resultCode 3 in
	 * onActivityResult is the branch that reads an express back.
	 */
	private class ExpressClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			CommonUtils.openExpress(ConfirmOrderActivity.this, order.id, express);
		}
	}
}
