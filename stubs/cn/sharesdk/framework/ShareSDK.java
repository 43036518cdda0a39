/* Stand-in for the ShareSDK social-sharing service: nothing to start or stop here; it lists a fixed set of platforms, none authorised. */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ShareSDK {
    /** The platforms this stand-in offers: ids as the app's icon tables use them, with their names. */
    private static final int[] PLATFORM_IDS = {10, 20, 30, 40, 50, 70, 80};
    private static final String[] PLATFORM_NAMES = {
            "Email", "ShortMessage", "QQ", "QZone", "SinaWeibo", "WechatMoments", "Wechat"};

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform[] getPlatformList(Activity activity) {
        return getPlatformList((Context) activity).toArray(new Platform[0]);
    }

    public static List<Platform> getPlatformList(Context context) {
        List<Platform> platforms = new ArrayList<Platform>();
        // This stub always lists these seven platforms, while ShareSDK lists the platforms
        // configured for the app.
        for (int i = 0; i < PLATFORM_IDS.length; i++) {
            platforms.add(new Platform(context, PLATFORM_IDS[i], PLATFORM_NAMES[i]));
        }
        return platforms;
    }

    /**
     * Stand-in only, for tests: marks the named platform as authorised and stores the nickname
     * (null leaves it unset) in its db, as if the user had signed in.
     */
    public static void standInOnlyAuthorize(String platformName, String nickname) {
        PlatformDb db = PlatformDb.of(platformName);
        db.setValid(true);
        db.put("nickname", nickname);
    }

    /** Stand-in only, for tests: forgets every authorisation. */
    public static void standInOnlyReset() {
        PlatformDb.clearAll();
    }
}
