/*
 * Robolectric tests of the city picker. Cities load into an adapter sorted by pinyin, with an A–Z
 * bar of their initials, a search filter, and a GPS row filled from a LocationClient fix. Picking
 * a city saves myCityId, sets the application's city name, starts the main tab screen and loads
 * that city's districts.
 */
package net.teldemex.tg.citylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.useche.www.R;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.MainTabActivityb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CityListActivityTest extends AppTestCase {

    @Test
    public void pickingAFilteredCitySavesItAndGoesHome() throws Exception {
        startSession();
        // Only created at first, so that the bar can be drawn between creation and the rest of the
        // lifecycle.
        ActivityController<CityListActivity> shown = Robolectric.buildActivity(CityListActivity.class).create();
        View bar = shown.get().findViewById(R.id.citylist_alpha_bar);
        bar.draw(new Canvas()); // drawn before the cities and their letters arrive
        CityListActivity screen = shown.start().postCreate(null).resume().visible().get();
        // The five cities arrive in the background.
        waitFor(() -> screen.getAdapter().getCount() == 5);
        // Sorted by pinyin: beijing, guangzhou, hangzhou, shanghai, zhongqing.
        assertEquals("北京", screen.getAdapter().getCity(0).name);
        assertEquals("上海", screen.getAdapter().getCity(3).name);

        // The A–Z bar holds the cities' initials; touching one shows it over the list.
        assertEquals("*BGHSZ", new String(screen.getAdapter().getLetters()));
        // The bar holds six letters, so a touch at 4.5/6 of its height falls in slot 4 (counting
        // from 0) of "*BGHSZ", which is S.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 4.5f / 6, 0));
        assertEquals("S", screen.getFloatView().getText().toString());
        // S's position is 5 while Shanghai's city index is 3, so adapter positions and city
        // indexes are counted differently.
        assertEquals(5, screen.getAdapter().getPositionForSection('S'));

        ((EditText) screen.findViewById(R.id.citylist_search)).setText("sh");
        // Of the five pinyin names only "shanghai" contains "sh".
        assertEquals(1, screen.getAdapter().getCount());
        ListView list = screen.getListView();
        list.performItemClick(null, 0, 0);

        // Shanghai is saved under city id "2".
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app()).getString("myCityId", null));
        assertEquals("上海", app().getCityName());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainTabActivityb.class.getName(), next.getComponent().getClassName());
        // The districts load after the main screen has been started.
        waitFor(() -> app().getDistricts() != null);
        assertEquals("浦东新区", app().getDistricts().groups.get(0).name);
    }

    @Test
    public void theLocatedCityIsOfferedInTheGpsRow() throws Exception {
        startSession();
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeNetWorkLocation);
        fix.setCity("北京市");
        // The fix is set before the screen is built, so the screen's location request receives it.
        LocationClient.setFix(fix);
        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class).setup().get();
        waitFor(() -> screen.getAdapter().getCount() == 5);

        // The GPS button sits in a row of the list, so it is looked up through the list view.
        Button gps = (Button) screen.getListView().findViewById(R.id.city_loc_button);
        assertTrue(gps.isEnabled());
        // The located "北京市" is offered as "北京", without its trailing 市.
        assertEquals("北京", gps.getText().toString());
        gps.performClick();
        // Beijing is saved under city id "1".
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app()).getString("myCityId", null));
        assertEquals(MainTabActivityb.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
