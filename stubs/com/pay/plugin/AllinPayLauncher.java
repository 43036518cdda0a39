/* Stand-in for the AllinPay SDK's launcher: no payment plug-in here, so nothing starts and no result comes back. */
package com.pay.plugin;

import android.app.Activity;

public class AllinPayLauncher {
    public static void launch(Activity activity, String payData, String mode) {
    }
}
