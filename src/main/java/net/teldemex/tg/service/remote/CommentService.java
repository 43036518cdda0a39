/*
 * Fetches invite and rebate data: each method passes a path from urls, together with the caller's
 * parameter list, to the inherited call and gets back the response class it names.
 */
package net.teldemex.tg.service.remote;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.service.response.InviteInfoResponse;
import net.teldemex.tg.service.response.InviteListResponse;
import net.teldemex.tg.service.response.OrderDetail;

import org.apache.http.NameValuePair;

public class CommentService extends RemoteService {

    public CommentService(Context context) {
        super(context);
    }

    /**
     * Nothing is added to params here, so everything the server needs must already be in the
     * caller's list.
     */
    public InviteInfoResponse getInviteInfo(List<NameValuePair> params) {
        return call(urls.getRebatePercentPath(), params, InviteInfoResponse.class);
    }

    public InviteListResponse getInviteList(List<NameValuePair> params) {
        return call(urls.getRebateSumPath(), params, InviteListResponse.class);
    }

    public OrderDetail getRebateDetail(List<NameValuePair> params) {
        return call(urls.getRebateListPath(), params, OrderDetail.class);
    }
}
