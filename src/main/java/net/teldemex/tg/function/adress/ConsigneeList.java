/*
 * Shows the user's saved consignee addresses, loaded through ApiFacade, in one of two modes. In
 * mode 0 the user picks an address for an order, with a Use button and selection marks; in mode 1
 * the user manages addresses, and tapping an item opens the editor. A long press opens a menu
 * whose items depend on the mode and on the caller's address. Editing and adding open the address
 * editor with type 3 or 2, and onActivityResult merges the returned consignee according to that
 * code. Deletion asks for confirmation, calls the server, and changes the local list only when the
 * call succeeds.
 */
package net.teldemex.tg.function.adress;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import net.teldemex.tg.function.order.SubmitOrderActivity;
import net.teldemex.tg.service.response.ConsigneeListResult;
import net.teldemex.tg.service.response.PointResponse;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.ConsigneeData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConsigneeList extends BaseActivity {

	private LinearLayout loadingLayout;
	private ListView listView;
	private TextView emptyView;

	private Button useButton;
	private Button addButton;
	/**
	 * Starts as an empty instance in setupList and is replaced by the server data once the load
	 * returns a non-empty list.
	 */
	private ConsigneeData consigneeData;
	private AddressAdapter adapter;
	/**
	 * The address that Use returns. It is kept in step with the single item whose selected flag is
	 * true.
	 */
	private Consignee selectedConsignee;

	/**
	 * The address the caller already chose. It is preselected after loading and is left out of
	 * delete in the mode-0 menu.
	 */
	private Consignee initialConsignee;
	private AlertDialog deleteDialog;
	private AlertDialog operationDialog;
	/**
	 * Set on each long press before the menu is shown. OperationMenuListener maps the tapped index
	 * back to one of these labels.
	 */
	private String[] menuItems;

	private int mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.layout_address_operation);
		super.showTitleRes(R.string.select_address);
		mode = getIntent().getIntExtra("net.teldemex.tg.intent.extra.TYPE", 0);
		initialConsignee = (Consignee) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
		initViews();
		setupList();
	}

	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.data_load);
		loadingLayout.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.message)).setText("努力加载中...");
		emptyView = (TextView) findViewById(R.id.empty);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
		useButton = (Button) findViewById(R.id.use_address);
		useButton.setOnClickListener(new UseAddressListener());
		addButton = (Button) findViewById(R.id.add_address);
		addButton.setOnClickListener(new AddAddressListener());
	}

	private void setupList() {
		// Mode 0 shows both buttons and mode 1 only the add button. Any other mode leaves both
		// buttons as the layout defines them.
		switch (mode) {
		case 0:
			useButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
			break;
		case 1:
			addButton.setVisibility(View.VISIBLE);
			break;
		}

		consigneeData = new ConsigneeData();
		adapter = new AddressAdapter(this, consigneeData, mode);
		listView.setAdapter(adapter);

		// Runs with no arguments, so getConsignees receives null pairs.
		new LoadConsigneesTask(this).execute();
	}

	class AddAddressListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A null consignee with type 2 opens an empty form for a new address.
			CommonUtils.openAddressEditor(ConsigneeList.this, null, 2);
		}
	}

	class UseAddressListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Does nothing when no address is selected, for example after the list loaded empty or
			// the selected address was deleted.
			if (selectedConsignee != null) {
				Intent intent = new Intent(ConsigneeList.this, SubmitOrderActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE", selectedConsignee);
				setResult(2, intent);
				ConsigneeList.this.finish();
			}
		}
	}

	class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (mode) {
			case 0:
				// clearSelection unsets only the first flagged item, which is enough because this
				// code flags at most one item at a time.
				clearSelection();
				selectedConsignee = adapter.getAddress(position);
				adapter.getAddress(position).selected = true;
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// In manage mode a tap edits the address: type 3 makes the editor return code 3,
				// which replaces the entry in onActivityResult.
				CommonUtils.openAddressEditor(ConsigneeList.this, consigneeData.consignees.get(position), 3);
				break;
			}

		}

	}

	class ItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			switch (mode) {
			case 0:
				// The caller's current address gets no delete option, so it cannot be removed from
				// this screen in pick mode.
				if (initialConsignee != null && consigneeData.consignees.get(position).id.equals(initialConsignee.id)) {
					menuItems = new String[] { "编辑", "复制并新建", "使用" };
				} else {
					menuItems = new String[] { "编辑", "删除", "复制并新建", "使用" };
				}
				break;
			case 1:
				menuItems = new String[] { "编辑", "删除", "复制并新建" };
				break;
			}

			showOperationMenu(consigneeData.consignees.get(position), menuItems);

			// Returning true consumes the long press, so ItemClickListener does not also fire.
			return true;
		}
	}

	@Override
	protected void handleAction(int itemId) {
		switch (itemId) {
		case BACK_ID:
			finish();
			break;
		}
	}

	private void showOperationMenu(final Consignee consignee, String[] items) {
		operationDialog = new AlertDialog.Builder(ConsigneeList.this).setTitle(R.string.choose_operation).setItems(items, new OperationMenuListener(consignee)).create();
		operationDialog.setCanceledOnTouchOutside(true);
		operationDialog.show();
	}

	class OperationMenuListener implements DialogInterface.OnClickListener {

		private Consignee consignee;

		public OperationMenuListener(Consignee consignee) {
			this.consignee = consignee;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Labels are matched instead of indexes because the same index means different actions
			// in different menus. For example, index 1 is delete in the four-item menu but
			// copy-and-new in the three-item menu.
			if (menuItems[which].equals("编辑")) {
				CommonUtils.openAddressEditor(ConsigneeList.this, consignee, 3);
			} else if (menuItems[which].equals("删除")) {
				confirmDelete(consignee);
			} else if (menuItems[which].equals("复制并新建")) {
				// Type 2 with an existing consignee prefills the editor, but no id is sent, so the
				// save creates a copy.
				CommonUtils.openAddressEditor(ConsigneeList.this, consignee, 2);
			} else if (menuItems[which].equals("使用")) {
				Intent intent = new Intent(ConsigneeList.this, SubmitOrderActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE", consignee);
				setResult(2, intent);
				ConsigneeList.this.finish();
			}
		}
	}

	private void confirmDelete(final Consignee consignee) {

		deleteDialog = new AlertDialog.Builder(this).setMessage(R.string.confirm_delete_address).setPositiveButton(R.string.delete, new DeleteConfirmListener(consignee)).setNeutralButton(R.string.dialog_btn_cancel, new CancelDialogListener()).show();
		operationDialog.show();
	}

	class CancelDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteDialog.cancel();
		}
	}

	class DeleteConfirmListener implements DialogInterface.OnClickListener {
		private Consignee consignee;

		public DeleteConfirmListener(Consignee consignee) {
			this.consignee = consignee;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DeleteConsigneeTask task = new DeleteConsigneeTask(ConsigneeList.this, consignee);
			List<NameValuePair> kvs = new ArrayList<NameValuePair>();
			// Only the id is sent. The consignee object itself is kept by the task so it can be
			// removed locally after success.
			kvs.add(new BasicNameValuePair("id", consignee.id));
			task.execute(kvs);
		}
	}

	class DeleteConsigneeTask extends AsyncTask<List<NameValuePair>, Void, String> {

		private Context context;
		private Consignee consignee;
		private PointResponse result;

		public DeleteConsigneeTask(Context context, Consignee consignee) {
			this.context = context;
			this.consignee = consignee;
		}

		@Override
		protected String doInBackground(List<NameValuePair>... kvs) {
			List<NameValuePair> nameValuePairs = null;

			if (kvs.length > 0) {
				nameValuePairs = kvs[0];
			}
			// Stored in a field so that handleResult can read the error code on failure.
			result = ApiFacade.getInstance(context).deleteConsignee(nameValuePairs);
			return result.status;
		}

		@Override
		protected void onPostExecute(String status) {
			handleResult(status);
		}

		protected void handleResult(String status) {
			if (status.equals("ok")) {
				// remove matches by Consignee equality, not identity. A deleted selection is
				// dropped, and an emptied list shows the empty view.
				consigneeData.consignees.remove(consignee);
				if (consignee.equals(selectedConsignee))
					selectedConsignee = null;
				if (consigneeData.consignees.isEmpty())
					emptyView.setVisibility(View.VISIBLE);
				// The same data object is handed back to the adapter, followed by a notify, so the
				// list redraws without the removed row.
				adapter.setData(consigneeData);
				adapter.notifyDataSetChanged();
			} else if (status.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(context, errorMessages.getMessage(result.errorCode), Toast.LENGTH_SHORT);
			}
		}
	}

	class LoadConsigneesTask extends AsyncTask<List<NameValuePair>, Void, String> {

		private Context context;
		private ConsigneeListResult result;

		public LoadConsigneesTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(List<NameValuePair>... kvs) {
			List<NameValuePair> nameValuePairs = null;

			if (kvs.length > 0) {
				nameValuePairs = kvs[0];
			}
			result = ApiFacade.getInstance(context).getConsignees(nameValuePairs);
			return result.status;
		}

		@Override
		protected void onPostExecute(String status) {
			handleResult(status);
		}

		protected void handleResult(String status) {
			if (status.equals("ok")) {
				// On an empty result consigneeData stays the empty instance from setupList, so
				// later adds from onActivityResult go into that instance.
				if (result.data.consignees.size() < 1) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					consigneeData = result.data;
					// Matching uses Consignee equality rather than identity. If the caller's
					// address is absent, the first address becomes the selection.
					if (initialConsignee != null && consigneeData.consignees.contains(initialConsignee)) {
						consigneeData.consignees.get(consigneeData.consignees.indexOf(initialConsignee)).selected = true;
						selectedConsignee = consigneeData.consignees.get(consigneeData.consignees.indexOf(initialConsignee));
					} else {
						consigneeData.consignees.get(0).selected = true;
						selectedConsignee = consigneeData.consignees.get(0);
					}
					adapter.setData(consigneeData);
					adapter.notifyDataSetChanged();
				}
			} else if (status.equals("server.netover")) {
				CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
			} else {
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(context, errorMessages.getMessage(result.errorCode), Toast.LENGTH_SHORT);
			}
			// Hidden after every status, so a failed load shows an empty list with a toast.
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (consigneeData != null) {
			// A cancelled editor normally returns RESULT_CANCELED (0), which matches neither case,
			// so data is only read for codes 3 and 2.
			switch (resultCode) {
			case 3:
				Consignee modifiedConsignee = (Consignee) data.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
				// The edited consignee must equal an entry already in the list, found through
				// Consignee equality, for this position to be usable.
				int position = consigneeData.consignees.indexOf(modifiedConsignee);
				// Carries over the old entry's selection flag, so editing the marked address keeps
				// it marked.
				modifiedConsignee.selected = consigneeData.consignees.get(position).selected;
				consigneeData.consignees.remove(position);
				consigneeData.consignees.add(position, modifiedConsignee);
				adapter.setData(consigneeData);
				adapter.notifyDataSetChanged();

				break;
			case 2:
				// Hidden because the list is about to hold at least one address.
				emptyView.setVisibility(View.GONE);
				clearSelection();
				Consignee newConsignee = (Consignee) data.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
				newConsignee.selected = true;
				// New addresses go to the top and become the selection, after any previous mark
				// was cleared.
				consigneeData.consignees.add(0, newConsignee);
				adapter.setData(consigneeData);
				selectedConsignee = newConsignee;
				adapter.notifyDataSetChanged();
				break;
			}
		}

	}

	private void clearSelection() {
		// Walks the adapter's items and stops at the first flagged one, which relies on at most
		// one item being flagged.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getAddress(i).selected == true) {
				adapter.getAddress(i).selected = false;
				break;
			}
		}
	}
}
