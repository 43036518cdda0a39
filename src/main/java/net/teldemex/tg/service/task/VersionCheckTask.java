/*
 * Fetches version info in the background and broadcasts it with the mode string as a
 * net.teldemex.tg.action.NEW_VERSION intent. The mode decides what the user sees. Only "manual"
 * shows a non-cancelable progress dialog during the fetch and toasts on errors. Any other mode
 * runs silently and broadcasts only when the status selects the data branch.
 */
package net.teldemex.tg.service.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.useche.www.R;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.CityInfo;

public class VersionCheckTask extends AsyncTask<Void, Void, String> {
    private CityInfo response;
    /**
     * Created by showProgress only in manual mode; otherwise it stays null.
     */
    private ProgressDialog progressDialog;
	private String mode;
	private Context context;

    public VersionCheckTask(Context context, String mode) {
    	this.context = context;
        this.mode = mode;
    }

    private void showProgress() {
        String message = context.getString(R.string.check_version_now);
        progressDialog = ProgressDialog.show(context, null, message);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onCancelled() {
        // The mode check matters: in other modes progressDialog was never created, so dismissing
        // it would throw.
        if (mode.equals("manual")) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        if (mode.equals("manual")) {
            showProgress();
        }
    }

    protected String fetchData(Void... params) {
    	response = ApiFacade.getInstance(context).getVersionInfo();
    	return response.status;
    }

    @Override
    protected void onPostExecute(String resultString) {
       handleResult(resultString);
    }

    protected void handleResult(String resultString) {
    	// The dialog is dismissed before the status is examined, so in manual mode it closes on
    	// every outcome.
    	if (mode.equals("manual")) {
    		progressDialog.dismiss();
    	}
    	if (resultString.equals("")) {
            Intent intent = new Intent("net.teldemex.tg.action.NEW_VERSION");
            intent.putExtra("net.teldemex.tg.intent.extra.VERSION", response.data);
            intent.putExtra("net.teldemex.tg.intent.extra.MODE", mode);
            context.sendBroadcast(intent);
        } else if (resultString.equals("server.netover")) {
        	if (mode.equals("manual")) {
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_LONG);
        	}
        } else {
        	if (mode.equals("manual")) {
	        	ErrorMessages msgs = new ErrorMessages();
	    		CommonUtils.showToast(context, msgs.getMessage(response.error), Toast.LENGTH_SHORT);
        	}
        }
    }

	@Override
	protected String doInBackground(Void... params) {
		return fetchData(params);
	}
}
