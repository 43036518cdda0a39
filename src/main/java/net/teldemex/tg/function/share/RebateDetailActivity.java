/*
 * Shows a paged list of rebate entries for one user, under a header with that user's masked phone
 * number and role. The user id, phone and role come from intent extras, and the id goes into every
 * request as "who". loadData starts a RebateLoadTask; the scroll listener calls loadNextPage when
 * the last row comes into view. The canLoad flag allows only one request at a time, and each
 * successful page is appended to the adapter's data.
 */
package net.teldemex.tg.function.share;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.OrderDetail;
import net.teldemex.tg.service.model.RebatePage;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RebateDetailActivity extends BaseActivity {

	private ListView listView;
	private RebatePage pageData;
	private RebateAdapter adapter;
	private TextView phoneView;
	private TextView roleView;
	private String uid;
	private String phone;
	private String role;
	/**
	 * Holds only the "who" user parameter and is copied into each request, so page numbers are
	 * never added to it.
	 */
	private List<NameValuePair> baseParams ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.initLayout(R.layout.rebate_detail_activity);
		super.showTitleRes(R.string.rebate_datail);
		uid = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_UID");
		phone = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_PHONE");
		role = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_ROLE");
		initViews();
	}
	
	

	private void initViews(){
		listView = (ListView) findViewById(R.id.list);
		LinearLayout headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.rebate_detail_head, null);
		headView.setLayoutParams(new AbsListView.LayoutParams(cn.sharesdk.framework.utils.R.getScreenWidth(this), AbsListView.LayoutParams.MATCH_PARENT));
		listView.addHeaderView(headView);
		listView.setOnScrollListener(new ScrollLoader());
		
		phoneView = (TextView) headView.findViewById(R.id.invite_friend_phone);
		// Only numbers longer than 10 characters are masked. An 11-character number shows its
		// first seven characters followed by four asterisks, and anything shorter or null shows an
		// error text.
		if(phone!=null&&phone.length()>10){
			phoneView.setText(phone.substring(0, 7)+"****");
		}else{
			phoneView.setText("号码有误");
		}
		roleView = (TextView) headView.findViewById(R.id.invite_friend_role);
		roleView.setText(role);
		
		pageData = new RebatePage();
		adapter = new RebateAdapter(this, pageData);
		listView.setAdapter(adapter);
		
		baseParams = new ArrayList<NameValuePair>();
		// No page parameter is sent here, so the first request gets the server's default page.
		baseParams.add(new BasicNameValuePair("who", uid));
		
		loadData(baseParams);
	}
	
	@Override
	protected void handleAction(int actionId) 
	{
		switch (actionId)
		{
			case BACK_ID:
				finish();
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Builds a fresh list so the page number never builds up in baseParams. The next page is
	 * currentPage + 1 of the last merged response.
	 */
	public void loadNextPage()
	{
		List<NameValuePair> params  = new ArrayList<NameValuePair>();
		
		params.addAll(baseParams);
		params.add(new BasicNameValuePair("page", (pageData.currentPage+1)+""));
		loadData(params);
	}
	
	/**
	 * 是否可以加载
	 */
	private boolean canLoad = true;
	
	class ScrollLoader implements AbsListView.OnScrollListener
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			// totalItemCount includes the header row. Paging starts only once the list holds more
			// rows than one server page, and stops at the last page.
			if(pageData !=null&& pageData.pageSize!=0 &&  totalItemCount > pageData.pageSize
					&& pageData.currentPage < pageData.totalPages)
			{
				// Loads only when the last row is fully reached. Example: with pageSize 3, the
				// first page plus the header makes 4 rows, which is more than 3; if currentPage 1
				// is below totalPages 2, reaching row 4 requests page 2.
				if(totalItemCount - (firstVisibleItem + visibleItemCount) == 0)
				{
					loadNextPage();
				}
			}
		}
	}

	
	public void loadData(List<NameValuePair> params)
	{
		// onScroll fires many times while the list sits at the bottom, and this flag turns away
		// requests until the running task has finished.
		if(canLoad){
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			// Page size is fixed at 3 per request, and the scroll check compares against the
			// pageSize the server returns.
			dataParams.add(new BasicNameValuePair("perpage", "3"));
			if(params != null)
			{
				dataParams.addAll(params);
			}
			new RebateLoadTask(this).execute(dataParams);
		}
	}
	
	class RebateLoadTask extends AsyncTask<List<NameValuePair>, String, String>
	{
		private OrderDetail response;
		private Context context;
		
		public RebateLoadTask(Context context)
		{
			this.context = context;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Cleared on the UI thread before the background work starts, so a second scroll event
			// cannot start a second task.
			canLoad = false;
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return requestInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		protected String requestInBackground(List<NameValuePair>... params)
		{
			List<NameValuePair> dataParams = null;
			
			if(params.length > 0)
				dataParams = params[0];
			
			// Runs off the UI thread. handleResult later reads this stored response, so result and
			// response always come from the same request.
			response = ApiFacade.getInstance(context).getRebateDetail(dataParams);
			
			return response.status;
		}

		protected void handleResult(String result)
		{
			if(result.equals("ok"))
			{
				// The first non-empty page replaces the data. Later pages get the old items
				// inserted before their own, and the new page object, with its own currentPage and
				// totalPages, becomes pageData for the next scroll check.
				if(pageData == null || pageData.items.size()<1 ){
					pageData = response.data;
				}else {
					RebatePage newPage = response.data;
					newPage.items.addAll(0, pageData.items);
					pageData = newPage;
				}
				adapter.setData(pageData);
				adapter.notifyDataSetChanged();
			}
			else if (result.equals("server.netover"))
			{
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			}
			else
			{
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(context, errorMessages.getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}
			// Reset after every outcome, including errors, so a failed page can be requested again
			// on the next scroll to the bottom.
			canLoad = true;
		}
	}
}
