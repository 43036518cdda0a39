/*
 * Sends the member's feedback through the shared call of RemoteService and reads the reply as an
 * ApiResponse2.
 */
package net.teldemex.tg.service.remote;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.service.response.ApiResponse2;

import org.apache.http.NameValuePair;

public class ProductService extends RemoteService {

    public ProductService(Context context) {
        super(context);
    }

    public ApiResponse2 submitFeedback(List<NameValuePair> params) {
        return call(urls.getFeedbackPath(), params, ApiResponse2.class);
    }
}
