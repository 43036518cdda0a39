/* Stand-in for the UnionPay SDK's launcher under its obfuscated name: a = startPayByJAR. */
package com.unionpay;

import android.app.Activity;

public class a_2 {
    public static void a(Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String orderInfo, String mode) {
        UPPayAssistEx.startPayByJAR(activity, payActivity, spId, sysProvider, orderInfo, mode);
    }
}
