/*
 * Lets the user pick one shipping option for an order and hands it back to the caller. onCreate
 * reads the previously chosen Express from the intent, then initView shows the loading view, binds
 * an empty list and starts ExpressLoadTask with the order id. The task fetches the list off the
 * main thread and, on success, preselects the previous choice if the list contains it, otherwise
 * the first entry. Tapping a row moves the single selected flag, and the use button returns the
 * selection with result code 3, showing a wait message while nothing is selected yet.
 */
package net.teldemex.tg.function.adress;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import net.teldemex.tg.service.response.CartSummaryResponse;
import net.teldemex.tg.service.model.Express;
import net.teldemex.tg.service.model.ExpressList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * express chooce activity
 **/
public class ExpresesActivirty extends BaseActivity {
	private ListView listView;
	/**
	 * The caller's earlier choice; it is matched against the loaded list with List.contains, so
	 * the match depends on Express equality rather than identity.
	 */
	private Express initialExpress ;
	private ExpressList expressResult;
	/**
	 * Stays null until a load succeeds with at least one entry or the user taps a row; the use
	 * button checks it.
	 */
	private Express selectedExpress;
	private LinearLayout loadingView;
	private TextView emptyView;
	private Button submitButton;
	private ExpressAdapter adapter;
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.layout_express_operat);
		super.showTitleRes(R.string.select_express);
		initialExpress = (Express) this.getIntent().getSerializableExtra(
				"net.teldemex.tg.intent.extra.EXTRA_EXPRESS");
		initView();
	}
	private void initView(){
		loadingView = 
			 (LinearLayout)this.findViewById(R.id.data_load);
		loadingView.setVisibility(View.VISIBLE);
		emptyView = (TextView)this.findViewById(R.id.empty);
		listView = (ListView)this.findViewById(R.id.list);
		submitButton = (Button)this.findViewById(R.id.use_express);
		submitButton.setOnClickListener(new UseExpressClickListener());
		expressResult = new ExpressList();
		// The adapter starts on the empty list of a fresh ExpressList; ExpressLoadTask later hands
		// it the loaded list through setExpresses.
		adapter = new ExpressAdapter(this, expressResult.expresses);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ExpressItemClickListener());
		orderId = this.getIntent().getStringExtra("net.teldemex.tg.intent.extra.ORDER");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("order", orderId));
		new ExpressLoadTask(this).execute(pairs);
	}
	@Override
	protected void handleAction(int menuId) {
		switch (menuId) {
		// The back action closes the screen without setting a result.
		case BACK_ID:
			this.finish();
			break;
		}
	}
	/**
	 * Stops at the first selected entry, relying on at most one being marked; the load and click
	 * paths here each mark exactly one.
	 */
	private  void clearSelection(){
		for (int i=0;i<adapter.getCount();i++){
			if (adapter.getExpress(i).selected){
				adapter.getExpress(i).selected = false;
				break;
			}
		}
	}
	class UseExpressClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (selectedExpress != null){
				// The incoming intent is reused as the result, so its extras, including the order
				// id, travel back together with the chosen express.
				Intent intent = getIntent();
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_EXPRESS", selectedExpress);
				ExpresesActivirty.this.setResult(3,intent);
				ExpresesActivirty.this.finish();
			}else{
				CommonUtils.showToast(ExpresesActivirty.this, "正在加载，请稍候！", Toast.LENGTH_SHORT);
			}
		}
		
	}
	class ExpressItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// Clearing before marking keeps exactly one row checked when the user moves from one
			// option to another.
			clearSelection();
			selectedExpress = adapter.getExpress(position);
			adapter.getExpress(position).selected = true;
			adapter.notifyDataSetChanged();
		}
		
	}
	
	class ExpressLoadTask extends AsyncTask<List<NameValuePair>, Integer, String>{
		private Context context;
		private CartSummaryResponse response;
		public ExpressLoadTask(Context context){
			this.context = context;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return this.fetchExpress(params);
		}
		
		protected String fetchExpress(List<NameValuePair>... params) {
			// An execute call with no arguments sends a null parameter list to the API.
			List<NameValuePair> param = params.length > 0 ? params[0] : null;
			// The response is kept in a field because handleResult, which runs later on the main
			// thread, reads its data and error code.
			response = ApiFacade.getInstance(context).getExpressList(param);
			return response.status; 
		}
		@Override
		protected void onPostExecute(String result) {
			this.handleResult(result);
		}
		protected void handleResult(String status) {
			if (status.equals("ok")) {
				if (response.expressData.expresses.size() < 1){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					// The field now points at the response's list while the adapter still holds
					// the original empty list, which is why setExpresses is called below.
					ExpresesActivirty.this.expressResult = response.expressData;
					// Example: if the caller's option sits at index 2 of the response, index 2 is
					// marked and selected; if it is absent or null, index 0 is.
					if (initialExpress != null && 
							expressResult.expresses.contains(initialExpress)){
						expressResult.expresses.get(expressResult.expresses.indexOf(initialExpress)).selected = true;
						selectedExpress = expressResult.expresses.get(expressResult.expresses.indexOf(initialExpress));
					}else{						
						expressResult.expresses.get(0).selected = true;
						selectedExpress = expressResult.expresses.get(0);
					}
					adapter.setExpresses(expressResult.expresses);
					adapter.notifyDataSetChanged();
				}
			} else if (status.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(context, errorMessages
						.getMessage(response.errorCode), Toast.LENGTH_SHORT);
			}
			// The loading view is hidden on every outcome, including errors and an empty list.
			loadingView.setVisibility(View.GONE);
		}
	}


}
