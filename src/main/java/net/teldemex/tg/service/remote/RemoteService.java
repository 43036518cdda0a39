/*
 * Base of the remote services. The constructor keeps the context and the ApiUrls singleton;
 * subclasses then pass a route or a full URL, with params and a response class, to call or
 * callUrl.
 */
package net.teldemex.tg.service.remote;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.service.response.BaseResponse;

import org.apache.http.NameValuePair;

/** What every remote service shares: one call sends params to a route and reads the reply. */
public class RemoteService {
    protected Context context;
    protected ApiUrls urls;

    public RemoteService(Context context) {
        this.context = context;
        this.urls = ApiUrls.getInstance(context);
    }

    /**
     * Turns the path into a full URL with urls.getUrl before the request; use callUrl when the URL
     * is already complete.
     */
    protected <T extends BaseResponse> T call(String path, List<NameValuePair> params, Class<T> type) {
        return ApiClient.getInstance(context).request(urls.getUrl(path), params, type);
    }

    protected <T extends BaseResponse> T callUrl(String url, List<NameValuePair> params, Class<T> type) {
        return ApiClient.getInstance(context).request(url, params, type);
    }
}
