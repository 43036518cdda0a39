/* Stand-in for the JPush push service: no push service runs here, so its calls do nothing. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
    }

    /**
     * The callback is never called here; JPush reports through it.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
    }
}
