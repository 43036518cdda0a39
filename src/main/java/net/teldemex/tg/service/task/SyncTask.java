/*
 * Fetches sort keys through ApiClient.fetchSortKeys in the background and passes response.data to
 * the application as its sort types when the status selects the data branch. "server.netover"
 * shows the network toast, and other statuses show the ErrorMessages text for response.error. The
 * static running flag, shared by all SyncTask instances, is false from onPreExecute until
 * handleResult finishes or the task is cancelled.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.useche.www.R;

import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.service.response.CategoryResponse;

public class SyncTask extends AsyncTask<Void, Void, String> {
    private CategoryResponse response;
	private Context context;
	
    public static boolean running = true;
    
    public SyncTask(Context context) {
    	this.context = context;
    }

    protected String fetchData(Void... params) {
    	response = ApiClient.getInstance(context).fetchSortKeys();
    	return response.status;
    }

    @Override
    protected void onPreExecute() {
        running = false;
        super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(String resultString) {
    	handleResult(resultString);
    }

    protected void handleResult(String resultString) {
    	if (resultString.equals("")) {
            ValueHelper.getApplication(context).setSortTypes(response.data);
        } else if (resultString.equals("server.netover")) {
    		CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
    	} else {
    		ErrorMessages msgs = new ErrorMessages();
    		CommonUtils.showToast(context, msgs.getMessage(response.error), Toast.LENGTH_SHORT);
    	}
        running = true;
    }
    
    @Override
    protected void onCancelled() {
        // Cancellation bypasses handleResult, so the flag is reset here as well.
        running = true;
        super.onCancelled();
    }

	@Override
	protected String doInBackground(Void... params) {
		return fetchData(params);
	}
}
