/*
 * Shows a selectable city list that is fetched in the background, sorted by pinyin and indexed by
 * a side letter bar, with two list headers on top: one for the GPS-located city and one titling
 * the list. Location results arrive as "tg_location_ok" and "tg_location_fail" broadcasts. Those
 * broadcasts and the finished list load both call updateGpsCity, which matches the located name
 * against the loaded cities. Typing in the search box drops both headers and shows only cities
 * whose pinyin starts with the typed pinyin; clearing it restores the headers and the full list.
 * Picking a city, from a row or the GPS button, stores it in the application and in preferences,
 * starts LoadTask, broadcasts "tg_cityswich_ok" and returns home.
 */
package net.teldemex.tg.citylist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.useche.www.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.QuickAlphabeticBar;
import net.teldemex.tg.service.adapter.CityListAdapter;
import net.teldemex.tg.service.response.CityListResult;
import net.teldemex.tg.service.letter.LetterTouchHandler;
import net.teldemex.tg.service.listener.LetterTouchListener;
import net.teldemex.tg.service.remote.LocationManager;
import net.teldemex.tg.service.model.CityInfo;
import net.teldemex.tg.service.loader.HideViewTask;
import net.teldemex.tg.service.task.LoadTask;

public class CityListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText searchEdit;

	private ListView cityListView;

	private CityListAdapter cityAdapter;

	private Button gpsLocButton;

	private ProgressBar gpsLocProgress;

	private TextView gpsLocText;

	/**
	 * Full list from the server, replaced as a whole by CityLoadTask; it starts empty so the
	 * adapter and the search filter have a list before loading ends.
	 */
	private ArrayList<CityInfo> cityList;

	/**
	 * Matches for the current search text; onItemClick treats a non-empty list as the sign that
	 * the headers are gone and positions map directly onto it.
	 */
	private ArrayList<CityInfo> filteredCityList;

	private CityListScrollListener scrollListener;

	private QuickAlphabeticBar alphaBar;

	/**
	 * Handles touches on the side letter bar; it is built at field initialisation with this
	 * activity.
	 */
	private LetterTouchListener letterTouchListener = new LetterTouchHandler(
			CityListActivity.this);

	private TextView floatView;

	private LinearLayout loadingView;

	/**
	 * This handler and hideFloatTask are created in initViews and used by CityListScrollListener
	 * to hide the floating letter 500 ms after scrolling stops.
	 */
	private Handler handler = null;

	private HideViewTask hideFloatTask = null;

	private TeldeMexApplication app;

	/**
	 * Gate for the floating letter: initHeaders resets it to false and CityListScrollListener sets
	 * it true on each scroll-state change, so no letter shows until the user scrolls after the
	 * headers are rebuilt.
	 */
	private boolean letterEnabled;

	private RelativeLayout gpsHeaderView;

	private LinearLayout titleHeaderView;

	private TextView titleText;

	private LocationReceiver locationReceiver;

	/**
	 * True once the GPS header shows a located name; a later "tg_location_fail" broadcast then
	 * leaves the header alone.
	 */
	private boolean gpsLocated = false;

	/**
	 * 0 -- initial state 1 -- location failed
	 */
	private int gpsState = 0;

	/**
	 * These accessors are read by CityListScrollListener to drive the floating letter, list focus
	 * and keyboard.
	 */
	public Handler getHandler() {
		return handler;
	}

	public TextView getFloatView() {
		return floatView;
	}

	public HideViewTask getHideFloatTask() {
		return hideFloatTask;
	}

	public ListView getListView() {
		return cityListView;
	}

	public CityListAdapter getAdapter() {
		return cityAdapter;
	}

	public EditText getSearchEdit() {
		return searchEdit;
	}

	public boolean isLetterEnabled() {
		return letterEnabled;
	}

	public void setLetterEnabled(boolean letterEnabled) {
		this.letterEnabled = letterEnabled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initLayout(R.layout.citylist);
		super.showTextRes(R.string.deal_city_notice);
		app = (TeldeMexApplication) getApplication();
		// Location is requested before the list loads, so its broadcast may come first;
		// updateGpsCity runs again when the cities arrive.
		app.requestLocation();

		// A city name already held by the application goes into the title.
		if (app.getCityName() != null) {
			super.setTitleText("当前城市-" + app.getCityName());
		}
		initViews();
	}

	@Override
	protected void onDestroy() {

		// The receiver is registered only in initViews, so it is unregistered only if it was
		// created.
		if (locationReceiver != null)
			unregisterReceiver(locationReceiver);
		super.onDestroy();
	}

	/**
	 * Initialize all the views needed in current activity.
	 */
	private void initViews() {

		hideFloatTask = new HideViewTask(CityListActivity.this);
		handler = new Handler();

		alphaBar = (QuickAlphabeticBar) this
				.findViewById(R.id.citylist_alpha_bar);
		alphaBar.setOnTouchingLetterChangedListener(letterTouchListener);
		
		loadingView = (LinearLayout) this.findViewById(R.id.data_load);
		// The loading panel stays up until CityLoadTask succeeds; on failure it is left showing
		// beside the error toast.
		loadingView.setVisibility(View.VISIBLE);

		searchEdit = (EditText) this.findViewById(R.id.citylist_search);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit rebuilds the list state: both headers are removed first, so in filter
				// mode list positions index filteredCityList directly.
				filteredCityList.clear();
				cityListView.removeHeaderView(gpsHeaderView);
				cityListView.removeHeaderView(titleHeaderView);

				if (s == null || s.toString().trim().equals("")) {
					// The adapter is detached so initHeaders can add the fresh headers before
					// setting it again, the order older ListView versions need for header views;
					// initHeaders also installs a new scroll listener, which the next line
					// configures.
					cityListView.setAdapter(null);
					initHeaders();
					cityAdapter.setCities(cityList);
					updateGpsCity();
					scrollListener.setLetterAllowed(true);
					alphaBar.setTouchable(true);
				} else {
					// While filtering, the floating letter and the letter bar are switched off,
					// since the filtered rows no longer follow the full index.
					scrollListener.setLetterAllowed(false);
					alphaBar.setTouchable(false);
					for (int i = 0; i < cityList.size(); i++) {
						// Case-insensitive prefix match on pinyin, so typing the first syllables
						// keeps every city whose name begins with them; matches keep the sorted
						// order of cityList.
						if (CommonUtils.toPinyin(cityList.get(i).name).toUpperCase().indexOf(
								CommonUtils.toPinyin(s.toString()).toUpperCase()) == 0) {
							filteredCityList.add(cityList.get(i));
						}
					}
					cityAdapter.setCities(filteredCityList);
				}
				cityAdapter.notifyDataSetChanged();

			}

		});

		// The lists and adapter must exist before initHeaders sets the adapter and before any text
		// change reaches the watcher.
		filteredCityList = new ArrayList<CityInfo>();
		cityList = new ArrayList<CityInfo>();
		cityAdapter = new CityListAdapter(this, cityList);
		floatView = (TextView) this.findViewById(R.id.float_view);
		floatView.setVisibility(View.INVISIBLE);
		cityListView = (ListView) this.findViewById(R.id.citylist_list);
		initHeaders();
		if (locationReceiver == null) {
			locationReceiver = new LocationReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("tg_location_ok");
			filter.addAction("tg_location_fail");
			registerReceiver(locationReceiver, filter);
		}
		// Fetches the city list off the UI thread; the result is applied in onPostExecute.
		new CityLoadTask().execute();
	}

	/**
	 * Initialize two headers of current list view.
	 */
	private void initHeaders() {
		// Headers are inflated fresh on each call because afterTextChanged removes and re-adds
		// them; the GPS button starts disabled until a city is matched or location fails.
		gpsHeaderView = (RelativeLayout) LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.citylist_header_gps,
				null);
		gpsLocText = (TextView) gpsHeaderView.findViewById(R.id.city_loc_text);

		gpsLocButton = (Button) gpsHeaderView
				.findViewById(R.id.city_loc_button);
		gpsLocButton.setEnabled(false);
		gpsLocButton.setOnClickListener(this);

		gpsLocProgress = (ProgressBar) gpsHeaderView
				.findViewById(R.id.city_loc_button_progress);

		titleHeaderView = (LinearLayout) LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.citylist_header_title,
				null);
		titleHeaderView.setEnabled(false);
		titleText = (TextView) titleHeaderView.findViewById(R.id.citylist_title);
		titleText.setText(getString(R.string.citylist_title_city_list));

		cityListView.addHeaderView(gpsHeaderView);
		// The title header is added as non-selectable; together with the GPS header it puts two
		// rows ahead of the cities, which onItemClick subtracts.
		cityListView.addHeaderView(titleHeaderView, null, false);
		scrollListener = new CityListScrollListener(CityListActivity.this);
		letterEnabled = false;
		cityListView.setOnScrollListener(scrollListener);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(this);

		// A name the application already holds is shown at once and gpsLocated is set, but the
		// button stays disabled until updateGpsCity matches it to a loaded city.
		if (app.getCity() != null) {
			gpsLocButton.setText(app.getCity());
			gpsLocButton.setVisibility(View.VISIBLE);
			gpsLocProgress.setVisibility(View.GONE);
			gpsLocText.setText(getString(R.string.citylist_gps_current));
			gpsLocated = true;
		}
	}

	/**
	 * Match the located city against the city list and select it.
	 */
	private void updateGpsCity() {
		// A city matches when its name equals the located name or occurs anywhere inside it, e.g.
		// a located "Foo City" matches a list entry "Foo"; the first match in pinyin order wins
		// and also becomes the selected, saved city.
		if (app.getCity() != null) {
			gpsLocProgress.setVisibility(View.GONE);
			gpsLocButton.setVisibility(View.VISIBLE);
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).name != null && app.getCity() != null
						&& (app.getCity().equals(cityList.get(i).name)
								|| app.getCity().indexOf(cityList.get(i).name) != -1)) {
					app.setCityId(cityList.get(i).id);
					app.setCityName(cityList.get(i).name);
					saveSelectedCity();
					gpsLocButton.setEnabled(true);
					gpsLocButton.setText(app.getCityName());
					gpsLocText.setText(getString(R.string.citylist_gps_current));
					gpsLocated = true;
					return;
				}
			}
			// If this runs before the list has loaded, the list is empty and the parsing message
			// shows. CityLoadTask calls this method again once the cities arrive.
			if (!cityList.isEmpty())
				gpsLocText.setText(getString(R.string.citylist_error_unsupport));
			else
				gpsLocText.setText(getString(R.string.citylist_gps_parsing));

			// An unmatched name stays visible on a disabled button.
			gpsLocButton.setText(app.getCity());
			gpsLocButton.setEnabled(false);
		}
	}

	/**
	 * Persists the application's current city id and name under "myCityId" and "myCityName" in the
	 * default shared preferences; commit writes synchronously.
	 */
	private void saveSelectedCity() {
		SharedPreferences.Editor preferences = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		preferences.putString("myCityId", app.getCityId());
		preferences.putString("myCityName", app.getCityName());
		preferences.commit();
		preferences.clear();
	}

	@Override
	public void onClick(View v) {
		// In gpsState 0, set by a success broadcast, the click picks the located city, which
		// updateGpsCity has already stored and saved; in gpsState 1, set by showLocateFailed, it
		// retries location.
		if (v == gpsLocButton) {
			switch (gpsState) {
			case 0:
				app.setDistricts(null);
				// 城区未选择
				new LoadTask(CityListActivity.this).execute();
				Intent intent = new Intent();
				intent.setAction("tg_cityswich_ok");
				sendBroadcast(intent);
				CommonUtils.returnToHome(this);
				finish();
				break;
			case 1:
				gpsLocText.setText(getString(R.string.citylist_gps_locating));
				gpsLocButton.setVisibility(View.GONE);
				gpsLocProgress.setVisibility(View.VISIBLE);
				// A non-zero return from requestLocation counts as an immediate failure; otherwise
				// the header shows progress until a broadcast arrives.
				if (app.requestLocation() != 0)
					showLocateFailed();
			default:
				break;
			}
		}
		// Every click is also passed on to BaseActivity's onClick.
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == cityListView) {

			app.setDistricts(null);
			// 城区未选择

			if (filteredCityList.size() > 0) {
				// Filtered rows have no headers above them, so position indexes filteredCityList
				// directly.
				app.setCityId(filteredCityList.get(position).id);
				app.setCityName(filteredCityList.get(position).name);
			} else {
				// Otherwise positions 0 and 1 are the GPS and title headers, so position 2 is
				// cityList index 0.
				if (position < 2)
					return;
				app.setCityId(cityList.get(position - 2).id);
				app.setCityName(cityList.get(position - 2).name);
			}
			// The choice is saved and announced with "tg_cityswich_ok" before returning home and
			// closing this screen.
			new LoadTask(CityListActivity.this).execute();
			saveSelectedCity();
			Intent intent = new Intent();
			intent.setAction("tg_cityswich_ok");
			sendBroadcast(intent);
			CommonUtils.returnToHome(this);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back returns home only when a city was chosen earlier; with none, it exits the app and
		// stops ShareSDK and the location manager.
		case KeyEvent.KEYCODE_BACK:
			if (app.getCityId() != null) {
				app.setDistricts(null);
				// 城区未选择
				new LoadTask(CityListActivity.this).execute();
				CommonUtils.returnToHome(this);
				finish();
			} else {
				CommonUtils.exitApp(this);
				ShareSDK.stopSDK(this);
				LocationManager.getInstance(this).stop();
				finish();
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Fetches the city list through ApiFacade on a background thread and applies it on the UI
	 * thread.
	 */
	private class CityLoadTask extends AsyncTask<Void, Void, String> {

		private CityListResult cityResult;

		@Override
		protected String doInBackground(Void... params) {
			cityResult = ApiFacade.getInstance(CityListActivity.this)
					.getCityList();
			return cityResult.status;
		}

		protected void onPostExecute(String result) {
			// On "ok" the list is sorted by pinyin so the adapter's letters come out in order for
			// the letter bar, and updateGpsCity runs last so that a location that arrived before
			// the list is matched now.
			if (result.equals("ok")) {
				// The adapter was built on the earlier empty list, so the new list is handed to it
				// through setCities.
				cityList = cityResult.cities;
				Collections.sort(cityList, new Comparator<CityInfo>() {
					public int compare(CityInfo city1, CityInfo city2) {
						return CommonUtils.toPinyin(city1.name).compareTo(
								CommonUtils.toPinyin(city2.name));
					}
				});
				cityAdapter.setCities(cityList);
				cityAdapter.notifyDataSetChanged();
				alphaBar.setAlphas(cityAdapter.getLetters());
				loadingView.setVisibility(View.GONE);
				updateGpsCity();
			} else {

				// On failure the server message is turned into text by ErrorMessages and shown as
				// a toast, and the list stays empty.
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(CityListActivity.this,
						errorMessages.getErrorMessage(cityResult.message),
						Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * Registered in initViews for the two location actions and unregistered in onDestroy.
	 */
	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("tg_location_ok")) {
				updateGpsCity();
				// After a success broadcast, a GPS button click selects the city instead of
				// retrying.
				gpsState = 0;
			} else if (action.equals("tg_location_fail")) {
				// If current city's name has not been properly identified,
				// show the
				// error message.
				if (!gpsLocated) {
					showLocateFailed();
				}
			}
		}
	}

	/**
	 * Turns the GPS header into an enabled retry button and sets gpsState to 1, so the next click
	 * requests location again.
	 */
	private void showLocateFailed() {
		gpsLocProgress.setVisibility(View.GONE);
		gpsLocButton.setVisibility(View.VISIBLE);
		gpsLocButton.setEnabled(true);
		gpsLocText.setText(getString(R.string.citylist_error_not_located));
		gpsLocButton.setText(getString(R.string.citylist_gps_relocate));
		gpsState = 1;
	}

	@Override
	protected void handleAction(int actionId) {
	}
}
