/* Stand-in for OnekeyShare's platform helper: tells which of the stand-in platforms have user accounts. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class ShareCore {
    private static final List<String> WITH_USER_INFO = Arrays.asList("QQ", "QZone", "SinaWeibo", "Wechat");

    public static boolean canGetUserInfo(Context context, String platform) {
        return WITH_USER_INFO.contains(platform);
    }
}
