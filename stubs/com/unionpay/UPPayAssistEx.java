/* Stand-in for the UnionPay SDK's launcher: no payment plug-in here, so nothing starts and no result comes back. */
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String orderInfo, String mode) {
    }
}
