/* Stand-in for the AllinPay SDK's launcher under its obfuscated name: a = launch. */
package com.a.a;

import android.app.Activity;

import com.pay.plugin.AllinPayLauncher;

public class a_2 {
    public static void a(Activity activity, String payData, String mode) {
        AllinPayLauncher.launch(activity, payData, mode);
    }
}
