/*
 * Reads the mixed category tree and changes the member's password through the call of
 * RemoteService.
 */
package net.teldemex.tg.service.remote;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.CategoryResponse2;

import org.apache.http.NameValuePair;

public class UserService extends RemoteService {

    public UserService(Context context) {
        super(context);
    }

    public CategoryResponse2 getMixedCategories() {
        // Passes null as params, since this request carries no fields of its own.
        return call(urls.getMixedCatalogPath(), null, CategoryResponse2.class);
    }

    public ApiResponse2 changePassword(List<NameValuePair> params) {
        return call(urls.getUpdatePasswordPath(), params, ApiResponse2.class);
    }
}
