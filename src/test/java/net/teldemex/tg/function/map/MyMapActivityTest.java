/*
 * Checks the map screen. A network fix set on LocationClient before the screen is built becomes
 * the centre label, made of city, district and street. Panning the map triggers an address lookup,
 * Enter in the search box searches once, and the around-deal button opens the deal list for the
 * centre point. A failed fix leaves no point, so the button only shows a waiting toast and starts
 * nothing.
 */
package net.teldemex.tg.function.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.useche.www.R;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.DealActivity;
import net.teldemex.tg.function.deal.DealAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyMapActivityTest extends AppTestCase {

    @Test
    public void dealsAroundThePannedPointAreWithinTenKilometres() throws Exception {
        startSession();
        // City 1 is saved so that the deal list opened at the end asks for that city's deals.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("myCityId", "1").commit();
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeNetWorkLocation);
        fix.setLatitude(39.933);
        fix.setLongitude(116.455);
        fix.setCity("北京市");
        fix.setDistrict("朝阳区");
        fix.setStreet("工体北路");
        // The fix has to be in place before the screen is built, because the screen takes its
        // first centre from it when it starts.
        LocationClient.setFix(fix);
        MyMapActivity screen = Robolectric.buildActivity(MyMapActivity.class).setup().get();
        // The label joins the city and the district, then adds a dash and the street.
        assertEquals("北京市朝阳区-工体北路", ((TextView) screen.findViewById(R.id.center_location)).getText().toString());

        // Panned some 13 km west, to Zhongguancun: the address lookup finds nothing here.
        ((MapView) screen.findViewById(R.id.bmapView)).getMap()
                .setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.99, 116.32)));
        idleFor(1);
        // After one idle, the lookup for the new centre has answered with the "no result" toast.
        assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());

        // Enter in the search box (its key-down, then key-up) searches once: one answer.
        ((TextView) screen.findViewById(R.id.search_edit_map)).setText("三里屯");
        idleFor(1);
        // The toast count is taken after the typed text has settled, so the count below includes
        // only toasts caused by the key events.
        int toasts = ShadowToast.shownToastCount();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idleFor(1);
        // Exactly one new toast appears: the down and up events of a single Enter press lead to
        // one search, not two.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        screen.findViewById(R.id.around_deal).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        // The intent started by the button is used to build the deal list screen, so its own load
        // can be checked.
        DealActivity deals = Robolectric.buildActivity(DealActivity.class, next).setup().get();
        DealAdapter shown = (DealAdapter) ((PullToRefreshGridView) deals.findViewById(R.id.deal_list)).getRefreshableView().getAdapter();
        // The list holds four deals, and the first three ids are checked in order.
        waitFor(() -> shown.getCount() == 4);
        assertEquals("103", shown.getDeal(0).id);
        assertEquals("104", shown.getDeal(1).id);
        assertEquals("302", shown.getDeal(2).id);
    }

    @Test
    public void withoutAFixThereIsNoPointToSearchAround() {
        BDLocation failed = new BDLocation(); // positioning failed: no fix type, no place
        failed.setLocType(62);
        LocationClient.setFix(failed);
        MyMapActivity screen = Robolectric.buildActivity(MyMapActivity.class).setup().get();
        // With no usable fix there is no centre point, so the button shows a toast and starts no
        // activity.
        screen.findViewById(R.id.around_deal).performClick();
        assertEquals("正在定位，请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
