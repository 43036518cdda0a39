/*
 * Runs a form that adds or edits a consignee address. The address is picked through three linked
 * spinners filled from a local region database: choosing a province loads the cities whose pcode
 * equals its name, and choosing a city loads its districts. The spinner listeners store the chosen
 * names and codes in fields, which the save path then reads. Saving checks field lengths in a
 * fixed order, then posts the form through ApiFacade on a background task. On "ok" it returns a
 * rebuilt Consignee to the caller, using the launch type as the result code.
 */
package net.teldemex.tg.function.adress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.PointResponse;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Region;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddConsigneeActivity extends BaseActivity {
	// 对象
		private List<Region> provinces;
		private List<Region> cities;
		private List<Region> districts;

		private Spinner provinceSpinner = null;
		private Spinner citySpinner = null;
		private Spinner districtSpinner = null;

		private EditText nameInput;
		private EditText phoneInput;
		private EditText addressInput;
		private EditText zipcodeInput;
		private Button saveButton;
		private ProgressDialog progressDialog = null;

		private CityDatabase dbHelper;
		private String provinceName = null;
		private String provinceCode = null;
		private String cityName = null;
		private String cityCode = null;
		private String districtName = null;
		private String districtCode = null;

		// 数据
		private String consigneeId;

		private int type;

		private Consignee consignee;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			super.initLayout(R.layout.activity_edit_address);
			// A missing extra defaults to 2 (add). Type 3 means edit, and the same value is later
			// passed to setResult, so it also becomes the result code the list receives.
			type= getIntent().getIntExtra("net.teldemex.tg.intent.extra.TYPE", 2);
			if(type==3){
				super.showTitleRes(R.string.edit_address);
			}else{
			    super.showTitleRes(R.string.add_address);
			}
			// May be null when adding from scratch. When type is 3, initData reads consignee.id,
			// so an edit launch must carry a consignee.
			consignee = (Consignee) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
			initViews();
			// initViews must come first, because initData's loadProvinces sets adapters and
			// listeners on the spinners that initViews looks up.
			initData();

		}

		private void initViews() {
			provinceSpinner = (Spinner) findViewById(R.id.province);// 加载省会的下拉列表

			citySpinner = (Spinner) findViewById(R.id.city);

			districtSpinner = (Spinner) findViewById(R.id.district);

			nameInput = (EditText) findViewById(R.id.name);
			phoneInput = (EditText) findViewById(R.id.phone_number);
			addressInput = (EditText) findViewById(R.id.address);
			zipcodeInput = (EditText) findViewById(R.id.zipcode);
			saveButton = (Button) findViewById(R.id.save);
			saveButton.setOnClickListener(new SaveClickListener());
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.saving_address));
			progressDialog.setCancelable(false);
		}

		private void initData() {
			provinces = new ArrayList<Region>();
			cities = new ArrayList<Region>();
			districts = new ArrayList<Region>();

			dbHelper = new CityDatabase(this);

			// Only an edit keeps the id. A type-2 launch that carries a consignee prefills the
			// form but sends no id, so the save creates a new record.
			if (type == 3) {
				consigneeId = consignee.id;
			}
			// Provinces must be loaded before fillForm, because fillForm searches the provinces
			// list for the stored province.
			loadProvinces();
			fillForm();
		}

		private void fillForm() {
			if (consignee != null) {
				nameInput.setText(consignee.name + "");
				phoneInput.setText(consignee.phone + "");
				addressInput.setText(consignee.address + "");
				zipcodeInput.setText(consignee.zipcode + "");
				// regionCodes holds province, city and district names joined by commas, the format
				// handleResult builds. The match at index 0 uses Region equality against a Region
				// built from the name. Setting the selection runs ProvinceSelectedListener, which
				// calls loadCities, and loadCities picks the stored city.
				String[] regionNames = consignee.regionCodes.split(",");
				if (provinces.indexOf(new Region(regionNames[0])) != -1) {
					provinceSpinner.setSelection(provinces.indexOf(new Region(regionNames[0])));
				}
			}

		}

		@Override
		protected void handleAction(int itemId) {
			switch (itemId) {
			case BACK_ID: {
				AddConsigneeActivity.this.finish();
				break;
			}
			}
		}

		class SaveClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure shows a toast and stops. Name must be
				// 2–15 chars, phone at least 7, address 5–60, zip exactly 6. For example, a
				// one-letter name passes the empty check but fails the 2–15 check.
				if (nameInput.getText().toString().length() < 1) {
					CommonUtils.showToast(AddConsigneeActivity.this, getString(R.string.address_name_empty), Toast.LENGTH_LONG);
				} else if (nameInput.getText().toString().length() > 15 || nameInput.getText().toString().length() < 2) {
					CommonUtils.showToast(AddConsigneeActivity.this, getString(R.string.address_name_length_invalid), Toast.LENGTH_LONG);
				} else if (phoneInput.getText().toString().length() < 1) {
					CommonUtils.showToast(AddConsigneeActivity.this, getString(R.string.address_phone_number_empty), Toast.LENGTH_LONG);
				} else if (phoneInput.getText().toString().length() < 7) {
					CommonUtils.showToast(AddConsigneeActivity.this, getString(R.string.address_phone_length_invalid), Toast.LENGTH_LONG);
				} else if (addressInput.getText().toString().length() < 1) {
					CommonUtils.showToast(AddConsigneeActivity.this, getString(R.string.address_empty), Toast.LENGTH_LONG);
				} else if (addressInput.getText().toString().length() < 5 || addressInput.getText().toString().length() > 60) {
					CommonUtils.showToast(AddConsigneeActivity.this, getString(R.string.address_length_invalid), Toast.LENGTH_LONG);
				} else if (zipcodeInput.getText().toString().length() < 1) {
					CommonUtils.showToast(AddConsigneeActivity.this, getString(R.string.zipcode_empty), Toast.LENGTH_LONG);
				} else if (zipcodeInput.getText().toString().length() != 6) {
					CommonUtils.showToast(AddConsigneeActivity.this, getString(R.string.zipcode_length_invalid), Toast.LENGTH_LONG);
				} else {
					// Region names, not codes, are sent, and the district name goes under the key
					// "country".
					List<NameValuePair> kvs = new ArrayList<NameValuePair>();
					kvs.add(new BasicNameValuePair("province", provinceName));
					kvs.add(new BasicNameValuePair("city", cityName));
					kvs.add(new BasicNameValuePair("country", districtName));

					kvs.add(new BasicNameValuePair("name", nameInput.getText().toString()));
					kvs.add(new BasicNameValuePair("phone", phoneInput.getText().toString()));
					kvs.add(new BasicNameValuePair("address", addressInput.getText().toString()));
					kvs.add(new BasicNameValuePair("zip", zipcodeInput.getText().toString()));
					// The id is present only for edits, which is how the request distinguishes an
					// update from a new address.
					if (consigneeId != null) {
						kvs.add(new BasicNameValuePair("id", consigneeId));
					}

					new SaveConsigneeTask(AddConsigneeActivity.this).execute(kvs);
				}
			}
		}

		// 关闭添加收货人的界面并向前一个界面回传数据
		class SaveConsigneeTask extends AsyncTask<List<NameValuePair>, Void, String> {

			/**
			 * Written by doInBackground and read later in handleResult on the UI thread, so the
			 * error code and new id survive between the two.
			 */
			private Context context;
			private PointResponse result;

			public SaveConsigneeTask(Context context) {
				this.context = context;
			}

			@Override
			protected void onPreExecute() {
				// The dialog was made non-cancelable in initViews and stays up until handleResult
				// cancels it, whatever the status.
				progressDialog.show();
			}

			@Override
			protected String doInBackground(List<NameValuePair>... kvs) {
				List<NameValuePair> nameValuePairs = null;

				// The save path always passes exactly one list. With no argument, null pairs would
				// be sent.
				if (kvs.length > 0) {
					nameValuePairs = kvs[0];
				}
				result = ApiFacade.getInstance(context).saveConsignee(nameValuePairs);
				return result.status;
			}

			@Override
			protected void onPostExecute(String status) {
				handleResult(status);
			}

			protected void handleResult(String status) {
				if (status.equals("ok")) {
					// Only the id comes from the server response; every other field is rebuilt
					// from the form. area joins the codes with spaces, while regionCodes joins the
					// names with commas, which is the format fillForm and loadCities split.
					Consignee consignee = new Consignee();
					consignee.id = result.id;
					consignee.name = nameInput.getText().toString();
					consignee.phone = phoneInput.getText().toString();
					consignee.address = addressInput.getText().toString();
					consignee.zipcode = zipcodeInput.getText().toString();
					consignee.area = provinceCode + " " + cityCode + " " + districtCode;
					consignee.regionCodes = provinceName + "," + cityName + "," + districtName;

					Intent intent = new Intent(context, ConsigneeList.class);
					intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE", consignee);

					// The result code equals the launch type, so the caller can tell an edit (3),
					// which replaces an entry, from an add (2), which inserts one.
					setResult(type, intent);
					finish();
				} else if(status.equals("server.netover")) {
					CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
				}else {
					ErrorMessages errorMessages = new ErrorMessages();
					CommonUtils.showToast(context, errorMessages.getMessage(result.errorCode), Toast.LENGTH_SHORT);
				}
				// Runs after every branch, including the "ok" branch that has already called
				// finish.
				progressDialog.cancel();
			}
		}

		// --------------------<省份，市，县区的操作方法>-------------------------
		/* 默认加载省 */
		public void loadProvinces() {
			queryRegions("select * from province", null, provinces);
			provinceSpinner.setAdapter(createSpinnerAdapter(provinces));
			// Each province selection clears and refills the cities list and builds a fresh city
			// adapter.
			provinceSpinner.setOnItemSelectedListener(new ProvinceSelectedListener());
		}

		public void loadCities(String pname) {
			// pcode is compared with the province name passed in by ProvinceSelectedListener, not
			// with the province code.
			queryRegions("select * from city where pcode=?", new String[] { pname }, cities);
			citySpinner.setAdapter(createSpinnerAdapter(cities));
			citySpinner.setOnItemSelectedListener(new CitySelectedListener());

			// When editing, every reload of cities reapplies the stored city, so switching back to
			// the original province restores it.
			if (consignee != null) {
				String[] regionNames = consignee.regionCodes.split(",");
				// A city missing from this province leaves the spinner on its first entry.
				if (regionNames.length > 1 && cities.indexOf(new Region(regionNames[1])) != -1) {
					citySpinner.setSelection(cities.indexOf(new Region(regionNames[1])));
				}
			}
		}

		public void loadDistricts(String cname) {
			// Keyed by the city name given by CitySelectedListener. The districts list is cleared
			// and refilled in place on each call.
			queryRegions("select * from district where pcode=?", new String[] { cname }, districts);
			districtSpinner.setAdapter(createSpinnerAdapter(districts));
			districtSpinner.setOnItemSelectedListener(new DistrictSelectedListener());

			if (consignee != null) {
				String[] regionNames = consignee.regionCodes.split(",");
				// Index 2 exists only when regionCodes has three parts. Otherwise the spinner
				// stays on its first district.
				if (regionNames.length > 2 && districts.indexOf(new Region(regionNames[2])) != -1) {
					districtSpinner.setSelection(districts.indexOf(new Region(regionNames[2])));
				}
			}
		}

		/**
		 * Clears the target list, then adds one Region per row: the code comes from the "code"
		 * column, and the name is the blob in column 2 decoded as GBK. Any exception is printed
		 * and leaves the rows read so far. The database and helper are closed after each query,
		 * and the next call opens them again.
		 */
		private void queryRegions(String sql, String[] selectionArgs, List<Region> regions) {
			dbHelper.open();
			SQLiteDatabase database = dbHelper.getDatabase();
			// Cleared in place rather than replaced, because the listeners and fillForm read the
			// same list fields.
			regions.clear();
			try {
				Cursor cursor = database.rawQuery(sql, selectionArgs);
				while (cursor.moveToNext()) {
					String code = cursor.getString(cursor.getColumnIndex("code"));
					byte[] nameBytes = cursor.getBlob(2);
					String name = new String(nameBytes, "gbk");// 编码规范
					Region region = new Region();
					region.setName(name);
					region.setCode(code);
					regions.add(region);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			database.close();
			dbHelper.close();
		}

		/* 市的选择监听 */
		class CitySelectedListener implements OnItemSelectedListener {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes cities directly, because the adapter was built from this
				// list in the same order.
				String name = cities.get(position).getName();// 选中的name
				cityCode = cities.get(position).getCode();
				cityName = name;
				// Cleared so that the previous city's district name is not kept until
				// DistrictSelectedListener sets a new one.
				districtName = "";
				loadDistricts(name); // 选择市后加载区县
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		}

		/* 省份的选择监听 */
		class ProvinceSelectedListener implements OnItemSelectedListener {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String name = provinces.get(position).getName();// 选中的name
				provinceCode = provinces.get(position).getCode();
				provinceName = name;
				// Starts the cascade: cities load here, and their selection then loads districts.
				loadCities(name); // 选择省份后加载市
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		}

		/* 县级市的选择监听 */
		class DistrictSelectedListener implements OnItemSelectedListener {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String name = districts.get(position).getName();// 选中的name
				districtCode = districts.get(position).getCode();
				// The name is what save sends; the code is only used in the returned area string.
				districtName = name;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		}

		/**
		 * A new adapter is built for every load, because the name list it wraps is a separate copy
		 * made from the regions.
		 */
		private ArrayAdapter<String> createSpinnerAdapter(List<Region> regions) {
			// 获取适配器
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, toDisplayNames(regions));
			// 设置下拉列表风格
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			return adapter;
		}

		/**
		 * Each entry shows the region's name field. Spinner position i equals list index i, which
		 * the selection listeners rely on.
		 */
		private static List<String> toDisplayNames(List<Region> regions) {
			List<String> regionNames = new ArrayList<String>();
			for (Region region : regions) {
				regionNames.add(region.getName());
			}
			return regionNames;
		}

	

		
}
