/*
 * Adds no calls of its own; it only passes the context on to RemoteService.
 */
package net.teldemex.tg.service.remote;

import android.content.Context;

public class CityService extends RemoteService {

    public CityService(Context context) {
        super(context);
    }
}
