/*
 * Checks the screen that binds third-party accounts for sharing. It shows a row for each account
 * with its nickname or an unbound label; tapping a bound account unbinds it, and tapping an
 * unbound one asks for authorization, which here is cancelled. The second test checks that a bound
 * account whose nickname can no longer be fetched does not make the screen ask again and again.
 * ShareSDK is reset, and QQ is authorized as 小明, before each activity is built, so the screen
 * reads a known state.
 */
package net.teldemex.tg.function.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.useche.www.R;

import net.teldemex.tg.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ShareOuthActivityTest extends AppTestCase {

    @Test
    public void theAccountsShowTheirNicknamesAndATapUnbindsOrAsksToBind() throws Exception {
        ShareSDK.standInOnlyReset();
        ShareSDK.standInOnlyAuthorize("QQ", "小明");
        ShareOuthActivity share = Robolectric.buildActivity(ShareOuthActivity.class).setup().get();
        LinearLayout list = (LinearLayout) share.findViewById(R.id.llshare);
        // QQ, QZone and Sina Weibo can report a user; the rows are parted by dividers.
        assertEquals(5, list.getChildCount());
        View qq = list.getChildAt(0), qzone = list.getChildAt(2);
        assertEquals("QQ", text(qq, R.id.text));
        assertEquals("小明", text(qq, R.id.username));
        String unbound = share.getString(R.string.share_deal_settings_username_unbind);
        assertEquals(unbound, text(qzone, R.id.username));

        // A bound account is unbound at once by the tap, so its row switches to the unbound label
        // without waiting.
        qq.performClick();
        assertEquals(unbound, text(qq, R.id.username));
        // The tap on unbound QZone asks for authorization, which comes back cancelled with the
        // toast below, and the row stays unbound.
        qzone.performClick();
        waitFor(() -> ShadowToast.showedToast("用户取消授权操作"));
        assertEquals(unbound, text(qzone, R.id.username));
    }

    @Test
    public void aBoundAccountWhoseNameCannotBeFetchedIsNotAskedAgainAndAgain() {
        ShareSDK.standInOnlyReset();
        ShareSDK.standInOnlyAuthorize("QQ", "小明");
        ShareOuthActivity share = Robolectric.buildActivity(ShareOuthActivity.class).setup().get();
        // The nickname is taken away after the screen has been built, so any later refresh cannot
        // fetch it.
        ShareSDK.standInOnlyAuthorize("QQ", null); // the nickname is gone
        ((LinearLayout) share.findViewById(R.id.llshare)).getChildAt(2).performClick(); // QZone, cancelled
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most five main-looper tasks. A screen that kept asking for the missing nickname
        // would leave the looper busy, and the isIdle check after the loop would fail.
        for (int i = 0; i < 5 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertEquals(2, ShadowToast.shownToastCount()); // QZone's cancel, then QQ's once
    }
}
