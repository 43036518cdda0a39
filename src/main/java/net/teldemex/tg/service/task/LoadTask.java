/*
 * Fetches districts through ApiFacade.getDistricts in the background and stores them in the
 * application object when the status selects the data branch and the data is non-null. There is no
 * separate network case here: every other status, "server.netover" included, goes through
 * ErrorMessages with response.error. The static running flag is false between onPreExecute and the
 * end of handleResult or onCancelled.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.service.response.HomeData;

public class LoadTask extends AsyncTask<Void, Void, String> {
    private HomeData response;
	private Context context;
    public static boolean running = true;
    
    public LoadTask(Context context) {
    	this.context = context;
    }

    protected String fetchData(Void... params) {
    	response = ApiFacade.getInstance(context).getDistricts();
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
    		if (response.data != null) {
	            ValueHelper.getApplication(context).setDistricts(response.data);
    		}
        } else {
    		ErrorMessages msgs = new ErrorMessages();
    		CommonUtils.showToast(context, msgs.getMessage(response.error), Toast.LENGTH_SHORT);
    	}
        running = true;
    }
    
    @Override
    protected void onCancelled() {
        // This reset is needed because onPostExecute, and with it handleResult, is not called
        // after cancellation.
        running = true;
        super.onCancelled();
    }

	@Override
	protected String doInBackground(Void... params) {
		return fetchData(params);
	}
}
