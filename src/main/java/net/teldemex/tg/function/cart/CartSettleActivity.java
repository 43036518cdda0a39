/*
 * Checkout screen for the CartData passed in the intent, showing one CartOrderItemView per cart
 * line, a running total and the phone bound to the account. Both the submit view and title-bar
 * action 5 require a logged-in account with a phone; without a phone, a bind prompt appears
 * instead. submitOrder flattens each line's product, amount and chosen attributes into indexed
 * form parameters and posts them on an AsyncTask. On success it opens CartConfirmActivity with the
 * created order, the cart data and skuAttrs.
 */
package net.teldemex.tg.function.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.common.views.CartOrderItemView;
import net.teldemex.tg.service.response.ApiResult;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.CartData;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.CartItem2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CartSettleActivity extends BaseActivity implements CartOrderItemView.EntityChangeListener {
	private LinearLayout changePhoneView;
    private LinearLayout dealContainer;
    private TextView phoneText;
    private TextView bindPhoneText;
    private TextView totalText;
    private View submitView;
    private CartData orderData;
    private Dialog phoneDialog;
    /**
     * Maps product id to that line's priced attribute choices; rebuilt on every submit and passed
     * to the confirm screen.
     */
    private HashMap<String, ArrayList<CartItem>> skuAttrs = new HashMap<>();
    /**
     * Filled in the same order as orderData.items, and submitOrder pairs them by index i.
     */
    private List<CartOrderItemView> itemViews =new ArrayList<CartOrderItemView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.cart_settle);
		showTitleRes(R.string.submit_order);
		setupRightButton("提交订单");

        orderData = (CartData) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DATA");

        dealContainer = (LinearLayout) findViewById(R.id.cart_deal_container);
        changePhoneView = (LinearLayout)findViewById(R.id.change_phone);
        changePhoneView.setOnClickListener(new BindPhoneClickListener());
        phoneText = (TextView) findViewById(R.id.phone);
        bindPhoneText = (TextView) findViewById(R.id.bind_phone);
        totalText = (TextView) findViewById(R.id.total);

        phoneDialog = new AlertDialog.Builder(this).setMessage("请您先绑定手机号")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.startBindPhone(CartSettleActivity.this);
                    }
                }).create();
        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account user = ServiceHolder.getService(CartSettleActivity.this);
                // With no logged-in account, the tap does nothing.
                if ( null != user) {
                    if (user.phone == null) {
                        phoneDialog.show();
                        return;
                    }
                    submitOrder();
                }
            }
        });
        populateItems();
        refreshPhoneInfo();
    }

    private void populateItems() {
        if (orderData == null || orderData.items == null) return;
        for (CartItem2 item : orderData.items) {
            CartOrderItemView itemView = new CartOrderItemView(this, item);
            dealContainer.addView(itemView);
            itemViews.add(itemView);
        }
        // Computes the first total once all item views exist.
        onEntityChanged();
    }

    private void refreshPhoneInfo() {
        Account user = ServiceHolder.getService(this);
        if (null == user) return;
        if (user.phone != null) {
            bindPhoneText.setText(this.getString(R.string.buy_bind_new_phone_lab));
            bindPhoneText.setVisibility(View.VISIBLE);
            phoneText.setText(CommonUtils.formatPhone(user.phone));
        } else {
            // Without a phone, only the bind prompt is made visible; its text keeps the layout's
            // default.
            bindPhoneText.setVisibility(View.VISIBLE);
        }
    }

    class BindPhoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CommonUtils.startBindPhone(CartSettleActivity.this);
        }

    }

    @Override
    protected void handleAction(int whichButton) {
        // Action 5 takes the same account and phone check as the submit view; every other action
        // goes to the base class.
        if (whichButton == 5) {
            Account user = ServiceHolder.getService(this);
            if (null != user) {
                if (user.phone == null) {
                    phoneDialog.show();
                } else {
                    submitOrder();
                }
            }
        } else {
            super.handleAction(whichButton);
        }
    }

    private void submitOrder() {
        showProgressDialog("正在提交,请稍后...");
        SubmitOrderTask task = new SubmitOrderTask();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Cleared so attributes from an earlier failed attempt don't reach the confirm screen.
        skuAttrs.clear();
        for (int i = 0; i < orderData.items.size(); i++) {
            // Keys come out as e.g. "params[0][product]", "params[0][amount]" and
            // "params[0][attrs][<group key>]".
            String prefix = "params[" + i + "]";
            params.add(new BasicNameValuePair(prefix + "[product]", orderData.items.get(i).productId));
            params.add(new BasicNameValuePair(prefix + "[amount]", String.valueOf(orderData.items.get(i).amount)));
            HashMap<String, CartItem> paramsMap = itemViews.get(i).getParamsMap();
            // Only "stuff" lines with at least one chosen attribute send attrs and get an skuAttrs
            // entry.
            if (orderData.items.get(i).type.equals("stuff") && paramsMap.size() > 0) {
                ArrayList<CartItem> cartItems = new ArrayList<>();
                for (String groupKey : paramsMap.keySet()) {
                    params.add(new BasicNameValuePair(prefix + "[attrs][" + groupKey + "]", paramsMap.get(groupKey).id));
                    // 值为"-1"的规格不纳入skuAttrs
                    if(!paramsMap.get(groupKey).id.equals("-1")) {
                        CartItem cartItem = new CartItem();
                        cartItem.name = paramsMap.get(groupKey).name;
                        cartItem.id = paramsMap.get(groupKey).id;
                        // Per-unit attributes are priced by the line amount, e.g. 5.0 per unit
                        // times amount 3 gives 15.0; otherwise the flat price is used.
                        if (paramsMap.get(groupKey).perUnit) {
                            double addedPrice = paramsMap.get(groupKey).price;
                            cartItem.price = orderData.items.get(i).amount*addedPrice;
                        } else {
                            cartItem.price = paramsMap.get(groupKey).price;
                        }
                        cartItems.add(cartItem);
                    }
                }
                // Stored even when every choice was "-1" and the list is empty.
                skuAttrs.put(orderData.items.get(i).productId, cartItems);
            }
        }
        task.execute(params);
    }

    class SubmitOrderTask extends AsyncTask<List<NameValuePair>, Integer, String> {

        private ApiResult response;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            // Runs off the main thread and only performs the network call.
            return requestSubmit(params);
        }

        @Override
        protected void onPostExecute(String status) {
            onSubmitResult(status);
        }

        protected String requestSubmit(List<NameValuePair>... params) {
            // Only the first parameter list is used; with none, null is sent.
            List<NameValuePair> parameters = params.length > 0 ? params[0] : null;
            response = ApiClient.getInstance(CartSettleActivity.this).createCartOrder(parameters);
            return response.status;
        }

        /**
         * Runs on the UI thread; the progress dialog is dismissed in every branch.
         */
        protected void onSubmitResult(String status) {
            // An "ok" status without an order falls through to the error-code message.
            if (status.equals("ok") && response.order != null) {
                Intent payIntent = new Intent(CartSettleActivity.this, CartConfirmActivity.class);
                payIntent.putExtra("net.teldemex.tg.intent.extra.ORDER", response.order);
                payIntent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA", orderData);
                payIntent.putExtra("net.teldemex.tg.intent.extra.TYPE", skuAttrs);
                startActivity(payIntent);
            } else if (status.equals("server.netover")) {
                CommonUtils.showToast(CartSettleActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                ErrorMessages msg = new ErrorMessages();
                CommonUtils.showToast(CartSettleActivity.this, msg.getMessage(response.errorCode), Toast.LENGTH_SHORT);
            }
            dismissProgressDialog();
        }
    }

    @Override
    public void onEntityChanged() {
        // Sums each view's getTotalPrice through BigDecimal strings, e.g. 12.5 and 7.25 give
        // 19.75; item views call this again whenever their selection changes.
        BigDecimal totalCost = new BigDecimal("0");
        for (CartOrderItemView itemView : itemViews) {
            if (itemView != null) {
                totalCost = totalCost.add(new BigDecimal(String.valueOf(itemView.getTotalPrice())));
            }
        }

        totalText.setText(totalCost.toString() + "元");
    }
}
