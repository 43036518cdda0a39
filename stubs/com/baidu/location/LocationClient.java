/*
 * Stand-in for the Baidu location client. There is no location service here: a fix reaches the
 * listeners only after a test's own call to setFix, on start() or requestLocation().
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation fix;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private BDLocation lastKnown;

    public LocationClient(Context context) {
    }

    /** Stand-in only: the fix the next start() or requestLocation() delivers. */
    public static void setFix(BDLocation location) {
        fix = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        // The fix reaches listeners at once, on the calling thread, before start() returns; the
        // real client delivers fixes later, asynchronously.
        requestLocation();
    }

    public void stop() {
    }

    public int requestLocation() {
        if (fix != null) {
            lastKnown = fix;
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(fix);
            }
        }
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastKnown;
    }
}
