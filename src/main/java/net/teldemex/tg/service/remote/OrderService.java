/*
 * Fetches deals, a deal's details and its comments, and posts a review. Each method hands a route
 * from ApiUrls and the caller's params to RemoteService, which reads the reply into the given
 * response class.
 */
package net.teldemex.tg.service.remote;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.service.response.ApiResponse;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.DealDetailResponse;
import net.teldemex.tg.service.response.OrderResponse;

import org.apache.http.NameValuePair;

public class OrderService extends RemoteService {

    public OrderService(Context context) {
        super(context);
    }

    /**
     * The product list URL is built from the params themselves, so the full URL goes to callUrl;
     * the same params are then sent with it.
     */
    public ApiResponse getProducts(List<NameValuePair> params) {
        return callUrl(urls.getProductAllUrl(params), params, ApiResponse.class);
    }

    public ApiResponse getRecommendDeals(List<NameValuePair> params) {
        return call(urls.getRecommendProductPath(), params, ApiResponse.class);
    }

    public DealDetailResponse getDealDetail(List<NameValuePair> params) {
        return call(urls.getProductInfoPath(), params, DealDetailResponse.class);
    }

    public OrderResponse getComments(List<NameValuePair> params) {
        return call(urls.getCommentListPath(), params, OrderResponse.class);
    }

    /** Posts a review; its photo (commentimg) goes as the file itself. */
    public ApiResponse2 submitComment(List<NameValuePair> params) {
        // This call bypasses call, because call has no way to name the file param. The route is
        // still made absolute with urls.getUrl, as call does.
        return ApiClient.getInstance(context).request(urls.getUrl(urls.getCommentSavePath()), params, "commentimg", ApiResponse2.class);
    }
}
