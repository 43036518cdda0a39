/*
 * Requests a payment page address on a background thread and, when the status is "ok", opens
 * YeePayWebDialog with that address and the caller's title for a result. requestYeePay stores the
 * reply in a field that showYeePayResult reads after onPostExecute, so both run on one instance in
 * that order. Other statuses show a toast for the reply's error code, and the progress dialog is
 * dismissed in every case.
 */
package net.teldemex.tg.payment;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.AddressResponse;

import org.apache.http.NameValuePair;

public class YeePayTask extends AsyncTask<List<NameValuePair>, Void, String>
{
	
	private BaseActivity activity;
	/**
	 * Written in the background by requestYeePay and read on the UI thread by showYeePayResult.
	 */
	private AddressResponse response;
	private String title;
	
	@Override
	protected String doInBackground(List<NameValuePair>... params)
	{
		return requestYeePay(params);
	}

    @Override  
    protected void onPostExecute(String result)
    {  
    	showYeePayResult(result);
    } 
    
    public YeePayTask(BaseActivity activity, String title)
    {
    	this.activity = activity;
    	this.title = title;
    }
    
	/**
	 * Only the first parameter list is sent; with none, the API receives null.
	 */
	protected String requestYeePay(List<NameValuePair>... params)
	{
		List<NameValuePair> parameters = null;
    	if(params.length > 0)
    		parameters = params[0];
    	response = ApiFacade.getInstance(activity).createYeePayment(parameters);
    	
    	return response.status;
	}
    
    protected void showYeePayResult(String result)
    {
    	// Only the exact status "ok" opens the web dialog.
    	if (result.equals("ok"))
    	{
    		Intent intent = new Intent(activity, YeePayWebDialog.class);
			intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", response.url);
			intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", title);
			// Request code 0 is what the activity's onActivityResult receives when the dialog
			// returns.
			activity.startActivityForResult(intent, 0);
    	}
    	else
    	{
    		ErrorMessages error = new ErrorMessages();
    		CommonUtils.showToast(activity, error.getMessage(response.errorCode), Toast.LENGTH_SHORT);
    	}
    	
    	// Runs on both branches, so the progress dialog always closes.
    	activity.dismissProgressDialog();
    }
}
