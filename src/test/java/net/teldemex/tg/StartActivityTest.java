/*
 * Robolectric tests of the splash screen. On start it fetches the session token, categories, sort
 * types and city districts into the application object. After a delay it opens the city picker
 * when no city is saved. When the preferences hold a city, it opens the main tab screen and loads
 * that city's districts.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import net.teldemex.tg.citylist.CityListActivity;
import net.teldemex.tg.service.model.Category;
import net.teldemex.tg.service.remote.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTestCase {

    @Test
    public void firstStartFetchesTheSessionDataAndOpensTheCityPicker() throws Exception {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        TeldeMexApplication app = app();
        // The three lists arrive separately, so the test waits until all of them are set.
        waitFor(() -> app.getCategories() != null && app.getSortTypes() != null
                && app.getCityDistricts() != null);

        String token = LocationManager.getInstance(app).getSessionId();
        assertNotNull(token);
        // The application keeps the same token that the location manager's session holds.
        assertEquals(token, app.getToken());
        assertTrue(app.getCategories().contains(new Category("1", null, null)));
        assertTrue(app.getCategories().contains(new Category("countdown", null, null)));
        assertEquals("location", app.getSortTypes().get(1).name);
        assertEquals("400-000-0000", app.getCityDistricts().servicePhone);

        // Idles past the splash delay, after which the next screen has been started and the splash
        // is finishing.
        idleFor(4);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedCityLoadsItsDistrictsAndOpensTheMainScreen() throws Exception {
        // commit writes synchronously, so the splash built next already sees the saved city.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("myCityId", "1").putString("myCityName", "北京").commit();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        TeldeMexApplication app = app();

        idleFor(4);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivityb.class.getName(), next.getComponent().getClassName());
        // The districts load after the main screen has been started, so they are waited on
        // separately.
        waitFor(() -> app.getDistricts() != null);
        assertEquals("朝阳区", app.getDistricts().groups.get(0).name);
        assertEquals(2, app.getDistricts().areas.size());
    }
}
