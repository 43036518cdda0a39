/*
 * Covers checkout: delivery companies, order info, creating and updating orders, wallet, bill and
 * yeepay payment, the gateway, payment verification and the member's order list. Two calling
 * styles appear: some methods pass a path and the parameter list to call, while others have urls
 * build a full URL, sometimes from the parameters, and hand it to callUrl.
 */
package net.teldemex.tg.service.remote;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.service.response.ActionResponse;
import net.teldemex.tg.service.response.AddressResponse;
import net.teldemex.tg.service.response.ApiResult;
import net.teldemex.tg.service.response.CartSummaryResponse;
import net.teldemex.tg.service.response.CommentResponse;
import net.teldemex.tg.service.response.CouponInfo;
import net.teldemex.tg.service.response.ItemResponse;
import net.teldemex.tg.service.response.OrderStatusResponse;
import net.teldemex.tg.service.response.PaymentResponse2;

import org.apache.http.NameValuePair;

public class CouponService extends RemoteService {

    public CouponService(Context context) {
        super(context);
    }

    public CartSummaryResponse getExpressList(List<NameValuePair> params) {
        return call(urls.getExpressListPath(), params, CartSummaryResponse.class);
    }

    public ApiResult getOrderInfo(List<NameValuePair> params) {
        return call(urls.getOrderInfoPath(), params, ApiResult.class);
    }

    /**
     * The parameter list goes only into getCreateOrderUrl; callUrl itself receives null for its
     * parameters.
     */
    public ApiResult createOrder(List<NameValuePair> params) {
        return callUrl(urls.getCreateOrderUrl(params), null, ApiResult.class);
    }

    public ActionResponse putOrder(List<NameValuePair> params) {
        return callUrl(urls.getPutOrderUrl(params), null, ActionResponse.class);
    }

    /**
     * The order id reaches the server only through the URL that getWalletPayUrl builds.
     */
    public OrderStatusResponse payWithWallet(String orderId) {
        return callUrl(urls.getWalletPayUrl(orderId), null, OrderStatusResponse.class);
    }

    public CommentResponse createBillPayment(List<NameValuePair> params) {
        return call(urls.getKuaibillPath(), params, CommentResponse.class);
    }

    public AddressResponse createYeePayment(List<NameValuePair> params) {
        return call(urls.getYeepayPath(), params, AddressResponse.class);
    }

    public PaymentResponse2 getPayment(List<NameValuePair> params) {
        return call(urls.getGatewayPath(), params, PaymentResponse2.class);
    }

    /**
     * Unlike getPayment, this sends the list through callUrl against a fixed URL.
     */
    public CouponInfo verifyPayment(List<NameValuePair> params) {
        return callUrl(urls.getVerifyPaymentUrl(), params, CouponInfo.class);
    }

    /**
     * Follows the same pattern as createOrder: the list goes into the URL builder, and callUrl
     * receives null.
     */
    public ItemResponse getMyOrders(List<NameValuePair> params) {
        return callUrl(urls.getMyOrdersUrl(params), null, ItemResponse.class);
    }
}
