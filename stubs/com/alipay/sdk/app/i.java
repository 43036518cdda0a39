/* Stand-in for the Alipay SDK's pay task under its obfuscated name: a(String) = pay(String). */
package com.alipay.sdk.app;

import android.app.Activity;

public class i extends PayTask {
    public i(Activity activity) {
        super(activity);
    }

    public String a(String orderInfo) {
        return pay(orderInfo);
    }
}
