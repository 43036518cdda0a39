/*
 * Sends a bill-payment request on a background thread and, on success, starts the payment library
 * with the returned order details. doInBackground calls requestOrder, which stores the server
 * reply in the response field. onPostExecute then passes the reply's status to showPaymentResult,
 * which reads that same field, so both steps must run on one instance in that order. An "ok"
 * status builds an OrderInfo, publishes it through PayContext.currentOrder and launches payment.
 * Any other status shows a toast for the reply's error code, and the activity's progress dialog is
 * dismissed in both cases.
 */
package net.teldemex.tg.payment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.brilavia.entity.OrderInfo;
import com.brilavia.entity.PayParams;
import com.brilavia.ui.PayLauncher;
import com.brilavia.util.PayContext;

import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.order.ConfirmOrderActivity;
import net.teldemex.tg.service.response.CommentResponse;

import org.apache.http.NameValuePair;

public class OrderPaymentTask extends AsyncTask<List<NameValuePair>, Void, String>
{
	
	private BaseActivity activity;
	/**
	 * Passed unchanged into PayParams; the task reads it nowhere else.
	 */
	private View anchorView;
	/**
	 * Reply from createBillPayment, written on the background thread in requestOrder and read on
	 * the UI thread in showPaymentResult.
	 */
	private CommentResponse response;
	/**
	 * Comes from the caller rather than the server reply, and is copied into the OrderInfo.
	 */
	private String orderId;
	
	@Override
	protected String doInBackground(List<NameValuePair>... params)
	{
		return requestOrder(params);
	}

    @Override  
    protected void onPostExecute(String result)
    {  
    	showPaymentResult(result);
    } 
    
    public OrderPaymentTask(BaseActivity activity, View anchorView, String orderId)
    {
    	this.activity = activity;
    	this.anchorView = anchorView;
    	this.orderId = orderId;
    }
    
	/**
	 * Only the first parameter list given to execute is sent; extra lists are ignored, and with
	 * none the API receives null. The reply's status becomes the argument of onPostExecute.
	 */
	protected String requestOrder(List<NameValuePair>... params)
	{
		List<NameValuePair> parameters = null;
    	if(params.length > 0)
    		parameters = params[0];
    	response = ApiFacade.getInstance(activity).createBillPayment(parameters);
    	
    	return response.status;
	}
    
    protected void showPaymentResult(String result)
    {
    	// Only the exact string "ok" counts as success; any other status, including a different
    	// letter case, takes the error branch.
    	if (result.equals("ok"))
    	{
    		OrderInfo order = new OrderInfo();
    		order.setOrderId(orderId);
    		// Concatenating with an empty string turns amount, whatever its type, into its string
    		// form before formatting.
    		order.setTotalAmount(CommonUtils.formatAmount(response.amount+""));
    		order.setProductName(response.orderName);
    		order.setOrderDesc(response.orderDesc);
    		order.setOrderTime(response.orderTime);
    		// The merchant name field is filled from the reply's merchantNo.
    		order.setMerchantName(response.merchantNo);
    		order.setExtra(response.extra);
    		order.setEmail(response.email);
    		order.setMobile(response.mobile);
    		// The same order object is stored in PayContext.currentOrder and also passed into the params below.
    		PayContext.currentOrder = order;
    			
    		// Signature, sign type and merchant id come from the server reply; the remaining
    		// positions are given empty strings or null.
    		PayParams mPayParams = new PayParams(  
    				activity,
    				activity.getClass(),
    				anchorView,
    				"cn.useche.www",
    				activity.getClass().getName(),
    				response.signMsg,
    				response.signType,
    				response.merchantId,
    				"",
    				"",
    				null,
    				"",
    				"https://mobile.99bill.com:443/payment",
    				order
    		);  

    		//唤醒支付
    		if(mPayParams != null){
    			PayLauncher.startPay(mPayParams);
    		}
    	}
    	else
    	{
    		ErrorMessages error = new ErrorMessages();
    		// ErrorMessages maps the reply's errorCode to display text; a new instance is made on
    		// each failure.
    		CommonUtils.showToast(activity, error.getMessage(response.errorCode), Toast.LENGTH_SHORT);
    	}
    	
    	// Runs after both branches, so the progress dialog closes whether payment started or
    	// failed.
    	activity.dismissProgressDialog();
    }
}
