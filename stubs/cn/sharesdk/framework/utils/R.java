/* Replacement for ShareSDK's small resource/screen helper class: dp conversion, screen width, cache path, string lookup by name. */
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {
    public static int dipToPx(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The app's cache folder (or its sub-folder {@code category}), created if missing, ending with a separator. */
    public static String getCachePath(Context context, String category) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (category != null) {
            dir = new File(dir, category);
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Id of the app's string resource with this name, or 0 when there is none. */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
