/* Stand-in for the QQ SDK's entry point: no QQ sign-in here, so login answers cancelled. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void loginWithOEM(Activity activity, String scope, IUiListener listener,
            String registerChannel, String installChannel, String businessId) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
