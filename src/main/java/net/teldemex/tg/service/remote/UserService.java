package net.teldemex.tg.service.remote;

import android.content.Context;

import net.teldemex.tg.service.response.CategoryResponse2;

public class UserService extends RemoteService {

    public UserService(Context context) {
        super(context);
    }

    public CategoryResponse2 getShopDetail() {
        return call(urls.getMixedCatalogPath(), null, CategoryResponse2.class);
    }
}
