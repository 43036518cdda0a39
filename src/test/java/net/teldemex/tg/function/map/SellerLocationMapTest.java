/*
 * Checks the seller location map and the route screens it leads to. The seller travels in the ARG1
 * extra, and positionAt gives the app a city and a last position. The distance from that position
 * to the seller picks the mode of the first panel: transit when the seller is far away or has no
 * coordinates, walking when it is under 500 m. Once a fix arrives, the first panel opens the route
 * plan screen on foot; that screen shows the seller's address, can swap its two ends, and draws
 * nothing when no route is found.
 */
package net.teldemex.tg.function.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.useche.www.R;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.service.model.CityInfo;
import net.teldemex.tg.service.model.Seller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SellerLocationMapTest extends AppTestCase {

    /**
     * Common prefix of the intent extra keys read by these screens.
     */
    private static final String EXTRA = "net.teldemex.tg.intent.extra.";

    private Seller seller() {
        // A fresh seller is built on every call, so a test can blank its coordinates without
        // touching other openings.
        Seller seller = new Seller();
        seller.id = "s1";
        seller.address = "朝阳区三里屯路19号";
        seller.latitude = "39.9335";
        seller.longitude = "116.4540";
        return seller;
    }

    /** The app knows its city and last position, as after the start. */
    private void positionAt(double latitude, double longitude) {
        // Both city fields and the position are written to the app, so the map can measure its
        // distance to the seller before any fix arrives.
        CityInfo city = new CityInfo();
        city.name = "北京";
        city.cityName = "北京";
        app().setDistricts(city);
        app().setLatitude(latitude);
        app().setLongitude(longitude);
    }

    private SellerLocationMap open() {
        return open(seller());
    }

    private SellerLocationMap open(Seller seller) {
        // The seller goes in the ARG1 extra; setup runs the screen through create and resume, so
        // the screen reads the seller at once.
        return Robolectric.buildActivity(SellerLocationMap.class,
                new Intent(app(), SellerLocationMap.class).putExtra(EXTRA + "ARG1", seller)).setup().get();
    }

    @Test
    public void theMapWaitsForAFixAndLeadsANearSellerOnFootToRoutesNotFound() throws Exception {
        // far away and no fix yet: transit first, and the panels wait for the fix
        positionAt(39.9830, 116.3160);
        // Worked distance: from 39.9830, 116.3160 to the seller at 39.9335, 116.4540 is about 5.5
        // km north-south and 11.8 km east-west, roughly 13 km, which is far enough for transit.
        SellerLocationMap far = open();
        assertEquals("公交", text(far, R.id.first_button_text));
        far.findViewById(R.id.second_panel).performClick();
        // Before a fix arrives, the second panel starts nothing and only shows a toast asking the
        // user to wait for the seller's position.
        assertNull(shadowOf(far).getNextStartedActivity());
        assertEquals("请稍等,正在获取商家位置信息", ShadowToast.getTextOfLatestToast());

        Seller unplaced = seller(); // the server left its coordinates blank: far away, by bus
        unplaced.latitude = "";
        unplaced.longitude = "";
        // Blank coordinates also give transit, so a seller with no position counts as far away,
        // not as a point next to the user.
        assertEquals("公交", text(open(unplaced), R.id.first_button_text));

        positionAt(39.9340, 116.4545);
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeGpsLocation);
        fix.setLatitude(39.9341);
        fix.setLongitude(116.4546);
        // The GPS fix lies about 15 m from the saved position, and the seller is about 70 m away
        // (0.0005° of latitude is about 55 m, 0.0005° of longitude about 43 m), which is under 500
        // m.
        LocationClient.setFix(fix);
        SellerLocationMap map = open();
        // under 500 m the first panel walks; the map stand-in finds no address
        assertEquals("步行", text(map, R.id.first_button_text));
        assertEquals("公交", text(map, R.id.third_button_text));
        idleFor(1);
        assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
        // The app's latitude now equals the fix, so the screen wrote the fix back to the app.
        assertEquals(39.9341, app().getLatitude(), 1e-9);

        map.findViewById(R.id.first_panel).performClick();
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
        // The route screen is asked for mode 2 in ARG1, which it shows as the walk tab being
        // selected.
        assertEquals(2, route.getIntExtra(EXTRA + "ARG1", -1));

        RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, route).setup().get();
        idleFor(1);
        assertTrue(plan.findViewById(R.id.walk).isSelected());
        assertEquals("朝阳区三里屯路19号", text(plan, R.id.to_add));
        ListView routes = (ListView) plan.findViewById(R.id.pager).findViewById(R.id.list);
        // The route list is empty and its loading view is gone, so a search that finds nothing
        // still ends the loading state.
        assertEquals(0, routes.getAdapter().getCount());
        assertEquals(View.GONE, plan.findViewById(R.id.pager).findViewById(R.id.data_load).getVisibility());
        // The exchange button swaps the ends: the destination becomes the user's own position
        // label, and the origin becomes the seller's address.
        plan.findViewById(R.id.exchange).performClick();
        idleFor(1);
        assertEquals("我的位置", text(plan, R.id.to_add));
        assertEquals("朝阳区三里屯路19号", text(plan, R.id.from_add));

        // the screen a route row opens draws nothing when the search finds no route
        RoutePlanMapActivity line = Robolectric.buildActivity(RoutePlanMapActivity.class,
                new Intent(app(), RoutePlanMapActivity.class).putExtra(EXTRA + "TYPE", 2)
                        .putExtra(EXTRA + "ARG1", 0).putExtra(EXTRA + "EXTRA_SELLER", seller())).setup().get();
        idleFor(1);
        // The screen was opened with TYPE 2, route index 0 in ARG1 and the seller in EXTRA_SELLER;
        // its road label stays empty and its drawer stays closed.
        assertEquals("", text(line, R.id.road));
        assertFalse(line.drawer.isOpened());
    }
}
