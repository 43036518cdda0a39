/*
 * Shows the outcome of a payment for the order and deal passed in the intent, and lets the user go
 * on to deals, coupons or the order. onCreate reads the extras, binds views and calls showResult,
 * which picks the action target in state and, unless type is 8, starts an OrderPollTask and sends
 * a deal-success broadcast. The task calls checkPayResult off the main thread; on an "ok" status
 * with no paid amount it reposts itself through handler after 200 ms, up to ten times, before
 * giving up. onClick routes the action button by state.
 */
package net.teldemex.tg;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.ApiResult;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Order;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayResultActivity
        extends BaseActivity
        implements android.view.View.OnClickListener
{

    private Order order;
    private Deal deal;
    private int type;

    private Button backToDealButton;
    private TextView resultText;
    private TextView orderTitleText;
    private TextView orderIdText;
    private Button actionButton;
    /**
     * Selects what actionButton opens: 0 coupons, 1 closes this screen, 2 the order view;
     * showResult only ever sets 0 or 2.
     */
    private int state;
    /**
     * Count of re-polls already scheduled; it is 0 during the first request.
     */
    private int pollCount;
    /**
     * Made in the constructor, so it is tied to the main thread's looper and the delayed re-poll
     * runs there.
     */
    private Handler handler;

    public PayResultActivity()
    {
        state = 0;
        pollCount = 0;
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        super.initLayout(R.layout.pay_result_activity);
        super.showTextRes(R.string.pay_result_title);
        // Each extra is read only when present; otherwise order or deal stays null, and showResult
        // reads both.
        if(getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER") != null)
          order = (Order)getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
        if(getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL") != null)
            deal = (Deal)getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL");
        // type 8 makes showResult skip polling; a missing extra gives 0.
        type = getIntent().getIntExtra("net.teldemex.tg.intent.extra.TYPE", 0);
        bindViews();
        showResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
    private void bindViews()
    {
        resultText = (TextView)findViewById(R.id.result);
        orderTitleText = (TextView)findViewById(R.id.order_title);
        orderIdText = (TextView)findViewById(R.id.order_id);
        actionButton = (Button)findViewById(R.id.btn);
        actionButton.setOnClickListener(this);
        backToDealButton = (Button)findViewById(R.id.btn_back_to_deal);
        backToDealButton.setOnClickListener(this);
    }

    private void showResult()
    {
        // the order view is the default target; a deal with a yungou flag other than "0" keeps it
        // and shows the yungou panel, any other non-"stuff" deal switches to coupons
        state = 2;
        resultText.setText("\u652F\u4ED8\u6210\u529F");
        actionButton.setText("\u67E5\u770B\u8BA2\u5355");
        if (deal.yungou != null && !deal.yungou.equals("0")) {
            this.findViewById(R.id.yungou_container).setVisibility(View.VISIBLE);
        } else if (!deal.type.equals("stuff")) {
            state = 0;
            actionButton.setText("\u67E5\u770B\u6211\u7684\u56E2\u8D2D\u5238");
        }
        // Type 8 only swaps the texts and starts neither poll nor broadcast; the deal title and
        // order id are filled in on both paths below.
        if(type == 8)
        {
            actionButton.setText("\u67E5\u770B\u6211\u7684\u8BA2\u5355");
            resultText.setText("\u8BA2\u5355\u5DF2\u7ECF\u63D0\u4EA4\uFF0C\u6211\u4EEC\u4F1A\u5C3D\u5FEB\u4E3A\u60A8\u53D1\u8D27");
        } else
        {
            // The dialog stays up until handleResult dismisses it at a final outcome.
            showProgressDialog("\u6B63\u5728\u68C0\u6D4B\u652F\u4ED8\u7ED3\u679C\uFF0C\u8BF7\u7A0D\u540E");
            List nvps = new ArrayList();
            nvps.add(new BasicNameValuePair("order", order.id));
            (new OrderPollTask()).execute(new List[] {
                nvps
            });
            // The broadcast is sent as soon as polling starts, not once the result arrives.
            Intent intent = new Intent();
            intent.setAction("net.teldemex.tg.action.ACTION_DEAL_SUCC");
            sendBroadcast(intent);
        }
        orderTitleText.setText(deal.title);
        orderIdText.setText(order.id);
    }

    @Override
    protected void handleAction(int actionId)
    {
    }

    @Override
    public void onClick(View view)
    {
        if(view == backToDealButton)
        {
            CommonUtils.goToDeals(this);
        } else
        if(view == actionButton)
            switch(state)
            {
            case 0: 
                CommonUtils.goToCoupons(this);
                break;

            case 1: 
                finish();
                break;

            case 2: 
                CommonUtils.goToOrder(this, order, true);
                break;
            }
        // super.onClick runs for every click, after any navigation started above.
        super.onClick(view);
    }

    class OrderPollTask extends AsyncTask
    {

        private ApiResult response;

        @Override
        protected Object doInBackground(Object params[])
        {
            return requestOrder((List[])params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleResult((String)result);
        }

        protected String requestOrder(List<NameValuePair>... params)
        {
            List list = params.length > 0 ? params[0] : null;
            response = ApiFacade.getInstance(PayResultActivity.this).checkPayResult(list);
            // Only the status string reaches onPostExecute; the full response stays in the field
            // for handleResult to read paidAmount and yungouNumber.
            return response.status;
        }

        protected void handleResult(String status)
        {
            if(status.equals("ok"))
            {
                // Only a parsed amount above zero counts as paid, so a reply of "0" or "0.00"
                // leads to another poll.
                if(Double.parseDouble(response.data.paidAmount) > 0D)
                {
                    resultText.setText("\u8D2D\u4E70\u6210\u529F");
                    if(deal.yungou != null && !deal.yungou.equals("0")) {
                        ((TextView)PayResultActivity.this.findViewById(R.id.yungou_number)).setText(response.data.yungouNumber != null ? response.data.yungouNumber : "");
                    }
                    dismissProgressDialog();
                } else
                if(pollCount < 10)
                    // poll again shortly until the payment shows up
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The counter rises inside the delayed run, so after the tenth re-poll
                            // pollCount is 10 and the next unpaid reply takes the timeout branch;
                            // that is eleven requests at most.
                            pollCount++;
                            List nvps = new ArrayList();
                            nvps.add(new BasicNameValuePair("order", order.id));
                            (new OrderPollTask()).execute(new List[] {
                                nvps
                            });
                        }
                    }, 200L);
                else
                {
                    resultText.setText("\u8BF7\u6C42\u8D85\u65F6,\u8BF7\u60A8\u7A0D\u540E\u67E5\u8BE2\u8BA2\u5355");
                    dismissProgressDialog();
                }
            } else
            if(status.equals("server.netover"))
                CommonUtils.showToast(PayResultActivity.this, R.string.error_netover, Toast.LENGTH_SHORT);
            // Every status other than "ok", including "server.netover" after its toast, ends here
            // with the timeout text and the dialog dismissed.
            if(!status.equals("ok"))
            {
                resultText.setText("\u8BF7\u6C42\u8D85\u65F6,\u8BF7\u60A8\u7A0D\u540E\u67E5\u8BE2\u8BA2\u5355");
                dismissProgressDialog();
            }
        }

    }
}
