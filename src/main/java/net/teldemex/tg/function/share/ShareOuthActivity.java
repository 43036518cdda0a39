/*
 * Lists the ShareSDK platforms that can return user info, except custom platforms and the one
 * named in the string check, as rows split by 1 dp lines. Each row shows the platform's name, an
 * icon, and either the bound account's nickname or an unbound text. Tapping a row toggles its
 * binding: a bound account is removed, and an unbound one is requested through showUser. This
 * activity listens for those requests, and its three callbacks post a Message with arg1 1, 2 or 3
 * through UIHandler to handleMessage, which toasts failures and cancels and refreshes the names.
 */
package net.teldemex.tg.function.share;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.ShareCore;
import cn.useche.www.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.util.CommonUtils;

public class ShareOuthActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {

	private LinearLayout platformContainer;
	/**
	 * Pairs each shown platform with its row view, so refreshAccountNames can find every row's
	 * username view again.
	 */
	private ArrayList<PlatformHolder> platformViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.share_settings_layout);
		super.showTitleRes(R.string.share_settings);
		initPlatformList();
		refreshAccountNames();
	}
	
	private void initPlatformList(){
		platformContainer = (LinearLayout)findViewById(R.id.llshare);
		// 获取平台列表
		Platform[] platformList = ShareSDK.getPlatformList(this);
		platformViews = new ArrayList<ShareOuthActivity.PlatformHolder>();
		if (platformList != null) {
			// Counts only rows actually added, so skipped platforms don't change which row comes
			// first and gets no divider.
			int index = 1;
			for (Platform platform : platformList) {
				String name = platform.getName();
				// 跳过自定义平台、不能获取用户信息的平台和微信
				if(platform instanceof CustomPlatform ||
						!ShareCore.canGetUserInfo(platform.getContext(), name) || name.equals("Wechat")) {
					continue;
				}
				addPlatformItem(platform, index++);
			}
		}
	}
	
	private void addPlatformItem(Platform platform, int index){
		if(index != 1){
			// 除第一项外，在每项前添加分隔线
	    	View view = new View(this);
	    	view.setBackgroundResource(R.color.border_gray);
	    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
	    			cn.sharesdk.framework.utils.R.dipToPx(this, 1));
	    	view.setLayoutParams(params);
	    	platformContainer.addView(view);
		}
    	LayoutInflater inflater = LayoutInflater.from(this);
		View platformView = inflater.inflate(R.layout.share_settings_item, null);
		RelativeLayout.LayoutParams platParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cn.sharesdk.framework.utils.R.dipToPx(this, 45));
		platformView.setLayoutParams(platParam);
		
		TextView namelabel = (TextView) platformView.findViewById(R.id.text);
		TextView username = (TextView) platformView.findViewById(R.id.username);
		
		// The icon is used with no null check, so a platform that passes the filter must have an
		// id among getAuthorizedIcon's four cases.
		Drawable drawable = getAuthorizedIcon(platform.getId());
		// setCompoundDrawables draws with the drawable's current bounds, so they are set here to
		// its minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		platformView.setOnClickListener(new AccountClickListener(platform, username));
		
		namelabel.setCompoundDrawables(drawable, null, null, null);
		// The label is the string resource whose name equals the platform name, looked up through
		// ShareSDK's R.getStringRes.
		namelabel.setText(getString(cn.sharesdk.framework.utils.R.getStringRes(this, platform.getName())));
		
		platformContainer.addView(platformView);
		platformViews.add(new PlatformHolder(platform, platformView));
	}
	
	private void refreshAccountNames(){
		for(PlatformHolder plat : platformViews){
			showAccountName(plat.platform, (TextView)plat.view.findViewById(R.id.username));
		}
	}

	/**
	 * A valid platform shows the nickname cached in its db. A missing, empty or literal "null"
	 * nickname shows the "getting name" text and starts showUser with this activity as listener,
	 * and the callbacks then refresh the rows. An invalid platform shows the unbound text.
	 */
	private void showAccountName(Platform platform, TextView username){
    	// 显示已授权平台的昵称，没有昵称时重新获取用户信息
    	if (platform.isValid()) {
    		String userName = platform.getDb().get("nickname");
    		if (userName == null) {
    			username.setText(getString(R.string.share_deal_getting_name));
        		platform.setPlatformActionListener(this);
    			platform.showUser(null);
    		} else if (userName.length() <= 0 ||
    				"null".equals(userName)) {
    			username.setText(getString(R.string.share_deal_getting_name));
        		platform.setPlatformActionListener(this);
    			platform.showUser(null);
    		} else {
    			username.setText(userName);
    		}
    	} else {
			username.setText(getString(R.string.share_deal_settings_username_unbind));
		}
	}

	@Override
	protected void handleAction(int actionId) {
		if (actionId == BACK_ID) {
			finish();
		}
	}
	
	// 处理授权结果	android.os.Handler.Callback
	@Override
	public boolean handleMessage(Message msg) {
		// arg1 codes come from the callbacks below: 1 is complete, 2 is error and 3 is cancel.
		// Only 2 and 3 show a toast.
		switch (msg.arg1) {
		case 2: {
			// 失败
			CommonUtils.showToast(
					ShareOuthActivity.this,
					"授权失败", Toast.LENGTH_LONG);
			break;
		}
		case 3: {
			// 取消
			CommonUtils.showToast(
					ShareOuthActivity.this,
					"用户取消授权操作", Toast.LENGTH_LONG);
			break;
		}
		default: {
		}
		}
		// Every row is refreshed after any result, so a fetched nickname replaces the "getting
		// name" text; not after a bound account's failed fetch, which would only ask again.
		if (msg.arg1 == 1 || !((Platform) msg.obj).isValid()) {
			refreshAccountNames();
		}
		return false;
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Each callback packs the outcome into a Message (arg1 result code, arg2 action, obj
		// platform) and hands it to handleMessage through UIHandler, so the views are updated
		// there and not in the callback.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	
	/**
	 * Unbinding removes the account and shows the unbound text at once. Binding shows "getting
	 * name" and calls showUser, whose outcome comes back through the callbacks.
	 */
	private void toggleAuthorization(Platform platform, TextView username){
    	if (platform.isValid()) {
    		platform.removeAccount();
    		username.setText(getString(R.string.share_deal_settings_username_unbind));
    	} else {
    		username.setText(getString(R.string.share_deal_getting_name));
    		platform.setPlatformActionListener(this);
    		platform.showUser(null);
    	}
	}
	
	private Drawable getAuthorizedIcon(int platformId){
		Drawable drawable = null;
		switch (platformId) {
		case 30:
			drawable = getResources().getDrawable(R.drawable.ic_oauth_qq_authorized);
			break;
		case 40:
			drawable = getResources().getDrawable(R.drawable.ic_oauth_qzone_authorized);
			break;
		case 50:
			drawable = getResources().getDrawable(R.drawable.ic_oauth_sina_weibo_authorized);
			break;
		case 80:
			drawable = getResources().getDrawable(R.drawable.ic_oauth_wechat_authorized);
			break;
		}
		return drawable;
	}
	
	class PlatformHolder{
		public Platform platform;
		public View view;
		
		public PlatformHolder(Platform platform , View view){
			this.platform = platform;
			this.view = view;
		}
	}
	
	/**
	 * Each row gets its own listener that holds that row's platform and username view.
	 */
	class AccountClickListener implements View.OnClickListener{
		private Platform platform;
		private TextView nameView;
		
		public AccountClickListener(Platform platform, TextView nameView){
			this.platform = platform;
			this.nameView = nameView;
		}
		
		@Override
		public void onClick(View v) {
			toggleAuthorization(this.platform, this.nameView);
		}
	} 
}
