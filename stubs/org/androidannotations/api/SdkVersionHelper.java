/* Stand-in for the AndroidAnnotations API's SDK version helper: reports the running platform's SDK level. */
package org.androidannotations.api;

import android.os.Build;

public final class SdkVersionHelper {

    private SdkVersionHelper() {
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
