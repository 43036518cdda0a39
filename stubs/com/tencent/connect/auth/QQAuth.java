/* Stand-in for the QQ SDK's session holder: no QQ sign-in here, so the session is never valid. */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final QQToken token = new QQToken();

    private QQAuth() {
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public boolean isSessionValid() {
        return false;
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * Does nothing, whereas the SDK's logout clears the token.
     */
    public void logout(Context context) {
    }
}
