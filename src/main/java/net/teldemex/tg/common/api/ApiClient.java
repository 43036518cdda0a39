package net.teldemex.tg.common.api;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import net.teldemex.tg.service.response.BaseResponse;
import net.teldemex.tg.service.response.CategoryResponse;
import net.teldemex.tg.service.response.CityInfo;
import net.teldemex.tg.service.response.CityListResult;
import net.teldemex.tg.service.response.CityResponse;
import net.teldemex.tg.service.response.HomeData;

import org.apache.http.NameValuePair;

/**
 * Talks to the server: every call sends its params as a form and turns the JSON reply into the
 * envelope class the caller reads. Calls block, so they run off the main thread.
 */
public class ApiClient {

    private static ApiClient instance;
    private ApiUrls urls;
    private Gson gson = new Gson();

    private ApiClient(Context context) {
        urls = ApiUrls.getInstance(context);
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Posts the params (a GET when there are none) and reads the reply as the given type. A
     * failed connection or an unreadable reply gives status "server.netover".
     */
    public <T extends BaseResponse> T request(String url, List<NameValuePair> params, Class<T> type) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (NameValuePair pair : params) {
                    form.append(form.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            T result = gson.fromJson(body.toString("UTF-8"), type);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            // reported below as a network failure
        }
        try {
            T failed = type.newInstance();
            failed.status = "server.netover";
            return failed;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The city list. */
    public CityListResult fetchShop() {
        return request(urls.getCitiesUrl(), null, CityListResult.class);
    }

    /** The chosen city's districts. */
    public HomeData fetchCity() {
        return request(urls.getGeoUrl(), null, HomeData.class);
    }

    /** The newest app version. */
    public CityInfo fetchUserInfo() {
        return request(urls.getVersionUrl(), null, CityInfo.class);
    }

    /** The contact settings. */
    public CityResponse fetchHomeStats() {
        return request(urls.getContactUrl(), null, CityResponse.class);
    }

    /** The sort keys. */
    public CategoryResponse fetchCategory() {
        return request(urls.getSortKeysUrl(), null, CategoryResponse.class);
    }
}
