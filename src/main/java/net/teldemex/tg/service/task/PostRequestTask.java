/*
 * Sends a list of name/value pairs through ApiClient.addToCart on a worker thread and reports the
 * outcome as a toast on the UI thread. The constructor's context must be a BaseActivity, because
 * handleResult casts it to dismiss that activity's progress dialog before any toast, on every
 * status.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.ApiResponse2;

import org.apache.http.NameValuePair;

public class PostRequestTask extends AsyncTask<List<NameValuePair>, Void, String> {
    private Context context;
	private ApiResponse2 result;
	
    public PostRequestTask(Context context) {
    	this.context = context;
    }

    protected String postRequest(List<NameValuePair>... params) {
    	// Only the first list is sent; if no argument is passed, null goes on to addToCart.
    	List<NameValuePair> nameValuePairs = params.length > 0 ? params[0] : null;
		result = ApiClient.getInstance(context).addToCart(nameValuePairs);
    	return result.status;
    }

    @Override
    protected void onPostExecute(String resultString) {
    	handleResult(resultString);
    }

    protected void handleResult(String resultString) {
    	((BaseActivity)context).dismissProgressDialog();
    	if (resultString.equals("")) {
    		CommonUtils.showToast(context, "", Toast.LENGTH_LONG);
    	} else if (resultString.equals("server.netover")) {
    		// "server.netover" gets the fixed network-error string; any other status uses the
    		// message mapped from result.error.
    		CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
    	} else {
    		ErrorMessages msgs = new ErrorMessages();
    		CommonUtils.showToast(context, msgs.getMessage(result.error), Toast.LENGTH_SHORT);
    	}
    }

	@Override
	protected String doInBackground(List<NameValuePair>... params) {
		return postRequest(params);
	}
}
