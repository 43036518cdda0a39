/*
 * Fetches mixed categories on a worker thread, then on the UI thread appends a "countdown"
 * category, stores the list in the application object and broadcasts a
 * net.teldemex.tg.action.NEW_VERSION intent without extras. The network status "server.netover"
 * and every other status get a toast instead. onPreExecute clears the static running flag, and
 * handleResult or onCancelled sets it again, so the flag is false only while a fetch is pending.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.service.model.Category;
import net.teldemex.tg.service.response.CategoryResponse2;

public class CountdownTask extends AsyncTask<Void, Void, String> {
    private CategoryResponse2 response;
	private Context context;
	
    /**
     * Static, so every CountdownTask shares it; true when idle.
     */
    public static boolean running = true;
    
    public CountdownTask(Context context) {
    	this.context = context;
    }

    protected String fetchData(Void... params) {
    	response = ApiFacade.getInstance(context).getMixedCategories();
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
    		// The new Category goes to the end of the list, and the raw ArrayList cast on the next
    		// line throws unless response.data is an ArrayList at runtime.
    		response.data.add(new Category("countdown", "", null));
    		ValueHelper.getApplication(context).setCategories((ArrayList) response.data);
    		Intent intent = new Intent("net.teldemex.tg.action.NEW_VERSION");
    		context.sendBroadcast(intent);
    	} else if (resultString.equals("server.netover")) {
    		CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
    	} else {
    		ErrorMessages msgs = new ErrorMessages();
    		CommonUtils.showToast(context, msgs.getMessage(response.error), Toast.LENGTH_SHORT);
    	}
        running = true;
    }
    
    /**
     * A cancelled task never reaches onPostExecute, so the flag has to be restored here too.
     */
    @Override
    protected void onCancelled() {
        running = true;
        super.onCancelled();
    }

	@Override
	protected String doInBackground(Void... params) {
		return fetchData(params);
	}
}
