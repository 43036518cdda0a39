/*
 * Shows a grid of recommended deals loaded for a given pid. setColumnCount installs an adapter
 * holding an empty list. It must be called before results arrive, because the load task writes
 * into that adapter. loadRecommendDeals runs the request through ApiFacade in the background. Back
 * on the UI thread, a successful response replaces the deal list shared by the adapter and the
 * item click handler.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.deal.DealAdapter;
import net.teldemex.tg.service.response.ApiResponse;
import net.teldemex.tg.service.model.Deal;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommendView extends FrameLayout
{
	private Context context;
	private LayoutInflater inflater;
	private MyGridView gridView;
	private List<Deal> deals;
	private DealAdapter adapter; 
	
	public RecommendView(Context context)
	{
		super(context);
		this.context = context;
		initView();
	}
	
	public RecommendView(Context context, AttributeSet attr) 
	{
		super(context,attr);
		this.context = context;
		initView();
	}
	
	private void initView()
	{
		inflater = LayoutInflater.from(context);
		View recommendContainer = inflater.inflate(R.layout.fragment_deal_viewv4_recommend,null);
		gridView = (MyGridView) recommendContainer.findViewById(R.id.recommend_layout);
		gridView.setFocusable(false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Reads the list set by the last successful load, which is the same list the
				// adapter shows, so positions match.
				CommonUtils.showDeal(context,deals.get(position),deals.get(position).id);
			}
		});
		this.addView(recommendContainer);
	}
	
	public void setColumnCount(int col)
	{
		// Each call replaces the adapter with an empty one, dropping any deals already shown.
		adapter = new DealAdapter(context,new ArrayList<Deal>(),col);
		gridView.setAdapter(adapter);
	}
	
	
	public void loadRecommendDeals(Context context,String pid)
	{
		RecommendView.RecommendLoadTask task = new RecommendView.RecommendLoadTask(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pid", pid));
		task.execute(params);
	}
	
	/**
	 * The String result is the response's error message; the progress type is never published.
	 */
	class RecommendLoadTask extends AsyncTask<List<NameValuePair>,Long,String>
	{
		private ApiResponse response;
		private Context context;
		
		public RecommendLoadTask(Context context)
		{
			this.context = context;
		}
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) 
		{
			return requestDeals(params);
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			handleResponse(result);
		}
		
		protected String requestDeals(List<NameValuePair>... params)
		{
	        List<NameValuePair> fianlParams = null;
	        // With no parameter list passed, the API is called with null.
	        if(params.length>0)
	        	fianlParams = params[0];
	        // Kept in a field so onPostExecute can reach the data, since doInBackground returns
	        // only the message.
	        response = ApiFacade.getInstance(context).requestRecommendDeals(fianlParams);
			return response.errorMessage;
		}
		
		protected void handleResponse(String result)
		{
			// Only an empty error message counts as success; any other result leaves the current
			// deals in place.
			if(result.equals(""))
			{
				RecommendView.this.deals = response.data.deals;
				RecommendView.this.adapter.setDeals(RecommendView.this.deals);
				RecommendView.this.adapter.notifyDataSetChanged();
			}
		}
	}
}
