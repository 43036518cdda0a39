/* Stand-in for the QQ SDK's access token: there is never a signed-in session here. */
package com.tencent.connect.auth;

public class QQToken {
    QQToken() {
    }
}
