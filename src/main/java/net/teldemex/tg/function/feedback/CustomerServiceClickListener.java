/*
 * On any click, calls CommonUtils.callCustomerService with the context given at construction.
 */
package net.teldemex.tg.function.feedback;

import android.content.Context;
import android.view.View;

import net.teldemex.tg.common.util.CommonUtils;

/**
 * 拨打客服电话 Listener
 * 
 */
public class CustomerServiceClickListener implements View.OnClickListener {

	private Context context;
	
	public CustomerServiceClickListener(Context context){
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		CommonUtils.callCustomerService(context);
	}

}
