/* Stand-in for the 99bill (快钱) SDK's payment parameters under their obfuscated name: same as PayParams. */
package com.brilavia.d;

import android.app.Activity;
import android.view.View;

import com.brilavia.entity.OrderInfo;
import com.brilavia.entity.PayParams;

public class b extends PayParams {
    public b(Activity activity, Class<?> mainActivityClass, View anchorView, String packageName,
            String activityName, String partnerId, String partnerKey, String partnerUserId,
            String bankId, String payType, String reserved, String remark, String payUrl,
            OrderInfo orderInfo) {
        super(activity, mainActivityClass, anchorView, packageName, activityName, partnerId,
                partnerKey, partnerUserId, bankId, payType, reserved, remark, payUrl, orderInfo);
    }
}
