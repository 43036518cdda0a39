/*
 * Runs a payment setup flow: it copies the caller's PayParams into static fields, instance fields
 * and PayContext, checks the order, and fills in any missing signatures. Then it starts one worker
 * thread that either places the order or queries the bank list. Worker threads never touch the UI;
 * they post numeric codes to a Handler on the constructing thread, and that Handler chains the
 * next step. A successful order starts a bank-list query and launches payment. A successful query
 * saves the result and posts 10, which passes the bank names and maps held in PayContext to the
 * BankListCallback.
 */
package com.brilavia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilavia.config.BankSettings;
import com.brilavia.net.query.QueryRequest;
import com.brilavia.net.query.QueryRequestSender;
import com.brilavia.net.query.QueryResponse;
import com.brilavia.net.pay.PayRequest;
import com.brilavia.net.pay.PayRequestSender;
import com.brilavia.net.pay.PayResponse;
import com.brilavia.entity.OrderInfo;
import com.brilavia.entity.PayParams;
import com.brilavia.util.crypto.CertUtil;
import com.brilavia.util.PayContext;
import com.brilavia.util.PayUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class PayProcessor
{
	/**
	 * Static, so all instances share it and the most recently constructed processor decides which
	 * Activity every dialog and request uses.
	 */
	private static Activity currentActivity;
	
	private OrderInfo orderInfo;
	
	private String payUrl;
	
	/**
	 * Only receives the page, background and error URLs from initPayment.
	 */
	private BankSettings settings = new BankSettings();
	
	public static Class<?> mainActivityClass;
	
	public static String partnerId;
	public static String partnerKey;
	
	public static int port;
	
	/**
	 * Holds only the latest thread, because each startTask call replaces it.
	 */
	private Thread workerThread;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs PayProcessor, so
	 * construction must happen on a Looper thread for worker messages to arrive.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:// 下单成功
					 // Code 1 starts the bank-list query (type 1) and launches payment right away,
					 // without waiting for that query to finish.
					 startTask(null, 1);
					 startPayment();
					 break;
					 
				case 2:// 下单失败
					dismissProgress(); 
					// msg.obj holds the server's response message set by requestOrder.
					showMessage(msg.obj.toString());
					break;
						
				case 3:// 查询成功
					dismissProgress();
					// The result is stored before 10 is posted, so checkConfig always runs after
					// the save.
					PayUtil.saveQueryResult((QueryResponse)msg.obj);
					handler.sendEmptyMessage(10);
					break;
					
				case 4:// 查询失败
					dismissProgress();
					// A fixed text is shown here; the server message that requestBankList puts in
					// msg.obj is not used.
					showMessage("连接超时，请稍后重新尝试");

					break;
					
				case 10:// 数据加载完成
					checkConfig();
					
					break;
					
				// Either worker posts 1110 when PayUtil reports no network, before any request is
				// built.
				case 1110:// 无网络
					dismissProgress();
					PayUtil.createAlertDialog(currentActivity, "", "网络连接错误，请稍候重新尝试", null).show();
					
					break;
			}
		}
	};
	
	private AlertDialog errorDialog;
	
	private MessageDialogHolder dialogHolder;
	
	private ProgressDialog progressDialog;
	
	BankListCallback bankCallback;
	
	public PayProcessor(PayParams params, BankListCallback bankListCallback)
	{
		this.bankCallback = bankListCallback;
		// Must run before startTask, because the request methods read payUrl and currentActivity,
		// which it sets.
		initPayment(params);
		
		// Picks order placement (type 0) or a direct bank-list query (type 1); both show the same
		// progress text. The task starts even if validateOrder reported an error.
		if (PayUtil.isOrderRequired(currentActivity))
		{
			startTask(orderInfo, 0);
			showProgress("正在获取快钱支持的银行列表，请稍后...");
		}
		else
		{
			startTask(null, 1);
			showProgress("正在获取快钱支持的银行列表，请稍后...");
		}
	}
	
	private void initPayment(PayParams params)
	{
		  Activity activity = params.getActivity();
		  Class<?> mainActivityClass = params.getMainActivityClass();
		  
		  String partnerId = params.getPartnerId();
		  String partnerKey = params.getPartnerKey();
		  
		  OrderInfo orderInfo = params.getOrderInfo();
		  String payType = params.getPayType();
		  String payUrl = params.getPayUrl();
		  
		  String macKey = params.getMacKey();
		  
		  String pageUrl = params.getPageUrl();
		  String bgUrl = params.getBgUrl();
		  String errPageUrl = params.getErrorPageUrl();
		  String inputCharset = params.getInputCharset();
		  int port = -1;
		  try
		  {
			  port = new URL(payUrl).getPort();
		  }
		  catch (MalformedURLException e1)
		  {
			  // A malformed URL only prints a trace; port stays -1 and payUrl is still stored.
			  e1.printStackTrace();
		  }

		  PayProcessor.mainActivityClass = mainActivityClass;
		  
		  PayContext.payInfo.setMacKey(macKey);
		  PayContext.payInfo.setInputCharset(inputCharset);
		  
		  PayContext.payType = payType;
		  
		  PayProcessor.port = port;
		  
		  this.payUrl = payUrl;
		  this.orderInfo = orderInfo;
		  this.currentActivity = activity;
			  
		  PayProcessor.partnerId = partnerId;
		  PayProcessor.partnerKey = partnerKey;
			  
		  this.settings.setPageUrl(pageUrl);
		  this.settings.setBgUrl(bgUrl);
		  this.settings.setErrorPageUrl(errPageUrl);

		  // Runs only after the MAC key, charset and payType are in PayContext, because the query
		  // signature built inside validateOrder reads them.
		  String errMsg = validateOrder(orderInfo);
					
	 	  // A validation error shows a dialog and skips PayUtil.initSession.
	 	  if (!TextUtils.isEmpty(errMsg))
		  {
			  new AlertDialog.Builder(currentActivity).setMessage(errMsg).setNegativeButton("确定", null).show();
		  }
		  else
		  {	
			  PayUtil.initSession(activity);
		  }
	}
	
	/**
	 * Returns the message for the first empty field in this fixed order, or null when all are
	 * present; a null order returns its own message. Signatures are generated whenever the order
	 * is non-null, even if a field is missing.
	 */
	private String validateOrder(OrderInfo orderInfo)
	{
		String errMsg = null;
		
		if (orderInfo != null)
		{
			if (TextUtils.isEmpty(orderInfo.getMerchantName()))
			{
				errMsg = "商户名为空!";
			}
			else if (TextUtils.isEmpty(orderInfo.getOrderTime()))
			{
				errMsg = "订单日期为空!";
			}
			else if (TextUtils.isEmpty(orderInfo.getTotalAmount()))
			{
				errMsg = "总价为空!";
			}
			else if (TextUtils.isEmpty(orderInfo.getOrderId()))
			{
				errMsg = "订单号为空!";
			}
			else if (TextUtils.isEmpty(orderInfo.getProductName()))
			{
				errMsg = "商品名称为空!";
			}
			else if (TextUtils.isEmpty(orderInfo.getUnitPrice()))
			{
				errMsg = "商品单价为空!";
			}
			else if (TextUtils.isEmpty(orderInfo.getQuantity()))
			{
				errMsg = "商品数量为空!";
			}

			// 没有订单签名时生成签名
			if (TextUtils.isEmpty(orderInfo.getOrderSign()))
			{
				PayContext.orderSign = CertUtil.sign(PayLauncher.buildOrderSignData(orderInfo));
				orderInfo.setOrderSign(PayContext.orderSign);
			}

			// 没有查询签名时生成签名
			if (TextUtils.isEmpty(orderInfo.getQuerySign()))
			{
				// The query signature depends only on payType, charset and MAC key, not on any
				// order field.
				String queryMac = PayLauncher.buildQuerySignData(PayContext.payType, PayContext.payInfo.getInputCharset(),	PayContext.payInfo.getMacKey());
				String base64Sign = CertUtil.sign(queryMac);
				orderInfo.setQuerySign(base64Sign);
			}
		}
		else
		{
			errMsg = "订单为空!";
		}
		
		return errMsg;
	}
	
	/**
	 * Type 0 casts order to OrderInfo; type 1 ignores it, and any other type starts a thread that
	 * does nothing.
	 */
	public void startTask(final Object order, final int requestType)
	{
	    workerThread = new Thread()
	    {
			@Override
			public void run()
			{
			    switch (requestType)
			    {
				    case 0:
				    {
					    requestOrder((OrderInfo)order);
					    break;
				    }
				    case 1:
				    {
					    requestBankList();
					    break;
				    }
				    	default:
				    		break;
			     }
			}
	    };
      
	    workerThread.start();
	}
       
	/**
	 * Runs on the worker thread, so results leave only through handler messages.
	 */
	private void requestOrder(OrderInfo orderInfo)
      {
			if (PayUtil.isNetworkAvailable(currentActivity))
			{
				PayRequestSender sender = new PayRequestSender();
				
				PayRequest request = new PayRequest();
				
				request.setRequestType("1");
				
				request.setOrderId(orderInfo.getOrderId());
				request.setTotalAmount(orderInfo.getTotalAmount());
				request.setMerchantName(orderInfo.getMerchantName());
				request.setProductName(orderInfo.getProductName());
				request.setUnitPrice(orderInfo.getUnitPrice());
				request.setQuantity(orderInfo.getQuantity());
				request.setOrderTime(orderInfo.getOrderTime());
				request.setOrderSign(orderInfo.getOrderSign());
				request.setQuerySign(orderInfo.getQuerySign());
				
				PayUtil.fillRequestHeader(currentActivity, "M056", request);
			
				PayResponse response = sender.send(request, payUrl);
				
				Message msg = new Message();
				
				// Only code "00" counts as success; the session key and trade id are saved before
				// code 1 is posted, so startPayment on the handler thread sees them.
				if ("00".equals(response.getResponseCode()))
				{
				    PayContext.payInfo.setSessionKey(response.getSessionKey());
				    PayContext.payInfo.setTradeId(response.getTradeId());
					msg.what = 1;
				}
				else
				{
					msg.obj = response.getResponseMessage();
					msg.what = 2;
				}
				
				handler.sendMessage(msg);
			}
			else
			{
				handler.sendEmptyMessage(1110);
			}
	  }
	  
      private void requestBankList()  
	  {
	     if (PayUtil.isNetworkAvailable(currentActivity))
		 {
	        QueryRequestSender sender = new QueryRequestSender();
			QueryRequest request = new QueryRequest();
			PayUtil.fillRequestHeader(currentActivity, "M007", request);
			QueryResponse response = sender.send(request,payUrl);
			
	        Message msg = new Message(); 
			
			if ("00".equals(response.getResponseCode()))
			{ 
			  	// The whole QueryResponse is passed on so the handler can save it.
			  	msg.obj = response;
			  	msg.what = 3;
			}
			else
			{
			  	msg.obj = response.getResponseMessage();
			  	msg.what = 4;
			}
			
			handler.sendMessage(msg);
		 }	
	     else
	     {
	  		handler.sendEmptyMessage(1110);
		 }	
     }
      
	  private void startPayment()
	  {
		  // Plain concatenation: MAC key "k" with charset "UTF-8" gives "kUTF-8".
		  String queryMac = PayContext.payInfo.getMacKey() + PayContext.payInfo.getInputCharset();
		  PayUtil.launchPayment(currentActivity, PayContext.payInfo, queryMac);
	  }
	  
	  private void checkConfig()
	  {  
	    	// The three null checks exclude each other, so at most one pair of callbacks fires; if
	    	// both name lists are null, the callback is never called.
	    	if (PayContext.debitBankNames != null && PayContext.creditBankNames == null)
	    	{
	    		bankCallback.onBankListLoaded(PayContext.debitBankNames, null);
	    		bankCallback.onBankMapLoaded(PayContext.debitBankMap, null);
	    	}
	    	
	    	if (PayContext.creditBankNames != null && PayContext.debitBankNames == null)
	    	{
	    		bankCallback.onBankListLoaded(null, PayContext.creditBankNames);
	    		bankCallback.onBankMapLoaded(null, PayContext.creditBankMap);
	    	}

	    	if (PayContext.debitBankNames != null && PayContext.creditBankNames != null)
	    	{
	    		bankCallback.onBankListLoaded(PayContext.debitBankNames, PayContext.creditBankNames);
	    		bankCallback.onBankMapLoaded(PayContext.debitBankMap, PayContext.creditBankMap);
	    	}
	    	
	    	// Checked separately from the lists, so this alert can follow a callback.
	    	if (PayContext.debitCapability == null && PayContext.creditCapability == null)
	    	{
	    		PayUtil.createAlertDialog(currentActivity, "", "受理能力为空,请稍后重试！", null).show();
	    	}
	  }
	  
	  /**
	   * The dialog is created once, and later calls reuse it without changing its text, so the
	   * first message stays.
	   */
	  private void showProgress(String msg)
	  {
		  if (progressDialog == null)
		  {
			  progressDialog = PayUtil.createProgressDialog(currentActivity, msg);
		  }
		  
		  if (!progressDialog.isShowing())
		  {
			  progressDialog.show();
		  }
	  }
	  
	  private void dismissProgress()
	  {
		  if (progressDialog != null)
		  {
			  if (progressDialog.isShowing())
			  {
				  progressDialog.dismiss();
			  }
		  }
	  }
	  
	  /**
	   * The dialog is created lazily; an empty msg reshows the previous message.
	   */
	  private void showMessage(String msg)
	  {
		  if (errorDialog == null || dialogHolder == null)
		  {
			  dialogHolder = new MessageDialogHolder(currentActivity);
			  errorDialog = dialogHolder.getDialog();
		  }
		  
		  if (!TextUtils.isEmpty(msg))
		  {
			  dialogHolder.setMessage(msg);
		  }
		  
		  if (!errorDialog.isShowing())
		  {
			  errorDialog.show();
		  }
	  }	
}
