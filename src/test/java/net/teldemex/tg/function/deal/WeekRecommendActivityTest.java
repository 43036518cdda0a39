/*
 * Drives the home tab of the main tab screen through a started session. It saves a city in the
 * default shared preferences, waits for that city's week-deal grid and its topic rows to fill, and
 * opens a topic's deal list. It then changes city by setting the app's city and sending the
 * "tg_cityswich_ok" broadcast, and checks that the grid reloads. Every step reuses the one home
 * activity and grid fetched at the start, so the steps must run in this order.
 */
package net.teldemex.tg.function.deal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.MainTabActivityb;
import net.teldemex.tg.service.model.Deal;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeekRecommendActivityTest extends AppTestCase {

    @Test
    public void theHomeTabShowsTheCitysDealsAndReloadsOnCityChange() throws Exception {
        startSession();
        // The city id and name are saved before the main screen is built, because the home tab
        // reads them on its first load; the top bar then shows the saved name.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("myCityId", "1").putString("myCityName", "北京").commit();
        MainTabActivityb main = Robolectric.buildActivity(MainTabActivityb.class).setup().get();
        // The home tab is looked up by its "home" id in the tab host's local activity manager, so
        // its views are the ones the tab actually shows.
        WeekRecommendActivity home = (WeekRecommendActivity) main.getLocalActivityManager().getActivity("home");
        GridView grid = (GridView) home.findViewById(R.id.gv_week_deal);
        // City 1 yields seven deals, and the name of the first ties the grid to that city's data.
        waitFor(() -> grid.getAdapter().getCount() == 7);
        assertEquals("川味火锅双人餐", ((Deal) grid.getAdapter().getItem(0)).name);
        assertEquals("北京", ((TextView) home.findViewById(R.id.topbar_tv_two)).getText().toString());
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.topic_layout)).getChildCount() == 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.root_view).getVisibility());

        // a topic of deals opens its list
        ((ViewGroup) home.findViewById(R.id.topic_layout)).getChildAt(1).performClick();
        TopicListActivity topic = next(main, TopicListActivity.class);
        ListView topicDeals = (ListView) topic.findViewById(R.id.list);
        waitFor(() -> topicDeals.getAdapter() != null);
        assertEquals(2, topicDeals.getAdapter().getCount());

        // Both the id and the name are set on the app before the broadcast, since the broadcast
        // intent itself carries no city.
        app().setCityId("2");
        app().setCityName("上海");
        app().sendBroadcast(new Intent("tg_cityswich_ok"));
        waitFor(() -> "本帮菜四人餐".equals(((Deal) grid.getAdapter().getItem(0)).name));
        assertEquals("上海", ((TextView) home.findViewById(R.id.topbar_tv_two)).getText().toString());

        // a city with no deals shows its empty text and no other city's deal
        endBackgroundTasks(); // a change while the page loads starts no reload
        // Idling once after the earlier load's tasks end leaves the page idle, so the next
        // broadcast reloads it instead of being ignored.
        idleFor(1);
        app().setCityId("3");
        app().sendBroadcast(new Intent("tg_cityswich_ok"));
        // A zero count also proves that the grid dropped the previous city's rows rather than
        // keeping them.
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_text).getVisibility());

        // a city with one deal shows it
        endBackgroundTasks();
        idleFor(1);
        app().setCityId("4");
        app().sendBroadcast(new Intent("tg_cityswich_ok"));
        // A single deal is enough to hide the empty text again; the same end-then-idle steps come
        // first, for the same reason.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(View.GONE, home.findViewById(R.id.empty_text).getVisibility());
    }
}
