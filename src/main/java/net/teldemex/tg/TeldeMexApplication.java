/*
 * Application object that starts push, sharing, image loading and Baidu location once per process,
 * then holds app-wide state that screens read and write: session token, current city, coordinates,
 * and server lists of categories, sort options and districts. Location fixes arrive in
 * LocationReceiver, which stores city, address and coordinates and then announces success or
 * failure by broadcast. The list getters never wait for data. When a list is null they may start a
 * background task, then return whatever the field holds. The has* checks also show a message
 * through CommonUtils.showMessage, so a screen can refuse to continue until a setter fills the
 * field.
 */
package net.teldemex.tg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.Set;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.Category;
import net.teldemex.tg.service.model.CityDistrict;
import net.teldemex.tg.service.model.CityInfo;
import net.teldemex.tg.service.model.SortItem;
import net.teldemex.tg.service.remote.LocationManager;
import net.teldemex.tg.service.task.CountdownTask;
import net.teldemex.tg.service.task.LoadTask;
import net.teldemex.tg.service.task.SettingsTask;
import net.teldemex.tg.service.task.SyncTask;

public class TeldeMexApplication extends MultiDexApplication {

    /**
     * Created, registered and started in onCreate; requestLocation relies on it being set there.
     */
    public LocationClient locationClient;
    public LocationReceiver locationReceiver;

    /**
     * city and address are written by LocationReceiver on a good fix; token is filled lazily by
     * getToken.
     */
    private String token, city, address;
    /**
     * Both are read lazily from default shared preferences while null; their setters change only
     * this in-memory copy.
     */
    private String cityId, cityName;
    private Double longitude, latitude;

    /**
     * For each of these four, null means not loaded yet and an empty list means loaded but nothing
     * configured; the has* methods rely on that difference.
     */
    private CityDistrict cityDistricts;
    private CityInfo districts;
    private ArrayList<SortItem> sortTypes;
    private ArrayList<Category> categories;

    @Override
    public void onCreate() {
        super.onCreate();

        android.support.multidex.MultiDex.install(this);
        SDKInitializer.initialize(this);

        // Push starts only when this preference is true; a missing key counts as true, so a fresh
        // install has push on.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("net.teldemex.tg.intent.setting.SETTING_NEWDEAL_PUSH", true)) {
            JPushInterface.init(this);
        }
        // The alias is set on every start, whatever the push preference says, and the callback
        // ignores the result code.
        JPushInterface.setAlias(this, "demo_alias", new TagAliasCallback() {
			
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
			}
		});

        ShareSDK.initSDK(this);
        // ImageLoader refuses to load images until init has run, so this must happen before any
        // screen displays one.
        initImageLoader(getApplicationContext());

        // 百度定位管理
        locationClient = new LocationClient(getApplicationContext());
        // The listener is registered before start so the first fix after start reaches it.
        locationReceiver = new LocationReceiver();
        locationClient.registerLocationListener(locationReceiver);

        // Options are applied before start so the first request already uses them.
        configureLocation();
        locationClient.start();
    }

    /**
     * Returns the SDK's status code at once; the fix itself arrives later in
     * LocationReceiver.onReceiveLocation.
     */
    public int requestLocation() {
        return locationClient.requestLocation();
    }

    /**
     * A null session id is not cached, so the lookup repeats on each call until LocationManager
     * has one or setToken supplies it.
     */
    public String getToken() {
        if (token == null) {
            token = LocationManager.getInstance(this).getSessionId();
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * A CountdownTask starts only when the field is null and CountdownTask.running is true; the
     * call does not wait, so it returns null until setCategories stores a list.
     */
    public ArrayList<Category> getCategories() {
        if (categories == null) {
            CountdownTask task = new CountdownTask(TeldeMexApplication.this);
            if (CountdownTask.running) {
                task.execute();
            }
        }

        return categories;
    }

    /**
     * Three outcomes: null gives the loading message, may start a CountdownTask and returns false;
     * an empty list gives the not-configured message and false; a list of one or more returns
     * true.
     */
    public boolean hasCategories(Context context) {
        boolean available;

        if (categories == null) {
            CommonUtils.showMessage(context, "获取分类数据中,请稍后！");
            if (CountdownTask.running) {
                new CountdownTask(TeldeMexApplication.this).execute();
            }

            available = false;
        } else if (categories.size() < 1) {
            CommonUtils.showMessage(context, "官方暂未设置分类");
            available = false;
        } else {
            available = true;
        }

        return available;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    /**
     * Same pattern as getCategories, gated on SyncTask.running and filled through setSortTypes.
     */
    public ArrayList<SortItem> getSortTypes() {
        if (sortTypes == null) {
            SyncTask task = new SyncTask(TeldeMexApplication.this);
            if (SyncTask.running) {
                task.execute();
            }
        }

        return sortTypes;
    }

    /**
     * Mirrors hasCategories: null shows the loading message and may start a SyncTask, empty shows
     * the not-configured message, both return false.
     */
    public boolean hasSortTypes(Context context) {
        boolean available;

        if (sortTypes == null) {
            CommonUtils.showMessage(context, "获取排序数据中,请稍后！");
            if (SyncTask.running) {
                new SyncTask(this).execute();
            }


            available = false;
        } else if (sortTypes.size() < 1) {
            CommonUtils.showMessage(context, "官方暂未设置排序");
            available = false;
        } else {
            available = true;
        }

        return available;
    }

    public void setSortTypes(ArrayList<SortItem> sortTypes) {
        this.sortTypes = sortTypes;
    }

    /**
     * Starts a LoadTask only when districts is null and LoadTask.running is true; unlike
     * hasDistricts it shows no message.
     */
    public CityInfo getDistricts() {
        if (districts == null && LoadTask.running) {
            new LoadTask(TeldeMexApplication.this).execute();
        }

        return districts;
    }

    /**
     * The empty test reads districts.areas, so a loaded CityInfo with no areas returns false with
     * the not-configured message.
     */
    public boolean hasDistricts(Context context) {
        boolean available;

        if (districts == null) {
            CommonUtils.showMessage(context, "获取商区数据中,请稍后！");
            LoadTask task = new LoadTask(TeldeMexApplication.this);
            if (LoadTask.running) {
                task.execute();
            }

            available = false;
        } else if (districts.areas.size() < 1) {
            CommonUtils.showMessage(context, "官方暂未设置该城市区域");
            available = false;
        } else {
            available = true;
        }

        return available;
    }

    public void setDistricts(CityInfo districts) {
        this.districts = districts;
    }

    /**
     * No running flag is checked here, so each call made while the field is null starts another
     * SettingsTask.
     */
    public CityDistrict getCityDistricts() {
        if (cityDistricts == null) {
            new SettingsTask(this).execute();
        }
        return cityDistricts;
    }

    public void setCityDistricts(CityDistrict cityDistricts) {
        this.cityDistricts = cityDistricts;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Reads key myCityId only when the cached value is null; an absent key returns null and is
     * re-read on the next call.
     */
    public String getCityId() {
        if (cityId == null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            cityId = sharedPref.getString("myCityId", null);
        }
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * Same lazy read as getCityId, using key myCityName.
     */
    public String getCityName() {
        if (cityName == null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            cityName = sharedPref.getString("myCityName", null);
        }
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Memory cache keeps decoded images up to 480x800 with weak references and only one size per
     * image. Disk cache files are named by MD5. LIFO loads the most recent request first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .memoryCacheExtraOptions(480, 800)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Inner class so it can call the application's setters and sendBroadcast directly.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Intent intent = new Intent();
            // Only GPS, offline, network and cached fixes count as success; a null location or any
            // other type broadcasts tg_location_fail and leaves the stored city and coordinates
            // unchanged.
            if (location == null || !(location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation)) {
                intent.setAction("tg_location_fail");
                sendBroadcast(intent);
            } else {
                // Fields are set before the broadcast, so receivers of tg_location_ok read the new
                // values through the getters.
                setCity(location.getCity());
                setAddress(location.getAddrStr());
                setLongitude(location.getLongitude());
                setLatitude(location.getLatitude());
                intent.setAction("tg_location_ok");
                sendBroadcast(intent);
            }
        }
    }

    private void configureLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Passes 1800000 as the scan span, which turns on periodic requests after start.
        option.setScanSpan(1800000);
        option.setIsNeedAddress(true);
        // bd09ll makes the SDK report Baidu-system coordinates, so the stored longitude and
        // latitude are in that system.
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
    }
}
