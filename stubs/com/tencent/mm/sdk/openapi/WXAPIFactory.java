/* Stand-in for the WeChat SDK's API factory: no WeChat app here, so requests go nowhere and nothing comes back. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static BaseResp pending;

    /** Stand-in only: the answer the next handled intent delivers, as WeChat would. */
    public static void standInOnlyRespond(BaseResp resp) {
        pending = resp;
    }

    /** Does not touch the context: the app calls this from field initialisers, before onCreate. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChatApi();
    }

    private static class NoWeChatApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /** No WeChat app to hand the request to: it is not sent. */
        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        /** Nothing comes back from WeChat unless a test set an answer. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // The intent is never read, unlike the SDK, which takes the answer from its extras;
            // each set answer is delivered once, then cleared.
            BaseResp resp = pending;
            pending = null;
            if (resp != null) {
                handler.onResp(resp);
            }
            return resp != null;
        }
    }
}
