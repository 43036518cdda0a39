/* Stand-in for ShareSDK's base of app-defined platforms (the app only tests for it with instanceof). */
package cn.sharesdk.framework;

import android.content.Context;

public abstract class CustomPlatform extends Platform {
    protected CustomPlatform(Context context, int id, String name) {
        super(context, id, name);
    }
}
