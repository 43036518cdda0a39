/*
 * Confirms a cart order and pays for it. The user picks a consignee, an express method and a
 * payment method, and the order is then settled and paid through the channel that matches the
 * chosen payment code. onCreate reads the order, cart data and item groups from the intent,
 * renders the items and starts OrderInfoTask, which loads the payment methods into a
 * PaymentItemView; that view reports the choice back through onPaymentSelected. submitOrder checks
 * the inputs, and submitPayment runs PaymentChannelTask, which hands off to PaymentTask,
 * PayStatusTask, OrderPaymentTask or YeePayTask depending on selectedPayment.code. Outcomes come
 * back through onActivityResult, onNewIntent or the two Handlers, and most of them end in
 * openPayResult; all these paths share order, hasStuff, dealPrice, freightFee, consignee, express
 * and selectedPayment.
 */
package net.teldemex.tg.function.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.PayResultActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.common.views.CartCofirmItemView;
import net.teldemex.tg.common.views.PaymentItemView;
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
import net.teldemex.tg.service.model.PaymentMethod;
import net.teldemex.tg.service.model.OrderInfo;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.CartItem2;
import net.teldemex.tg.service.model.CartData;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Express;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.Account;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CartConfirmActivity extends BaseActivity implements PaymentItemView.PaymentSelectListener {
    /**
     * Alias for this activity so the inner tasks, listeners and handlers can pass it as a Context
     * without writing CartConfirmActivity.this.
     */
    private Context context = this;
    private LinearLayout cartContainer;
    private TextView consigneeView;
    private TextView expressView;
    private View expressRow;
    private TextView remainingSumView;
    private TextView freightView, priceView;
    public Order order;
    private CartData dealData;
    private Account account;
    private OrderInfo orderDetail;
    private LinearLayout paymentListContainer;
    private TextView noBalanceView;
    /**
     * Recomputed only by updateBalanceHint and read by submitOrder for the "self" code; it stays
     * false while account is null, because the hint is then never evaluated.
     */
    private Boolean insufficientBalance = false;
    /**
     * Null until PaymentItemView calls onPaymentSelected; submitOrder refuses to continue while it
     * is null, and every later task reads its code to choose a branch.
     */
    private PaymentMethod selectedPayment;
    /**
     * Built once in onCreate and shown only for the "yeepay" code; choosing an item sets
     * payChannel and then calls submitPayment.
     */
    private AlertDialog payChannelDialog;
    public Button payButton;
    /**
     * Maps each cart item id to its grouped CartItem list, read from the intent; showCartItems
     * looks up one entry per item.
     */
    private HashMap<String, ArrayList<CartItem>> cartItemTypes ;
    private Consignee consignee;
    private Express express;
    /**
     * Set once any cart item has type "stuff". It makes a consignee and an express required, adds
     * express_id, address_id and phone to the settle request, and sets the Deal type in
     * openPayResult.
     */
    boolean hasStuff = false;
    /**
     * Freight for the chosen express, computed from dealPrice. It is added to order.totalPrice for
     * the displayed total and the balance check, and subtracted from the stored balance after a
     * wallet payment.
     */
    private double freightFee = 0.0d;
    /**
     * Running sum of weight times count over "stuff" items, built in showCartItems and passed to
     * calculateFreight as its second argument.
     */
    private double dealPrice = 0.0d;
    // 微信App支付
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Sent as the "site" parameter of YeePayTask; the channel dialog switches it between
     * "mobile_debit" (item 0) and "mobile_credit" (item 1).
     */
    private String payChannel = "mobile_debit";
    @Override
    protected void onNewIntent(Intent intent) {
        String orderCode = intent.getStringExtra("orderId");
        String payResult = intent.getStringExtra("payResult");
        if (!TextUtils.isEmpty(orderCode) && !TextUtils.isEmpty(payResult)) {
            switch (Integer.parseInt(payResult)) {
                case 0:
                    CommonUtils.showToast(context, "", Toast.LENGTH_SHORT);
                break;

                // Only result 1 leaves the screen, opening result type 3; results 0 and 2 show a
                // toast and keep the user on the confirm screen.
                case 1:
                    openPayResult(context, 3, null);
                    finish();
                break;

                case 2:
                    CommonUtils.showToast(context, "", Toast.LENGTH_SHORT);
                break;

                default:
                    break;
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode, so payment screens and the consignee and
        // express pickers all share this switch and are told apart only by the result code they
        // return.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // A RESULT_OK answer carries a "pay_result" string, compared without regard to
                // case: success opens result type 1 and finishes, fail or cancel only shows a
                // toast.
                Bundle extras = data.getExtras();
                String result = extras.getString("pay_result");
                if (result.equalsIgnoreCase("success")) {
                    openPayResult(context, 1, null);
                    finish();
                } else if (result.equalsIgnoreCase("fail")) {
                    CommonUtils.showToast(this, "", Toast.LENGTH_LONG);
                } else if (result.equalsIgnoreCase("cancel")) {
                    CommonUtils.showToast(this, "用户中途取消操作", Toast.LENGTH_LONG);
                }
                break;
            case 2:
                // A new consignee clears the express choice, so submitOrder blocks until an
                // express is chosen again, and the new address is sent to the server with the
                // order id.
                Consignee consignee = (Consignee) data.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
                this.consignee = consignee;
                express = null;
                //快递方式
                expressView.setText(getString(R.string.express_no_choose));
                //request update order address
                List<NameValuePair> request = new ArrayList<NameValuePair>();
                request.add(new BasicNameValuePair("order", order.id));
                request.add(new BasicNameValuePair("address_id", this.consignee.id));
                showProgressDialog("正在切换收货人，请稍后...");
                new AddressUpdateTask().execute(request);
                
                // The label changes before the server answers; handleAddressUpdate clears
                // consignee and resets the label if the update fails.
                consigneeView.setText(consignee.name + " " + CommonUtils.maskPhone(consignee.phone) + " " + consignee.region + " " + consignee.address);
                break;

            case 3:
                // A new express recomputes freight and the total. For example, totalPrice "100"
                // with a freight of 12.5 shows 112.5, and the balance hint is then checked against
                // that sum.
                Express express = (Express) data.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_EXPRESS");
                this.express = express;
                expressView.setText(express.name + "" + express.firstWeight.intValue() / 1000.0 + "" + CommonUtils.formatPrice(express.firstPrice + "") + ""
					+express.extraWeight.intValue()/1000.0+""+CommonUtils.formatPrice(express.extraPrice + "")+"");
                // Passing dealPrice through Double.toString and BigDecimal gives back the same
                // double value, which calculateFreight then receives.
                freightFee = CommonUtils.calculateFreight(express, new BigDecimal(Double.toString(dealPrice)).doubleValue());
                freightView.setText(CommonUtils.formatPrice(freightFee + "") + "");
                priceView.setText(CommonUtils.formatPrice((new BigDecimal(order.totalPrice).add(new BigDecimal(Double.toString(freightFee)))
                        .doubleValue())
                        + "")
                        + "");
                updateBalanceHint();
                break;

            // Reads a JSON string from the "result" extra; only an "allinpay_pay_res" value of
            // "allinpay_pay_success" counts as paid. A JSONException leaves respStatus null, which
            // takes the failure toast, and a null data does nothing.
            case 1356:
                String respStatus = null;
                if (data != null) {
                    try {
                        respStatus = new JSONObject(data
                                .getExtras()
                                .getString("result"))
                                .getString("allinpay_pay_res");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (respStatus != null
                            && respStatus
                                    .equals("allinpay_pay_success")) {

                        // 跳转订单付款状态
                        openPayResult(context, 4, null);
                        finish();
                    } else {
                        // 银行卡支付失败
                        CommonUtils.showToast(this, "", Toast.LENGTH_LONG);
                    }
                }
                break;

            // Result 5 shows a toast and closes the screen, 4 opens result type 4 and closes it,
            // and 14 opens result type 6 but keeps this screen open.
            case 5:
                CommonUtils.showToast(this, "", Toast.LENGTH_LONG);
                finish();
                break;
            case 4:
                // 成功
                openPayResult(context, 4, null);
                finish();
                break;
            case 14:
                openPayResult(context, 6, null);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before showCartItems runs, because it and showShippingInfo write to
        // them; order and dealData must be read first too, because those methods and OrderInfoTask
        // dereference them.
        initLayout(R.layout.confirm_cart_order);
        showTitleRes(R.string.payorder_confirm_order);
        setupRightButton("");
        account = ServiceHolder.getService(this);
        cartContainer = (LinearLayout) findViewById(R.id.cart_deal_container);
        consigneeView = (TextView) findViewById(R.id.consignee);
        consigneeView.setOnClickListener(new ConsigneeClickListener());
        expressView = (TextView) findViewById(R.id.express);
        expressView.setOnClickListener(new ExpressClickListener());
        remainingSumView = (TextView) findViewById(R.id.remaining_sum);
        freightView = (TextView) findViewById(R.id.deal_freight);
        priceView = (TextView) findViewById(R.id.order_price);
        expressRow = findViewById(R.id.rl_express_way);

        paymentListContainer = (LinearLayout) findViewById(R.id.payment_list);
        noBalanceView = (TextView) findViewById(R.id.no_remaining_sum);
        // 微信
        String appId = "";
        if (!"0".equals("")) {
            wxApi.registerApp(appId);
        }
        payButton = (Button) findViewById(R.id.pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitOrder();
            }
        });

        // The item index is what PayChannelDialogListener switches on: 0 selects the debit channel
        // and 1 the credit channel.
        payChannelDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.choose_operation)
                .setItems(new String[] {
                        "", "易宝信用卡支付"
                }, new PayChannelDialogListener())
                .create();
        payChannelDialog.setCanceledOnTouchOutside(true);
        // 获取intent传参

        order = (Order) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
        dealData = (CartData) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DATA");
        cartItemTypes = (HashMap<String, ArrayList<CartItem>>) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.TYPE");
        showCartItems();

        // The balance text comes from the cached account; without an account the label keeps its
        // layout default and the balance is never checked.
        if (account != null) {
            remainingSumView.setText(account.balance + "");
        }

        // OrderInfoTask.onPreExecute replaces this message with its own as soon as the task
        // starts.
        showProgressDialog("正在加载数据...");
        new OrderInfoTask().execute();

        priceView.setText(CommonUtils.formatPrice(order.totalPrice) + "");
    }

    @Override
    protected void handleAction(int actionCode) {
        // Action code 5 from BaseActivity takes the same path as the pay button; every other code
        // goes to the base class.
        if (actionCode == 5) {
            submitOrder();
        } else {
            super.handleAction(actionCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    private void showCartItems() {
        if (dealData != null && dealData.items != null) {
            hasStuff = false;
            // Adds one confirm view per cart item, passing that item's group from cartItemTypes,
            // which may be null when the map has no entry for the id.
            for (CartItem2 deal : this.dealData.items) {
                CartCofirmItemView item = new CartCofirmItemView(this, deal, cartItemTypes.get(deal.id));
                cartContainer.addView(item);
                if (deal.type.equals("stuff")) {
                    if (!hasStuff) {
                        hasStuff = true;
                    }
                    // 商品价格计算
                    dealPrice = new BigDecimal(String.valueOf(dealPrice)).add(
                            ((deal.unit.equals("")) ? ((new BigDecimal(String.valueOf(deal.weight))).multiply(new BigDecimal("1000"))
                                    .multiply(new BigDecimal(String.valueOf(deal.count)))) : new BigDecimal(String.valueOf(deal.weight))
                                    .multiply(new BigDecimal(String.valueOf(deal.count)))))
                                    .doubleValue();
                    expressRow.setVisibility(View.VISIBLE);
                    findViewById(R.id.express_lab).setVisibility(View.VISIBLE);
                }
            }
            // Shipping rows and the prefilled consignee and express appear only when at least one
            // "stuff" item exists.
            if (hasStuff) {
                expressRow.setVisibility(View.VISIBLE);
                showShippingInfo();
            }
        }

    }

    /**
     * Fills the consignee and express from the order if the server already had them. An existing
     * express computes freight and the total the same way as result code 3.
     */
    private void showShippingInfo() {
        if (order.consignee != null) {
            consignee = this.order.consignee;
            consigneeView.setText(consignee.name + " " + CommonUtils.maskPhone(consignee.phone) + " " + consignee.region + " "
                    + consignee.address);
        } else {
            consigneeView.setText("请选择收货人");
        }
        if (order.express != null) {
            express = order.express;
            expressView.setText(express.name + "" + express.firstWeight.intValue() / 1000.0 + ""
                    + CommonUtils.formatPrice(express.firstPrice + "") + "" + express.extraWeight.intValue() / 1000.0 + ""
                    + CommonUtils.formatPrice(express.extraPrice + "") + "");
            freightFee = CommonUtils.calculateFreight(express, new BigDecimal(Double.toString(dealPrice)).doubleValue());
            freightView.setText(CommonUtils.formatPrice("" + freightFee) + "");
            priceView.setText(CommonUtils.formatPrice((new BigDecimal(order.totalPrice).add(new BigDecimal(Double.toString(freightFee)))
                    .doubleValue())
                    + "")
                    + "");
            updateBalanceHint();
        } else {
            expressView.setText("请选择快递方式");
        }
    }

    /**
     * A single view lists all methods in orderDetail; passing this registers the activity as the
     * PaymentSelectListener.
     */
    private void showPaymentMethods() {
        PaymentItemView view = new PaymentItemView(context, orderDetail, this);
        paymentListContainer.addView(view);
    }

    /**
     * Compares the parsed balance with totalPrice plus freight. For example, balance "50", total
     * "45" and freight 8 give 50 < 53, so the hint is shown. A balance that does not parse as a
     * number makes parseDouble throw.
     */
    private void updateBalanceHint() {
        if (account != null) {
            insufficientBalance = Double.parseDouble(account.balance) < new BigDecimal(order.totalPrice).add(
                    new BigDecimal(Double.toString(freightFee))).doubleValue();
            if (insufficientBalance) {
                noBalanceView.setVisibility(View.VISIBLE);
            } else {
                noBalanceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks run in a fixed order: consignee and express (only for stuff), then a payment method.
     * After that, "self" needs enough balance and a confirmation, "yeepay" first needs a channel,
     * and any other code pays at once.
     */
    private void submitOrder() {
        if (hasStuff) {
            if (consignee == null) {
                CommonUtils.showToast(context, "未选择收货人，请选择收货人", Toast.LENGTH_LONG);
                return;
            }
            if (express == null) {
                CommonUtils.showToast(context, "未选择配送方式，请选择配送方式", Toast.LENGTH_LONG);
                return;
            }
        }
        if (selectedPayment == null) {
            CommonUtils.showToast(context, "暂无支付方式,如有疑问请联系官方客服", Toast.LENGTH_LONG);
            return;
        }
        if (selectedPayment.code.equals("self")) {
            if (insufficientBalance) {
                CommonUtils.showToast(context, "余额不足，请选择其他付款方式", Toast.LENGTH_LONG);
            } else {
                new AlertDialog.Builder(this).setMessage("是否使用余额支付？").setCancelable(false)
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    submitPayment();
                            }
                        }).setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        } else if (selectedPayment.code.equals("yeepay")) {
            payChannelDialog.show();
        } else {
            submitPayment();
        }

    }

    /**
     * Reached only through submitOrder, directly or through the two dialogs, so express and
     * consignee are already non-null whenever hasStuff is set.
     */
    private void submitPayment() {
        showProgressDialog("正在提交数据，请稍后...");
        List<NameValuePair> request = new ArrayList<NameValuePair>();
        request.add(new BasicNameValuePair("order", order.id));
        request.add(new BasicNameValuePair("payment_id", selectedPayment.id));
        if (hasStuff) {
            request.add(new BasicNameValuePair("express_id", express.id));
            request.add(new BasicNameValuePair("address_id", consignee.id));
            request.add(new BasicNameValuePair("phone", consignee.phone));
        }
        new PaymentChannelTask().execute(request);
    }

    @Override
    public void onPaymentSelected(PaymentMethod payment) {
        this.selectedPayment = payment;
    }

    /**
     * Settles the cart order off the main thread, then, back on the main thread, picks the
     * follow-up step for the chosen payment code.
     */
    class PaymentChannelTask extends AsyncTask<List<NameValuePair>, Void, String> {
        private ActionResponse channelData;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return requestPaymentChannel(params);
        }

        @Override
        protected void onPostExecute(String resultCode) {
            handleChannelResult(resultCode);
        }

        /**
         * Uses the first request list, or null when none was passed; a null response from
         * settleCartOrder would throw when its status is read.
         */
        protected String requestPaymentChannel(List<NameValuePair>... params) {
            List<NameValuePair> request = params.length > 0 ? params[0] : null;
            channelData = ApiClient.getInstance(context).settleCartOrder(request);
            return channelData.status;
        }

        protected void handleChannelResult(final String resultCode) {
            // A status that differs from the compared value shows the mapped error and dismisses
            // the progress dialog. In the other branches the dialog stays up for the follow-up
            // task to close.
            if (resultCode.equals("")) {
                // These codes need raw payment data from the server, so PaymentTask is asked for
                // it with "linker" set to "raw".
                if (selectedPayment != null && "alipaymobile".equals(selectedPayment.code)
                        || "allinpay".equals(selectedPayment.code)
                        || "lianlianpay".equals(selectedPayment.code)
                        || "alipaymobile2".equals(selectedPayment.code)
                        || "unionpaymobile".equals(selectedPayment.code)
                        || "tenpaywap".equals(selectedPayment.code)
                        || "wxapppay".equals(selectedPayment.code)) {
                    List<NameValuePair> request = new ArrayList<NameValuePair>();
                    request.add(new BasicNameValuePair("order", order.id));
                    request.add(new BasicNameValuePair("linker", "raw"));
                    new PaymentTask().execute(request);
                } else if (selectedPayment != null && "self".equals(selectedPayment.code)
                        || "".equals(selectedPayment.code)) {
                    new PayStatusTask().execute();
                } else if ("kuaibillmobile".equals(selectedPayment.code)) {
                    List<NameValuePair> request = new ArrayList<NameValuePair>();
                    request.add(new BasicNameValuePair("order", order.id));
                    new OrderPaymentTask(CartConfirmActivity.this, payButton, order.id).execute(request);
                } else if ("yeepay".equals(selectedPayment.code)) {
                    final List<NameValuePair> request = new ArrayList<NameValuePair>();
                    request.add(new BasicNameValuePair("order", order.id));
                    request.add(new BasicNameValuePair("site", payChannel));
                    final String title = payChannel.equals("mobile_debit") ? "" : "易宝信用卡支付";
                    new YeePayTask(CartConfirmActivity.this, title).execute(request);
                } else if ("".equals(selectedPayment.code)) {
                    List<NameValuePair> request = new ArrayList<NameValuePair>();
                    request.add(new BasicNameValuePair("order", order.id));
                    new PaymentTask().execute(request);
                }
            } else {
                ErrorMessages error = new ErrorMessages();
                CommonUtils.showToast(context, error.getMessage(channelData.error), Toast.LENGTH_SHORT);
                dismissProgressDialog();
            }
        }
    }

    /**
     * Fetches payment data for the order, then hands payData, or the separate request fields for
     * the app pay request, to the SDK or web screen that matches the payment code.
     */
    class PaymentTask extends AsyncTask<List<NameValuePair>, Void, String> {
        private PaymentResponse2 paymentData;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return requestPayment(params);
        }

        @Override
        protected void onPostExecute(final String resultCode) {
            handlePaymentResult(resultCode);
        }

        /**
         * getPayment runs on the background thread; paymentData is kept so handlePaymentResult can
         * read payData and the request fields later.
         */
        protected String requestPayment(List<NameValuePair>... params) {
            List<NameValuePair> request = params.length > 0 ? params[0] : null;
            paymentData = ApiFacade.getInstance(context).getPayment(request);
            return paymentData.status;
        }

        protected void handlePaymentResult(final String resultCode) {
            if (resultCode.equals("")) {
                if ("alipaymobile".equals(selectedPayment.code)
                        || "alipaymobile2".equals(selectedPayment.code)) {
                    // PayTask.pay blocks until the payment finishes, so it runs on its own thread
                    // and posts the raw result string as message 0 to alipayResultHandler on the
                    // main thread.
                    new Thread() {
                        public void run() {
                            PayTask alipay = new PayTask(CartConfirmActivity.this);
                            String result = alipay.pay(paymentData.payData);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result;
                            alipayResultHandler.sendMessage(msg);
                        }
                    }.start();
                } else if ("unionpaymobile".equals(selectedPayment.code)) {

                    UPPayAssistEx.startPayByJAR(CartConfirmActivity.this, PayActivity.class, null, null,
                            paymentData.payData, "");

                } else if ("lianlianpay".equals(selectedPayment.code)) {
                    // Passes resultHandler with message code 0x01, so the outcome arrives in that
                    // handler's 0x01 case.
                    new MobileSecurePayer().pay(paymentData.payData, resultHandler,
                            0x01, CartConfirmActivity.this, false);
                } else if ("".equals(selectedPayment.code)) {
                    // Started with request code 0; onActivityResult ignores the request code and
                    // acts only on the result code this screen returns.
                    Intent intent = new Intent(context, ICBCWebDialog.class);
                    intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", paymentData.payData);
                    CartConfirmActivity.this.startActivityForResult(intent, 0);
                } else if ("allinpay".equals(selectedPayment.code)) {
                    com.pay.plugin.AllinPayLauncher.launch(CartConfirmActivity.this, paymentData.payData, "");
                } else if ("tenpaywap".equals(selectedPayment.code)) {
                    Intent intent = new Intent(context, YeePayWebDialog.class);
                    intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", paymentData.payData);
                    intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", "");
                    CartConfirmActivity.this.startActivityForResult(intent, 0);
                } else if("wxapppay".equals(selectedPayment.code)){
                    // 微信App支付
                    PayReq req = new PayReq();
                    // Every request field is copied straight from the server response; this
                    // activity only forwards them through wxApi.sendReq.
                    req.appId = paymentData.appId; // 注册的APPID
                    req.partnerId = paymentData.partnerId; // 微信支付分配的商户号
                    req.prepayId = paymentData.prepayId; // 预付订单号
                    req.packageValue = paymentData.packageValue;// 扩展字段
                    req.nonceStr = paymentData.nonceStr;// 随机字符串
                    req.timeStamp = paymentData.timeStamp;// 时间戳
                    req.sign = paymentData.sign;// 签名
                    wxApi.sendReq(req);// 发起微信支付
                }
            } else {
                ErrorMessages error = new ErrorMessages();
                CommonUtils.showToast(context, error.getMessage(paymentData.error), Toast.LENGTH_SHORT);
            }
            // Runs after both success and error, including right after an SDK or web screen has
            // been launched.
            dismissProgressDialog();
        }
    }

    /**
     * Built when the activity is constructed on the main thread, so the no-argument Handler runs
     * its messages on the main looper.
     */
    private Handler resultHandler = createResultHandler();

    private Handler createResultHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String response = (String) msg.obj;
                switch (msg.what) {
                    case 0x01:
                        // optString returns an empty string for a missing key. Either of the two
                        // fixed codes opens result type 5 without finishing; any other value shows
                        // resultMsg.
                        JSONObject json = CommonUtils.parseJson(response);
                        String resultCode = json
                                .optString("");
                        String resultMsg = json
                                .optString("");

                        if ("0000".equals(resultCode) || "2008".equals(resultCode)) {
                            CommonUtils.showToast(context, "", Toast.LENGTH_LONG);
                            openPayResult(context, 5, null);
                        } else {
                            CommonUtils.showToast(context, resultMsg, Toast.LENGTH_LONG);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * PayResult parses the raw string. Status "9000" opens result type 1 with the raw string as
     * ARG1 and finishes, and the memo toast is shown whatever the status; a null message object
     * does nothing.
     */
    private Handler alipayResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                PayResult payResult = new PayResult((String) msg.obj);
                if (payResult.getResultStatus().equals("9000")) {
                    openPayResult(context, 1, (String) msg.obj);
                    finish();
                }
                CommonUtils.showToast(context, payResult.getMemo(), Toast.LENGTH_SHORT);
            }
        }
    };

    class ConsigneeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the consignee list with the current selection and 0 as the last argument; the
            // chosen consignee is handled in onActivityResult.
            CommonUtils.openConsigneeList(context, consignee, 0);
        }
    }

    private class ExpressClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the express list for this order with the current express selected.
            CommonUtils.openExpressList(context, order.id, express);
        }
    }

    /**
     * Loads the payment methods for the order. It needs dealData.items to be non-empty, because
     * the first item's id is sent as product_id.
     */
    class OrderInfoTask extends AsyncTask<Void, Void, String> {
        private AdvertListResponse orderInfoData;

        @Override
        protected String doInBackground(Void... params) {
            return loadOrderInfo(params);
        }

        @Override
        protected void onPostExecute(String resultCode) {
            handleOrderInfo(resultCode);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在获取订单信息,请稍后...");
        }

        protected String loadOrderInfo(Void... value) {
            List<NameValuePair> request = new ArrayList<NameValuePair>();
            // Sends "listall" "7", the first cart item's id and the order id to fetchPaymentList.
            request.add(new BasicNameValuePair("listall", "7"));
            request.add(new BasicNameValuePair("product_id",dealData.items.get(0).id));
            request.add(new BasicNameValuePair("order", order.id));
            orderInfoData = ApiClient.getInstance(context).fetchPaymentList(request);
            return orderInfoData.status;
        }

        protected void handleOrderInfo(final String resultCode) {
            // Success needs both the matching status and a non-null orderInfo. An empty payment
            // list disables the pay button and uses the no-balance label to show the message.
            if (resultCode.equals("") && orderInfoData.orderInfo != null) {
                orderDetail = orderInfoData.orderInfo;

                updateBalanceHint();
                if (orderDetail.payments.size() > 0) {
                    showPaymentMethods();
                } else {
                    payButton.setEnabled(false);
                    noBalanceView.setVisibility(View.VISIBLE);
                    noBalanceView.setText("暂无支付方式,如有疑问请联系官方客服");
                }
            } else {
                ErrorMessages error = new ErrorMessages();
                CommonUtils.showToast(context, error.getMessage(orderInfoData.error), Toast.LENGTH_SHORT);
            }
            dismissProgressDialog();
        }
    }

    /**
     * Sends the newly chosen address for the order; a failure reverts the local choice.
     */
    class AddressUpdateTask extends AsyncTask<List<NameValuePair>, Void, String> {
        private ActionResponse addressData;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return updateAddress(params);
        }

        @Override
        protected void onPostExecute(final String resultCode) {
            handleAddressUpdate(resultCode);
        }

        protected String updateAddress(List<NameValuePair>... params) {
            List<NameValuePair> request = params.length > 0 ? params[0] : null;
            addressData = ApiFacade.getInstance(context).updateOrderAddress(request);
            return addressData.status;
        }

        protected void handleAddressUpdate(final String resultCode) {

            // On failure consignee is set back to null, so submitOrder blocks until a consignee is
            // chosen again.
            if (!resultCode.equals("")) {
                CartConfirmActivity.this.consignee = null;
                consigneeView.setText(getString(R.string.buy_address_no_choose));
                ErrorMessages error = new ErrorMessages();
                CommonUtils.showToast(context, error.getMessage(addressData.error) + "", Toast.LENGTH_SHORT);
            }

            dismissProgressDialog();
        }
    }

    /**
     * Makes the payment call for codes that need no SDK and reads back the resulting trade status.
     */
    class PayStatusTask extends AsyncTask<Void, Void, String> {
        private OrderStatusResponse payStatusData;

        @Override
        protected String doInBackground(Void... params) {
            return queryPayStatus(params);
        }

        @Override
        protected void onPostExecute(final String resultCode) {
            handlePayStatus(resultCode);
        }

        protected String queryPayStatus(Void... values) {
            String resultCode;
            // The selected code picks the call: one code sends the order through
            // payCashOnDelivery, every other code through payWithWallet.
            if ("".equals(selectedPayment.code)) {
                List<NameValuePair> request = new ArrayList<NameValuePair>();
                request.add(new BasicNameValuePair("order", order.id));
                // 查询订单支付状态
                payStatusData = ApiClient.getInstance(context).payCashOnDelivery(request);
                resultCode = payStatusData.status;
            } else {
                // 查询余额支付状态
                payStatusData = ApiFacade.getInstance(context).payWithWallet(order.id);
                resultCode = payStatusData.status;
            }
            return resultCode;
        }

        protected void handlePayStatus(final String resultCode) {
            // The payment counts only when the status matches and tradeStatus is "TRADE_FINISHED"
            // or "WAIT_SELLER_SEND_GOODS"; any other result shows the mapped error and keeps the
            // screen open.
            if (resultCode.equals("") && (payStatusData.statusInfo.tradeStatus.equals("TRADE_FINISHED")
                    || payStatusData.statusInfo.tradeStatus.equals("WAIT_SELLER_SEND_GOODS"))) {
                if ("".equals(selectedPayment.code)) {
                    openPayResult(context, 8, null);
                } else {
                    // Lowers the cached balance by order.amount plus freight and stores the
                    // account again, so other screens see the new balance without a refetch. For
                    // example, balance "100", amount "30" and freight 5 give "65.0".
                    ServiceHolder
                            .getService(context).balance = "" + new BigDecimal(ServiceHolder
                            .getService(context).balance)
                            .subtract(new BigDecimal(order.amount).add(new BigDecimal(freightFee))).doubleValue();
                    ApiFacade.getInstance(context).setAccount(ServiceHolder.getService(context));
                    openPayResult(context, 0, null);
                }
                finish();
            } else {
                ErrorMessages error = new ErrorMessages();
                CommonUtils.showToast(context, error.getMessage(payStatusData.error), Toast.LENGTH_SHORT);
            }
            dismissProgressDialog();
        }
    }

    /**
     * Starts PayResultActivity with the order, a Deal carrying source "cart" and a type taken from
     * hasStuff, and the result type used by the caller: 0 (wallet), 1, 3, 4, 5, 6 or 8. resultInfo
     * goes in ARG1 and may be null.
     */
    private void openPayResult(Context context, int type, String resultInfo) {
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.putExtra("net.teldemex.tg.intent.extra.ORDER", order);
        Deal deal = new Deal();
        deal.title = "";
        deal.source = "cart";
        deal.status = "0";
        deal.type = hasStuff ? "stuff" : "ticket";
        intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL", deal);
        intent.putExtra("net.teldemex.tg.intent.extra.TYPE", type);
        intent.putExtra("net.teldemex.tg.intent.extra.ARG1", resultInfo);
        startActivity(intent);
    }

    class PayChannelDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only indexes 0 and 1 set a channel and go on to pay; any other index returns without
            // paying.
            switch (which) {
                case 0:
                    payChannel = "mobile_debit";
                    break;
                case 1:
                    payChannel = "mobile_credit";
                    break;

                default:
                    return;
            }
            submitPayment();
        }
    }
}
