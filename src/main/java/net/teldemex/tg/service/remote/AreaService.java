/*
 * Wraps five remote calls: two post to the same phone URL, one sending only the phone and the
 * other the phone plus a code, and three reach the prize URLs. Each method builds or takes a
 * NameValuePair list and passes it, with a URL from urls, to the inherited callUrl, which returns
 * an instance of the class it is given.
 */
package net.teldemex.tg.service.remote;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.service.response.OrderListResponse;
import net.teldemex.tg.service.response.ProductResponse;
import net.teldemex.tg.service.response.ResetCodeResponse;
import net.teldemex.tg.service.response.ResultF;
import net.teldemex.tg.service.response.ShippingResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AreaService extends RemoteService {

    public AreaService(Context context) {
        super(context);
    }

    public ResetCodeResponse requestResetCode(String mobile) {
        return callUrl(urls.getPhoneUrl(), params("phone", mobile), ResetCodeResponse.class);
    }

    public ResultF verifyPhone(String mobile, String code) {
        List<NameValuePair> params = params("phone", mobile);
        params.add(new BasicNameValuePair("code", code));
        return callUrl(urls.getPhoneUrl(), params, ResultF.class);
    }

    public ProductResponse getPrizeCode(String productId) {
        return callUrl(urls.getVerifyCodeUrl(), params("id", productId), ProductResponse.class);
    }

    public ShippingResponse getPrizeList(List<NameValuePair> params) {
        return callUrl(urls.getPrizeListUrl(), params, ShippingResponse.class);
    }

    public OrderListResponse getPrizeResult(List<NameValuePair> params) {
        return callUrl(urls.getPrizeResultUrl(), params, OrderListResponse.class);
    }

    /**
     * Returns a mutable single-pair list, because verifyPhone, LocationManager.login and
     * LocationManager.register all add further pairs to it. It is package-private so
     * LocationManager can reuse it.
     */
    static List<NameValuePair> params(String name, String value) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(name, value));
        return params;
    }
}
