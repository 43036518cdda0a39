package net.teldemex.tg.function.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 拨打客服电话 Listener
 * 
 */
public class ServicePhoneClickListener implements View.OnClickListener {

	private Context context;
	private String phone;
	
	public ServicePhoneClickListener(Context context, String phone){
		this.context = context;
		this.phone = phone;
	}

	/**
	 * Every click opens the dialer with the customer-service number given at construction.
	 */
	@Override
	public void onClick(View v) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(callIntent);
	}

}
