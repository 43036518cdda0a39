/*
 * Checks the take-out web screen: the address it loads with the app code, the session token and
 * is_client=1, how its WebViewClient splits links between itself and the system browser, and that
 * the page's "demo" JavaScript bridge closes it. It also checks that NoTitleWeb loads exactly the
 * URL given in its extra.
 */
package net.teldemex.tg.function.waimai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.useche.www.R;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.common.web.NoTitleWeb;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WMWebAtyTest extends AppTestCase {

    @Test
    public void theTakeOutPageOpensWithTheSessionAndClosesWhenThePageSaysDone() throws Exception {
        startSession();
        WMWebAty waimai = Robolectric.buildActivity(WMWebAty.class).setup().get();
        WebView web = (WebView) waimai.findViewById(R.id.webview);
        assertEquals("https://wm.example/m.php?appcode=YOUR_APP_CODE&token=" + app().getToken() + "&is_client=1",
                shadowOf(web).getLastLoadedUrl());
        // A link to another site leaves the view (and its bridge) for the system's browser.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/");
        assertEquals("http://other.example/", shadowOf(waimai).getNextStartedActivity().getDataString());
        // A link on the take-out site itself stays in the WebView and is loaded there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://wm.example/m.php?mod=order");
        assertEquals("https://wm.example/m.php?mod=order", shadowOf(web).getLastLoadedUrl());
        // The bridge is looked up by its JavaScript name and its onresponse method is called by
        // reflection, as a script on the page would call it; the screen must then be finishing.
        Object bridge = shadowOf(web).getJavascriptInterface("demo");
        bridge.getClass().getMethod("onresponse").invoke(bridge);
        assertTrue(waimai.isFinishing());

        // The same page without a title bar, for any address.
        Intent page = new Intent(app(), NoTitleWeb.class).putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", "http://wm.example/m.php?mod=order");
        NoTitleWeb plain = Robolectric.buildActivity(NoTitleWeb.class, page).setup().get();
        assertEquals("http://wm.example/m.php?mod=order", shadowOf((WebView) plain.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
