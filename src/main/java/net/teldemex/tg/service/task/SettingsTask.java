/*
 * Loads contact information through ApiFacade.getContactInfo in the background. When the status
 * selects the data branch, it stores the returned data as the application's city districts and
 * mirrors its enabled flag into the static AppConfig fields. Network and other error statuses only
 * produce toasts and leave AppConfig as it was.
 */
package net.teldemex.tg.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.useche.www.R;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.AppConfig;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.service.response.CityResponse;

public class SettingsTask extends AsyncTask<Void, Void, String> {

	private CityResponse response;
    private Context context;
	
	public SettingsTask(Context context) {
		this.context = context;
	}
	
    protected String fetchData(Void... params) {
    	response = ApiFacade.getInstance(context).getContactInfo();
    	return response.status;
    }

    @Override
    protected void onPostExecute(String resultString) {
       handleResult(resultString);
    }

    protected void handleResult(String resultString) {
    	if (resultString.equals("")) {
    		// A null payload skips every store, the AppConfig updates included.
    		if (response.data != null) {
	    		ValueHelper.getApplication(context).setCityDistricts(response.data);
	    		// The flag is kept as a string: enabled true gives "1", false gives "0".
	    		AppConfig.cartEnabled = response.data.enabled ? "1" : "0";
	    		if (response.data.enabled) {
	    			AppConfig.level = "";
	    		} else {
	    			AppConfig.level = "";	
	    		}
    		}
    	} else if (resultString.equals("server.netover")) {
    		CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
    	} else {
    		ErrorMessages msgs = new ErrorMessages();
    		CommonUtils.showToast(context, msgs.getMessage(response.error), Toast.LENGTH_SHORT);
    	}
    }

	@Override
	protected String doInBackground(Void... params) {
		return fetchData(params);
	}

}
