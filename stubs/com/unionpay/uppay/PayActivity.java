/* Stand-in for the UnionPay SDK's payment screen (the app only names its class). */
package com.unionpay.uppay;

import android.app.Activity;

public class PayActivity extends Activity {
}
