/* Stand-in for the 99bill (快钱) SDK's payment launcher under its obfuscated name: a = PayLauncher.startPay. */
package com.brilavia.ui;

import com.brilavia.entity.PayParams;

public class j {
    public static void a(PayParams params) {
        PayLauncher.startPay(params);
    }
}
