/*
 * Session storage uses a private preferences file named "session" with two string keys: sessionId,
 * and account as Gson JSON of Account. getInstance hands out one lazily made instance built on the
 * application context. Location reads go to the locationClient of the TeldeMexApplication obtained
 * through ValueHelper. The remaining methods pass a URL or path and a parameter list to the
 * inherited callUrl or call.
 */
package net.teldemex.tg.service.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;

import java.util.List;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.response.AccountResponse;
import net.teldemex.tg.service.response.AccountResult;
import net.teldemex.tg.service.response.ApiResponse;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.ConfigResponse;
import net.teldemex.tg.service.response.ConsigneeListResult;
import net.teldemex.tg.service.response.LogoutResult;
import net.teldemex.tg.service.response.PointResponse;
import net.teldemex.tg.service.response.ProductInfo;
import net.teldemex.tg.service.response.SmsResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The session: the token and the logged-in account, kept in preferences so they outlive the
 * process, the calls made for that session, and the device's last location fix.
 */
public class LocationManager extends RemoteService {

    /**
     * Set by the first getInstance call and reused afterwards; the public constructor can still
     * make separate instances, and these share the same preferences file.
     */
    private static LocationManager instance;
    private final SharedPreferences store;

    public LocationManager(Context context) {
        super(context);
        // MODE_PRIVATE limits the file to this app; every instance that opens "session" reads and
        // writes the same values.
        store = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static LocationManager getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps this long-lived instance from holding an
            // Activity that passed itself in.
            instance = new LocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The last fix of the application's location client, null while there has been none. */
    public BDLocation getLocation() {
        return app().locationClient.getLastKnownLocation();
    }

    public void stop() {
        app().locationClient.stop();
    }

    private TeldeMexApplication app() {
        // Calls getApplicationContext again, so this works whatever context the public constructor
        // received.
        return ValueHelper.getApplication(context.getApplicationContext());
    }

    public ConfigResponse requestToken() {
        return callUrl(urls.getTokenUrl(), null, ConfigResponse.class);
    }

    public void setSessionId(String sessionId) {
        // commit writes to disk synchronously before returning, so the value survives even if the
        // process ends right after.
        store.edit().putString("sessionId", sessionId).commit();
    }

    public String getSessionId() {
        return store.getString("sessionId", null);
    }

    public void setAccount(Account account) {
        // A null account stores a null string, which SharedPreferences treats as removing the key,
        // so getAccount then returns null.
        store.edit().putString("account", account == null ? null : new Gson().toJson(account)).commit();
    }

    public Account getAccount() {
        String json = store.getString("account", null);
        // Each call parses a fresh Account from the JSON, so changes to the returned object are
        // not stored until it is passed back to setAccount.
        return json == null ? null : new Gson().fromJson(json, Account.class);
    }

    public SmsResponse requestSms(String mobile) {
        // Posts the phone to getPrizeInitUrl, reusing the single-pair helper from AreaService.
        return callUrl(urls.getPrizeInitUrl(), AreaService.params("phone", mobile), SmsResponse.class);
    }

    public ApiResponse2 addFavorite(List<NameValuePair> params) {
        return call(urls.getAddFavoritePath(), params, ApiResponse2.class);
    }

    public AccountResponse login(String name, String password) {
        // Adds username, then password; the second add relies on the helper's list being mutable.
        List<NameValuePair> params = AreaService.params("username", name);
        params.add(new BasicNameValuePair("password", password));
        return callUrl(urls.getLoginUrl(), params, AccountResponse.class);
    }

    public AccountResponse qqLogin(List<NameValuePair> params) {
        return callUrl(urls.getTencentLoginUrl(), params, AccountResponse.class);
    }

    public ProductInfo register(String mobile, String email, String password, String name, String code) {
        // Sends five pairs in this order: phone, email, password, username, invite.
        List<NameValuePair> params = AreaService.params("phone", mobile);
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("username", name));
        params.add(new BasicNameValuePair("invite", code));
        return callUrl(urls.getRegisterUrl(), params, ProductInfo.class);
    }

    public LogoutResult requestLogout() {
        return callUrl(urls.getLogoutUrl(), null, LogoutResult.class);
    }

    /** Forgets the account; the token stays, as the server keeps it for the next login. */
    public void logout() {
        // Local only: requestLogout is the separate server call, and getSessionId keeps returning
        // the stored id after this.
        setAccount(null);
    }

    public AccountResult getMemberInfo() {
        return callUrl(urls.getMemberInfoUrl(), null, AccountResult.class);
    }

    public ApiResponse getFavorites(List<NameValuePair> params) {
        return call(urls.getFavoriteListPath(), params, ApiResponse.class);
    }

    public ApiResponse2 deleteFavorite(List<NameValuePair> params) {
        return call(urls.getDelFavoritePath(), params, ApiResponse2.class);
    }

    public ApiResponse2 putOrder(List<NameValuePair> params) {
        return callUrl(urls.getPutOrderUrl(params), null, ApiResponse2.class);
    }

    public ConsigneeListResult getConsigneeList(List<NameValuePair> params) {
        // The address list, save and delete all use the call-with-path style, passing the caller's
        // list through unchanged.
        return call(urls.getAddressListPath(), params, ConsigneeListResult.class);
    }

    public PointResponse saveAddress(List<NameValuePair> params) {
        return call(urls.getAddressSavePath(), params, PointResponse.class);
    }

    public PointResponse deleteAddress(List<NameValuePair> params) {
        return call(urls.getAddressDeletePath(), params, PointResponse.class);
    }
}
