/*
 * Test screen that collects an amount, member ID, order ID and an optional bank and pay type, then
 * drives the payment library. Each of three actions builds an OrderInfo with a fixed merchant and
 * product, stores it in PayContext.currentOrder, and passes PayParams to PayLauncher for a normal
 * payment, a fast payment or a bank-list lookup. A chosen bank comes back through
 * onActivityResult, and a payment result arrives through onNewIntent. The signing key is loaded in
 * onCreate before any button can sign an order.
 */
package com.brilavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.useche.www.R;

import com.brilavia.model.OrderKey;
import com.brilavia.entity.OrderInfo;
import com.brilavia.entity.PayParams;
import com.brilavia.util.PayContext;
import com.brilavia.util.PayUtil;
import com.brilavia.util.crypto.CertUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TestDemoActivity extends Activity implements View.OnClickListener
{
	
	private Button payButton;
	private EditText amountEdit;
	private EditText partnerUserIdEdit;
	private Button fastPayButton;
	private EditText orderIdEdit;
	private EditText remarkEdit;
	private EditText bankEdit;
	private RadioButton channelRadioOne;
	private RadioButton channelRadioTwo;
	private RadioButton channelRadioNone;
	private Button clearBankButton;

	
	/**
	 * Prefill values for the inputs; an empty bankId or payType means nothing has been chosen yet.
	 */
	private String defaultAmount = "100";// 默认输入的金额
	private String orderId = "12346";
	private String defaultPartnerUserId = "7";// 默认的会员ID
	private String bankId ="";// 默认的的银行ID
	private String payType = "";// 默认的支付类型
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.mipmap.ic_launcher);
		initViews();
		initKeys();
		bindListeners();
	}
	
	private void initViews()
	{		
		payButton = (Button)findViewById(R.id.pay_btn);	
		amountEdit = (EditText)findViewById(R.id.amount);
		amountEdit.setText(defaultAmount);
		partnerUserIdEdit = (EditText)findViewById(R.id.partner_user_id);
		partnerUserIdEdit.setText(defaultPartnerUserId); 
		fastPayButton = (Button)findViewById(R.id.fast_pay_btn);
		orderIdEdit = (EditText)findViewById(R.id.price);
		orderIdEdit.setText(orderId); 
		remarkEdit = (EditText)findViewById(R.id.remark);
		bankEdit = (EditText)findViewById(R.id.bank);
		// Not focusable, so the field cannot be typed into; a click on it loads the bank list
		// instead.
		bankEdit.setFocusable(false);
		channelRadioOne = (RadioButton)findViewById(R.id.partner_channel_1);
		channelRadioOne.setOnClickListener(this);
		channelRadioTwo = (RadioButton)findViewById(R.id.partner_channel_2);
		channelRadioTwo.setOnClickListener(this);
		channelRadioNone = (RadioButton)findViewById(R.id.partner_channel_none);
		channelRadioNone.setOnClickListener(this);
		clearBankButton = (Button)findViewById(R.id.clear_bank_btn);
		clearBankButton.setOnClickListener(this);
	}

	private void initKeys()
	{
		loadKeyFile();
	}
	
	private void loadKeyFile()
	{
	    try
	    { 
	    	// Must load before any order is signed; an IOException only prints a trace, leaving no
	    	// key loaded.
	    	CertUtil.loadPrivateKey(getAssets().open("keys/PrivateKey_Produce.pem"));
	    }
	    catch (IOException e1)
	    {
	    	e1.printStackTrace();
	    }
	}
	
	/**
	 * Called from PayProcessor's handler once bank data is loaded.
	 */
	BankListCallback bankListCallback = new BankListCallback(){

		@Override
		public void onBankMapLoaded(HashMap<String, String> debitBankMap,HashMap<String, String> creditBankMap) 
		{			
		  	if (debitBankMap != null)
		  	{
		  	  for (Map.Entry<String, String> entry:debitBankMap.entrySet())
		  	  {
		  		
		  	  }		  			
		  	}	
		}
		
		@Override
		public void onBankListLoaded(String[] debitBankNames, String[] creditBankNames)
		{
			// The chooser opens with request code 0 when either list is present; the lists are not
			// put into the Intent.
			if (debitBankNames == null && creditBankNames==null)
			{
				return;
			}
			Intent intent = new Intent(TestDemoActivity.this, MemChooseBankActivity.class);
			TestDemoActivity.this.startActivityForResult(intent, 0);
		}
	};
	
	
	private void bindListeners()
	{
		payButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String amount = amountEdit.getText().toString();// 金额
				String partnerUserId = partnerUserIdEdit.getText().toString();// 会员ID	
				// The orderId field is overwritten from the edit text on every click, in all three
				// handlers.
				orderId = orderIdEdit.getText().toString();
				// An empty member ID stops here with a toast; an empty amount or order ID is not
				// checked at this point.
				if (TextUtils.isEmpty(partnerUserId))
				{
					Toast.makeText(TestDemoActivity.this, "PartnerUserId is null!", Toast.LENGTH_SHORT).show();
				}
				else
				{
				// A 14-digit timestamp to the second, built fresh for each click.
				String orderTime= new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());// 下单日期	
				OrderInfo info = new OrderInfo("雪之花手机专卖", "htc野火手机", "1", "1",
			                    amount, orderTime, orderId,"", "", "");// 订单信息
			  	PayContext.currentOrder = info;
			  	// Only the normal pay path records the bank name in PayContext.orderKey.
			  	OrderKey orderKey = new OrderKey();
	  			orderKey.setBankName(bankEdit.getText().toString());
	  			PayContext.orderKey = orderKey;
			
			  	// Passes the bankId and payType the user chose; the fast-pay and bank-list paths
			  	// pass null in those slots.
			  	PayParams params = new PayParams(TestDemoActivity.this,
						TestDemoActivity.class,payButton,"com.brilavia.ui", "com.brilavia.ui.TestDemoActivity",
						"YOUR_PARTNER_ID",
						"YOUR_PARTNER_KEY",
						partnerUserId,bankId,payType,null,
						remarkEdit.getText().toString(),
						"https://mobile.99bill.com:443/payment",
						info);
			
					PayLauncher.startPay(params);
				}
			}
		});
		
		fastPayButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String amount = amountEdit.getText().toString();// 金额
				String partnerUserId = partnerUserIdEdit.getText().toString();// 会员ID	
				orderId = orderIdEdit.getText().toString();
				if (TextUtils.isEmpty(partnerUserId))
				{
					Toast.makeText(TestDemoActivity.this, "PartnerUserId is null!", Toast.LENGTH_SHORT).show();
				}
				else
				{
				String orderTime= new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());// 下单日期	
				OrderInfo info = new OrderInfo("雪之花手机专卖", "htc野火手机", "1", "1",
			   		                    amount, orderTime, orderId,"", "", "");// 订单信息
				PayContext.currentOrder = info;
				PayParams params = new PayParams(TestDemoActivity.this,
						TestDemoActivity.class,payButton,"com.bill99mpp.demo", "com.bill99mpp.demo.MainActivity",
						"YOUR_PARTNER_ID",
						"YOUR_PARTNER_KEY",
						partnerUserId,
						null,null,null,null,
						"https://mobile.99bill.com:443/payment",
						info);
				    PayLauncher.startFastPay(params);
				}
			}

		});
		
		// 点击银行输入框时获取银行列表
		bankEdit.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String amount = amountEdit.getText().toString();
				String partnerUserId = partnerUserIdEdit.getText().toString();
				orderId = orderIdEdit.getText().toString();
				if (TextUtils.isEmpty(partnerUserId))
				{
					Toast.makeText(TestDemoActivity.this, "PartnerUserId is null!", Toast.LENGTH_SHORT).show();
				}
				else
				{
				String orderTime= new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());// 下单日期	
			  	OrderInfo info = new OrderInfo("雪之花手机专卖", "htc野火手机", "1", "1",
			   		                    amount, orderTime, orderId,"", "", "");
			  	PayContext.currentOrder = info;
			  	
			  	PayParams params = new PayParams(TestDemoActivity.this,
						TestDemoActivity.class,payButton,"com.bill99mpp.demo", "com.bill99mpp.demo.MainActivity",
						"YOUR_PARTNER_ID",
						"YOUR_PARTNER_KEY",
						partnerUserId,
						null,null,null,null,
						"https://mobile.99bill.com:443/payment",
						info);
			  	
			// Results return asynchronously through bankListCallback, not through a return value.
			PayLauncher.loadBankList(params,bankListCallback);
				}
			}
		});
	}
		
	
	@Override
    protected void onNewIntent(Intent intent)
    {
        String orderId = intent.getStringExtra("orderId");
        String payResult = intent.getStringExtra("payResult");
              
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payResult))
        {
        	// 2 maps to failure, 1 to success and 0 to cancelled; any other number leaves msg
        	// empty and the toast still shows.
        	int result = Integer.parseInt(payResult);
        	
        	String msg = "";
        	
        	switch (result)
        	{
				case 2:
					msg = "失败";
					break;
					
	        	case 1:
	        		msg = "成功";
					break;
					
	        	case 0:
	        		msg = "交易取消";
					break;

	            default:
	                break;
        	}
        	
        	Toast.makeText(this, "订单号：" + orderId + "，支付结果：" + msg, Toast.LENGTH_SHORT).show();
        }
        super.onNewIntent(intent);
    }
	
	 @Override
	 protected void onActivityResult(int requestCode,int resultCode, Intent data)
	   {
	       // Only result code 0 with extras updates the bank; bankId is then used by the next
	       // normal payment.
	       if (resultCode == 0 && data != null && data.getExtras() != null)
	       {
	    	   String bankName=data.getExtras().getString("bankName");       
	    	   bankId=data.getExtras().getString("bankId");
	    	   bankEdit.setText(bankName);
	       }  
	       super.onActivityResult(requestCode, resultCode, data);
	   }
	
	@Override
	public void onClick(View v)
	{
		// The channel radios set payType to "1", "2" or empty; the clear button resets both bankId
		// and the bank text.
		switch (v.getId())
		{
		case R.id.clear_bank_btn:// 清除银行
			bankId = "";
			bankEdit.setText("");
			break;
		case R.id.partner_channel_1:
			payType = "1";
			break; 
		case R.id.partner_channel_2:
			payType = "2";
			break;
		case R.id.partner_channel_none:
			payType = "";
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStop() {
		// PayUtil.refreshState runs before the super call in all four lifecycle callbacks.
		PayUtil.refreshState();
		super.onStop();
	}


	@Override
	protected void onPause() {
		PayUtil.refreshState();
		super.onPause();
	}


	@Override
	protected void onStart() {
		PayUtil.refreshState();
		super.onStart();
	}


	@Override
	protected void onResume() {
		PayUtil.refreshState();
		super.onResume();
	}
	
	
	
	
}
