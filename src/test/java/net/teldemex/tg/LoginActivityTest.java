/*
 * Exercises LoginActivity: a password login, a rejected and an empty one, a WeChat sign-in through
 * WXEntryActivity, and the forgotten-password web page. openLogin gives each test a fresh session
 * and screen. A success shows as the screen finishing with RESULT_OK and the member being stored
 * in ServiceHolder and LocationManager.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.useche.www.R;
import cn.useche.www.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import desire.Web2Java;

import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.function.account.FindPasswordActivity;
import net.teldemex.tg.service.remote.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    private LoginActivity screen;

    @Before
    public void openLogin() {
        // The session starts before the screen exists, as the base class's login does when there
        // is no token.
        startSession();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String name, String password) {
        ((TextView) screen.findViewById(R.id.edit_username)).setText(name);
        ((TextView) screen.findViewById(R.id.edit_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void passwordLoginStoresTheMemberAndAnswersOk() throws Exception {
        submit("zhangsan", "zhang123456");
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("zhangsan", ServiceHolder.getService(app()).userName);
        // The account LocationManager stored must carry the id the Backend gives this member.
        assertEquals("1", new LocationManager(app()).getAccount().id);
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldKeepsTheScreen() throws Exception {
        submit("zhangsan", "wrong-password");
        // The server's rejection arrives as a toast after the background request, so the test
        // waits for it.
        waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
        submit("zhangsan", "");
        // An empty password is refused before any request: the toast is already the latest right
        // after the click, with no wait.
        assertEquals(screen.getString(R.string.error_320), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Neither attempt may leave a member in ServiceHolder.
        assertFalse(ServiceHolder.hasService(app()));
    }

    @Test
    public void weChatSignsInOnlyWithTheCodeWeChatGives() throws Exception {
        // QQ login is hidden, so only the WeChat button is tried.
        assertEquals(View.GONE, screen.findViewById(R.id.qq_login).getVisibility());
        screen.findViewById(R.id.weixin_login).performClick();
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        idleFor(1);
        // A WXEntryActivity built with no response queued, followed by a second of idling, must
        // not sign anyone in.
        assertFalse(screen.isFinishing());

        SendAuth.Resp granted = new SendAuth.Resp();
        granted.code = "wx-zhangsan";
        // After standInOnlyRespond, the next WXEntryActivity hands over this response with its
        // code, and the sign-in that follows finishes the screen.
        WXAPIFactory.standInOnlyRespond(granted);
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        waitFor(screen::isFinishing);
        assertEquals("zhangsan", ServiceHolder.getService(app()).userName);
    }

    @Test
    public void theForgottenPasswordPageClosesThroughItsBridgeAndOpensOtherSitesOutside() {
        screen.findViewById(R.id.find_password).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The forgotten-password page is built from the intent the button started.
        FindPasswordActivity page = Robolectric.buildActivity(FindPasswordActivity.class, next).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("https://www.shop.example/index.php?mod=wap&code=get_password", shadowOf(web).getLastLoadedUrl());
        // A URL on another host is taken over (true) and sent out as an ACTION_VIEW intent instead
        // of loading in the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        // A URL on the shop host loads in the WebView itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.shop.example/index.php?mod=wap&code=reset");
        assertEquals("https://www.shop.example/index.php?mod=wap&code=reset", shadowOf(web).getLastLoadedUrl());
        ((Web2Java.Bridge) shadowOf(web).getJavascriptInterface("demo")).onresponse();
        // The onresponse call just above, on the interface registered under demo, is what finishes
        // the page.
        assertTrue(page.isFinishing());
    }
}
