/*
 * Lists the member's coupons, verifies one, and checks or uses up a coupon by its number and
 * password, each through the call methods of RemoteService.
 */
package net.teldemex.tg.service.remote;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.service.response.CategoryList;
import net.teldemex.tg.service.response.CouponResponse2;
import net.teldemex.tg.service.response.CouponVerifyResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopService extends RemoteService {

    public ShopService(Context context) {
        super(context);
    }

    public CouponResponse2 getCoupons(List<NameValuePair> params) {
        return call(urls.getCouponListPath(), params, CouponResponse2.class);
    }

    public CouponVerifyResponse verifyCoupon(List<NameValuePair> params) {
        // ApiUrls gives the check URL whole, so it goes to callUrl instead of call.
        return callUrl(urls.getCheckCouponUrl(), params, CouponVerifyResponse.class);
    }

    /**
     * Builds its own params from the two strings, number first and then password; consumeCoupon
     * sends the same pair.
     */
    public CategoryList getCouponInfo(String number, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("number", number));
        params.add(new BasicNameValuePair("password", password));
        return call(urls.getCouponInfoPath(), params, CategoryList.class);
    }

    /** Uses up a checked coupon. ApiUrls has no route for it. */
    public CategoryList consumeCoupon(String number, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("number", number));
        params.add(new BasicNameValuePair("password", password));
        // The route is a literal path, but call still passes it through urls.getUrl like the
        // routes from ApiUrls.
        return call("/coupon/consume", params, CategoryList.class);
    }
}
