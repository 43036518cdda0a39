/* Stand-in for the Baidu map SDK's initialiser: the map engine is not rebuilt here, so it does nothing. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
