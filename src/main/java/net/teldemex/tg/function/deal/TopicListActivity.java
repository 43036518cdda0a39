/*
 * Sets the title from the intent extra, then loads one topic's deals in the background and shows
 * them in a DealListAdapter once the response status is "ok". Tapping a row opens that deal. The
 * adapter field stays null until a load succeeds, and a failed load leaves the list empty and
 * shows a toast.
 */
package net.teldemex.tg.function.deal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.adapter.DealListAdapter;
import net.teldemex.tg.service.response.ApiResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The deals of one topic of the home page (/special/one), given by the DID extra.
 */
public class TopicListActivity extends BaseActivity {

	private ListView listView;
	private DealListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.topic_list);
		showTitle(getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE"));
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getDeal can give null for a position, and tapping such a row does nothing.
				if (adapter.getDeal(position) != null) {
					CommonUtils.openDeal(TopicListActivity.this, adapter.getDeal(position), adapter.getDeal(position).id);
				}
			}
		});
		// The DID extra becomes the id request parameter in doInBackground.
		new TopicLoadTask().execute(getIntent().getStringExtra("net.teldemex.tg.intent.extra.DID"));
	}

	/**
	 * An inner class, so it can set the activity's adapter and listView. The response is kept in a
	 * field because doInBackground returns only the status string, while onPostExecute also needs
	 * the data and the error code.
	 */
	class TopicLoadTask extends AsyncTask<String, Void, String> {
		private ApiResponse response;

		@Override
		protected String doInBackground(String... ids) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", ids[0]));
			ApiUrls urls = ApiUrls.getInstance(TopicListActivity.this);
			// The network request runs here, off the UI thread; the status it returns decides
			// which branch onPostExecute takes.
			response = ApiClient.getInstance(TopicListActivity.this)
					.request(urls.getUrl(urls.getSpecialOnePath()), params, ApiResponse.class);
			return response.status;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any status other than "ok" shows a short toast with the message ErrorMessages maps
			// from the response's error code.
			if (result.equals("ok")) {
				adapter = new DealListAdapter(TopicListActivity.this, response.data);
				listView.setAdapter(adapter);
			} else {
				CommonUtils.showToast(TopicListActivity.this,
						new ErrorMessages().getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}
		}
	}
}
