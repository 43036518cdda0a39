/*
 * Builds the invite-friends screen as one list: its header rows hold a QR code of the share link,
 * a grid of ShareSDK share targets and the reward-rule text, and invited friends follow them one
 * page at a time. onCreate runs initPlatforms before initViews, because initPlatforms creates the
 * grid adapter. prepareSharePicture then writes the app icon to a cached JPEG, whose path the
 * share dialog attaches. Two AsyncTasks feed the screen: one puts the reward rates into the rule
 * header, and the other fetches invite pages and merges them into inviteList. canLoadMore lets
 * only one page request run at a time, scrolling to the bottom asks for the next page, and tapping
 * a grid cell opens the one-key share dialog aimed at that platform.
 */
package net.teldemex.tg.function.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.useche.www.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.service.model.InviteFriendPage;
import net.teldemex.tg.service.response.InviteInfoResponse;
import net.teldemex.tg.service.response.InviteListResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareInvitationActivity  extends BaseActivity{
	
	/**
	 * Share targets in the order ShareSDK returns them; PlatformItemClickListener indexes this
	 * list by grid position, so its order must match the grid's.
	 */
	private List<SharePlatform> platforms;
	private GridView gridView;
	private ListView listView;
	private ShareInvitationAdapter platformAdapter;
	private TextView memberRuleView, merchantRuleView;
	private InviteInfoResponse inviteInfo;
	private InviteFriendAdapter inviteAdapter;
	/**
	 * All invite rows loaded so far. Each successful fetch replaces it with the newest page
	 * object, after copying the earlier items in front, so the page fields come from the last
	 * response while the items hold every loaded row.
	 */
	private InviteFriendPage inviteList;
	private ImageView qrCodeView;
	/**
	 * Cleared in InviteListTask.onPreExecute and set again at the end of handleResult, on success
	 * or failure, so scroll events during a fetch don't start a second request.
	 */
	private boolean canLoadMore = true;
	private TextView inviteToRuleView;
	
	/**
	 * Path of the cached share image handed to the share dialog; if writing the file throws, it is
	 * set to null and the dialog gets a null image path.
	 */
	public static String imagePath;
	/**
	 * Pixel size of the QR bitmap, taken from 140 dp in initViews; createQrCode reads these, so it
	 * must not run before they are set.
	 */
	private int qrWidth, qrHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.invite_friends);
		String title = getString(R.string.settings_share_invita);
		title = String.format(title, getString(R.string.app_name));
		super.showTitle(title);
		// Must run first: it creates platformAdapter, which initViews attaches to the grid and
		// counts to size it.
		initPlatforms();
		initViews();
		prepareSharePicture();
	}
    
	private void initViews(){
		qrWidth = cn.sharesdk.framework.utils.R.dipToPx(this, 140);
		qrHeight = cn.sharesdk.framework.utils.R.dipToPx(this, 140);
		
    	LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout shareHeader = (LinearLayout) inflater.inflate(R.layout.invite_friends_share, null);
		shareHeader.setLayoutParams(new AbsListView.LayoutParams(cn.sharesdk.framework.utils.R.getScreenWidth(this), AbsListView.LayoutParams.MATCH_PARENT));
		
		qrCodeView = (ImageView) shareHeader.findViewById(R.id.qrcode);
		TextView shareTipTextView = (TextView) shareHeader.findViewById(R.id.title);
		shareTipTextView.setText(String.format(getString(R.string.share_tip), getString(R.string.app_name)));
		inviteToRuleView = (TextView) shareHeader.findViewById(R.id.invite_to_rule);
		inviteToRuleView.setOnClickListener(new InviteRuleClickListener());
		
		gridView = (GridView) shareHeader.findViewById(R.id.app);
		gridView.setAdapter(platformAdapter);
		gridView.setOnItemClickListener(new PlatformItemClickListener());
		//设置网格的高度，默认是4列，app长度为0的话也要显示一行的高度
		ViewGroup.LayoutParams gridParams = gridView.getLayoutParams();
		// Rows are the platform count divided by 4, rounded up: 7 platforms give 7/4 = 1, plus 1
		// for the remainder, so 2 rows; 8 give exactly 2.
		gridParams.height = platformAdapter.getCount() % 4 == 0 ? platformAdapter.getCount() / 4 : platformAdapter.getCount() / 4 + 1;
		// Each row is 100 dp high, so 2 rows become 200 dp converted to pixels.
		gridParams.height = gridParams.height * cn.sharesdk.framework.utils.R.dipToPx(this, 100);
		if(gridParams.height == 0)
			gridParams.height += cn.sharesdk.framework.utils.R.dipToPx(this, 100);
		gridView.setLayoutParams(gridParams);
		
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new HeaderItemClickListener());
		listView.setOnScrollListener(new ListScrollListener());
    	// Headers are added as non-selectable (false) in this order: share header at position 0,
    	// rule header at 1, then the invite-list header if there is a service.
    	// HeaderItemClickListener subtracts 3 for these rows, and InviteRuleClickListener scrolls
    	// to position 1.
    	listView.addHeaderView(shareHeader, null, false);
    	LinearLayout inviteRuleHeader = (LinearLayout) inflater.inflate(R.layout.invite_rule, null);
    	inviteRuleHeader.setLayoutParams(new AbsListView.LayoutParams(cn.sharesdk.framework.utils.R.getScreenWidth(this), AbsListView.LayoutParams.MATCH_PARENT));
    	memberRuleView = (TextView) inviteRuleHeader.findViewById(R.id.invite_rule_tv1);
    	merchantRuleView = (TextView) inviteRuleHeader.findViewById(R.id.invite_rule_tv2);
    	// The rule text views were found in the inflated layout above, so the task can set them
    	// whether or not the header is attached yet.
    	new InviteInfoTask(this).execute();
    	listView.addHeaderView(inviteRuleHeader, null, false);
	    

		// The adapter starts from this empty page, and the scroll listener reads its count and
		// page fields before any fetch has returned.
		inviteList = new InviteFriendPage();
		// With a service, the QR code holds the share link with the service's instance value as
		// the u parameter. The invite-list header and the first page request exist only in this
		// branch. Without a service, the QR code holds the bare link and no list is fetched.
		if(ServiceHolder.hasService(this)) {
			qrCodeView.setImageBitmap(createQrCode("http://www.share.example/?u=" + ServiceHolder.getService(this).instance));
	    	View inviteListHeader = inflater.inflate(R.layout.invite_friend_head, null);
	    	inviteListHeader.setLayoutParams(new AbsListView.LayoutParams(cn.sharesdk.framework.utils.R.getScreenWidth(this), AbsListView.LayoutParams.MATCH_PARENT));
	    	listView.addHeaderView(inviteListHeader, null, false);
			// 获取邀请好友列表
			loadInviteList(null);
		} else {
			qrCodeView.setImageBitmap(createQrCode("http://www.share.example/"));
		}
		
		// The task started above delivers its result in onPostExecute on this same UI thread, so
		// that can only run after initViews returns and inviteAdapter is set.
		inviteAdapter = new InviteFriendAdapter(this, inviteList);
		listView.setAdapter(inviteAdapter);
	}

	private void initPlatforms(){
		// Each ShareSDK platform becomes a SharePlatform holding its id, an icon from
		// getPlatformIcon (null for ids it doesn't map), a label from CommonUtils and its SDK
		// name, which later targets the share dialog.
		Platform[] platformList = ShareSDK.getPlatformList(this);
		platforms = new ArrayList<SharePlatform>();
		for(Platform plat : platformList){
			platforms.add(new SharePlatform(plat.getId(), getPlatformIcon(plat.getId()),CommonUtils.getPlatformLabel(plat.getId()), plat.getName()));
		}
		platformAdapter = new ShareInvitationAdapter(this);
	}
	
	/**
	 * Writes the app icon as a JPEG at quality 100 into the ShareSDK cache directory only when the
	 * file doesn't exist yet, so later visits reuse it. Any throwable is logged and leaves
	 * imagePath null.
	 */
	private void prepareSharePicture() {
		try {
			imagePath = cn.sharesdk.framework.utils.R.getCachePath(this, null) + "pic_glance_back.jpg";
			File file = new File(imagePath);
			if(!file.exists()){
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(this.getResources(), R.drawable.android_icon);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch(Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}
	}

	@Override
	protected void handleAction(int actionId) {
		if (actionId == BACK_ID) {
			finish();
		}
	}
	
	public List<SharePlatform> getPlatforms() {
		return platforms;
	}

	/**
	 * Ids that don't match one of the seven cases leave the drawable null.
	 */
	private Drawable getPlatformIcon(int id){
		Drawable drawable = null;
		switch (id) {
		case 30:
			drawable = this.getResources().getDrawable(R.drawable.ic_social_share_120_qq);
			break;
		case 40:
			drawable = this.getResources().getDrawable(R.drawable.ic_social_share_120_qq_zone);
			break;
		case 50:
			drawable = this.getResources().getDrawable(R.drawable.ic_social_share_120_weibo);
			break;
		case 70:
			drawable = this.getResources().getDrawable(R.drawable.ic_social_share_120_weixin_friends);
			break;
		case 80:
			drawable = this.getResources().getDrawable(R.drawable.ic_social_share_120_weixin);
			break;
		case 20:
			drawable = this.getResources().getDrawable(R.drawable.ic_social_share_120_sms);
			break;
		case 10:
			drawable = this.getResources().getDrawable(R.drawable.ic_social_share_120_email);
		}
		return drawable;
	}

	/**
	 * 
	* 执行分享 
	* @param silent 是否静默分享
	* @param platformToShare 指定直接分享的平台名称；为null时不指定平台
	 */
	private void showShareDialog(boolean silent, String platformToShare){
	    // The text, URL and title URL all use the same service-dependent link as the QR code,
	    // while the site URL is always the bare link. Latitude and longitude are added only when
	    // the application object has them, and each is turned into a float through its string
	    // form.
	    OnekeyShare oks = new OnekeyShare();
	    oks.setNotification(R.drawable.android_icon, getString(R.string.app_name));
	    oks.setAddress("");
	    oks.setTitle("我正在用" + getString(R.string.app_name) + "手机客户端");
	    oks.setText(ServiceHolder.hasService(this) ? "下载APP客户端随时随地了解更多信息" + ",http://www.share.example/?u=" + 
	    	ServiceHolder.getService(this).instance : "下载APP客户端随时随地了解更多信息,http://www.share.example/");
	    oks.setUrl(ServiceHolder.hasService(this) ? "http://www.share.example/?u=" + ServiceHolder.getService(this).instance : "http://www.share.example/");
	    oks.setTitleUrl(ServiceHolder.hasService(this) ? "http://www.share.example/?u=" + ServiceHolder.getService(this).instance : "http://www.share.example/");
	    oks.setSiteUrl("http://www.share.example/");
	    oks.setImagePath(imagePath);
	    oks.setSite(getString(R.string.app_name));
	    oks.setTheme(OnekeyShareTheme.SKYBLUE);
	    oks.setDialogMode();
	    //纬度
	    if(((TeldeMexApplication)getApplicationContext()).getLatitude() != null)
	    	oks.setLatitude(Float.parseFloat(String.valueOf(((TeldeMexApplication)getApplicationContext()).getLatitude())));
	    //经度
	    if(((TeldeMexApplication)getApplicationContext()).getLongitude() != null)
	    	oks.setLongitude(Float.parseFloat(String.valueOf(((TeldeMexApplication)getApplicationContext()).getLongitude())));
	    oks.setSilent(silent);
	    //指定分享平台
	    if(platformToShare != null) {
	    	oks.setPlatform(platformToShare);
	    }
	    oks.show(this);
	}
	
	// 生成二维码图片
	private Bitmap createQrCode(String text) {
		Bitmap image = null;
		try {
			// UTF-8 lets non-ASCII text encode. Margin 0 drops the quiet zone, so the code fills
			// the whole bitmap. Level H is the highest error correction the QR standard offers.
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 0);
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix bitMatrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
			// Row-major pixel array: pixel (x, y) is at index y*qrWidth+x, so with a width of 420,
			// pixel (5, 2) is at 845. Dark modules become black and light ones white. If encode
			// throws WriterException, the method returns null.
			int[] pixels = new int[qrWidth * qrHeight];
            for (int y = 0; y < qrHeight; y++)
            {
                for (int x = 0; x < qrWidth; x++)
                {
                	if (bitMatrix.get(x, y)) {
                        pixels[y * qrWidth + x] = Color.BLACK;
                    }
                    else {
                    	pixels[y * qrWidth + x] = Color.WHITE;
                    }
                }
            }
            image = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);

            image.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return image;
	}
	
	class HeaderItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// List positions count the three header rows, so pos 3 is items.get(0). A click at pos
			// 3 + size, one past the last item, is ignored.
			if((pos-3) == inviteList.items.size())
			{
				return;
			}
			CommonUtils.openInvitedFriend(ShareInvitationActivity.this, inviteList.items.get(pos-3));
		}
	}
	
	class InviteRuleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Position 0 is the share header and position 1 is the rule header, so this scrolls
			// the reward rules into view.
			listView.setSelection(1);
		}
	}
	
	/**
	 * doInBackground stores the whole response in the activity's inviteInfo field and returns only
	 * its status; onPostExecute reads inviteInfo back on the UI thread. The execute arguments are
	 * ignored, and the request goes out with null parameters.
	 */
	class InviteInfoTask extends AsyncTask<List<NameValuePair>, Void, String>{
		
		private Context context;
		public InviteInfoTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return fetchInviteInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showInviteInfo(result);
		}
		
		protected String fetchInviteInfo(List<NameValuePair>... param) {
			List<NameValuePair> nvparams = null;
			inviteInfo = ApiFacade.getInstance(context).getInviteInfo(nvparams);
			return inviteInfo.status;
		}
		
		protected void showInviteInfo(String result){
			// "ok" fills the member and merchant rates into the rule text. "server.netover" shows
			// the network-error string. Any other status maps inviteInfo.errorCode to a message
			// through ErrorMessages.
			if (result.equals("ok")) {
				memberRuleView.setText("若邀请的好友注册成为普通会员，则可以从他的消费金额提取"+ inviteInfo.data.memberRate + "%为您的返利提成；");
				merchantRuleView.setText("若邀请的好友注册成为商家，则可以从他的销售金额提取"+ inviteInfo.data.merchantRate + "%为您的返利提成；");
			} else if (result.equals("server.netover")) {
				CommonUtils.showToastRes(context,
						R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages em = new ErrorMessages();
				CommonUtils.showToast(context,
						em.getMessage(inviteInfo.errorCode), Toast.LENGTH_SHORT);
			}
		}
	}
	
	class InviteListTask extends AsyncTask<List<NameValuePair>, Void, String>{
		
		private Context context;
		/**
		 * Written on the worker thread in fetchInvites and read in handleResult on the UI thread.
		 */
		private InviteListResponse response;
		public InviteListTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			canLoadMore = false;
		}
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return fetchInvites(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		protected String fetchInvites(List<NameValuePair>... param) {
			List<NameValuePair> nvparams = null;
			// Only the first parameter list is used; with none, the request is sent with null
			// parameters.
			if (param.length > 0) {
				nvparams = param[0];
			}
        	response = ApiFacade.getInstance(context).getInviteList(nvparams);
        	return response.status;
		}
		
		protected void handleResult(String result){
	        if (result.equals("ok")) {
	    		// When rows are already loaded, the old items are put in front of the new page's
	    		// items, and the new page object replaces inviteList. For example, 3 loaded plus 3
	    		// fetched gives 6 items, with page numbers from the new response. An empty or null
	    		// list takes the response unchanged.
	    		if (inviteList != null && inviteList.items.size() >= 1) {
	    			InviteFriendPage friendPage = response.data;
	    			friendPage.items.addAll(0, inviteList.items);
	    			inviteList = friendPage;
	    		} else {
	    			inviteList = response.data;
	    		}
	        	inviteAdapter.setData(inviteList);
	        	inviteAdapter.notifyDataSetChanged();
	        } else {
	            if (result.equals("server.netover")){
	            	CommonUtils.showToastRes(context,
	                        R.string.error_netover, Toast.LENGTH_SHORT);
	            	} else {
	                ErrorMessages em = new ErrorMessages();
	                CommonUtils.showToast(context,
	                		em.getMessage(response.errorCode), Toast.LENGTH_SHORT);
	            }
	        }
			// Reset after both outcomes, so a failed page can be asked for again by scrolling.
			canLoadMore = true;
		}
	}
	
	class PlatformItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			showShareDialog(false, platforms.get(pos).getPlatformName());
		}
	}
	
	class ListScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int first, int num, int total) {
			// Fires only when the last row is visible: with total 8, first 4 and num 4, 8-(4+4) =
			// 0, so the next page loads. Repeated scroll events during that request are dropped by
			// the canLoadMore check in loadInviteList.
			if (inviteList != null) {
				// A count of 0 stops automatic paging, and so does the last page. total includes
				// the header rows.
				if (inviteList.count != 0 && total > inviteList.count
						&& inviteList.currentPage < inviteList.totalPages) {
					// 自动加载
					if ((total - (first + num)) == 0) {
						loadNextPage();
					}
				}
			}
		}
	}
	
	/**
	 * Asks for the page after the current one: currentPage 2 sends page=3 along with perpage=3.
	 */
	public void loadNextPage() {
		List<NameValuePair> nvparam = new ArrayList<NameValuePair>();
		nvparam.add(new BasicNameValuePair("page", ""
				+ (inviteList.currentPage + 1)));
		loadInviteList(nvparam);
	}
	
	/**
	 * Does nothing while another page request is running. perpage=3 always goes first, followed by
	 * any caller parameters.
	 */
	public void loadInviteList(List<NameValuePair> nvp) {
		if (canLoadMore) {
			List<NameValuePair> nvparam = new ArrayList<NameValuePair>();
			nvparam.add(new BasicNameValuePair("perpage", "3"));
			if (nvp != null) {
				nvparam.addAll(nvp);
			}
			new InviteListTask(this).execute(nvparam);
		}
	}
}
