/*
 * Drives the favourites list from the deal pages that fill it: a deal is favourited on its detail
 * screen, then the list is reached through the main tab screen's mine tab and its rows are
 * checked. openDeal and fromHub are shared by all three tests. Each test builds its activities
 * with Robolectric and polls with waitFor until asynchronous loads end, so every assertion runs
 * only after the view state a load sets. The logged-out test needs a started session and the city
 * preference; the member tests log in first, and one of them reads the favourites through
 * ApiFacade to know how many rows to expect.
 */
package net.teldemex.tg.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.DealActivity;
import net.teldemex.tg.MainTabActivityb;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.function.deal.DealAdapter;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.service.adapter.DealListAdapter;
import net.teldemex.tg.service.model.Deal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CollectionListActivityTest extends AppTestCase {

    /**
     * Builds the detail screen with the id in the DEALID extra and returns it once loadtips has
     * gone, which these tests take as the deal having loaded; DealDetailActivityTest shows that a
     * heart click made before that point does nothing.
     */
    private DealDetailActivity openDeal(String id) throws Exception {
        Intent intent = new Intent(app(), DealDetailActivity.class).putExtra("net.teldemex.tg.intent.extra.DEALID", id);
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.loadtips).getVisibility() == View.GONE);
        return detail;
    }

    /** The favourites list, opened by the Mine hub's favourites tile. */
    private CollectionListActivity fromHub() {
        MainTabActivityb main = Robolectric.buildActivity(MainTabActivityb.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.tab_mine);
        // The mine tab's activity is fetched by the "mine" id from the local activity manager only
        // after the tab is checked; the list returned is what next yields for main once the
        // favourites tile has been clicked.
        main.getLocalActivityManager().getActivity("mine").findViewById(R.id.favorite_container).performClick();
        return next(main, CollectionListActivity.class);
    }

    /**
     * Without logging in, favouriting deal 101 must show on the deal grid opened beforehand,
     * appear in the favourites list, and be undone from the same detail screen so that a freshly
     * built list shows its empty view.
     */
    @Test
    public void loggedOutFavouritesAreKeptOnThePhoneAndListed() throws Exception {
        startSession();
        // The deal grid loads the deals of the city stored under myCityId, so the preference is
        // written before DealActivity is built; city 1 gives seven deals here.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("myCityId", "1").commit();
        DealActivity deals = Robolectric.buildActivity(DealActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) deals.findViewById(R.id.deal_list)).getRefreshableView();
        DealAdapter shown = (DealAdapter) grid.getAdapter();
        // The adapter is held from before the favourite is made, so the later check proves the
        // change reached a grid that was already open.
        waitFor(() -> shown.getCount() == 7);

        DealDetailActivity detail = openDeal("101");
        detail.findViewById(R.id.favorite).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // One idle second lets the favourite reach the grid adapter before its first deal is
        // checked.
        idleFor(1);
        assertTrue(shown.getDeal(0).favorite);

        CollectionListActivity favourites = fromHub();
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.order_list)).getRefreshableView();
        assertEquals(2, list.getCount()); // the pull header and the deal
        // Position 1 is the deal because position 0 is the pull-to-refresh header; the click must
        // start the detail screen with the same DEALID extra.
        list.performItemClick(null, 1, 0);
        assertEquals("101", shadowOf(favourites).getNextStartedActivity().getStringExtra("net.teldemex.tg.intent.extra.DEALID"));

        // Clicking the same heart again removes the favourite; a new list activity is built rather
        // than reusing favourites, so it loads afresh and finds nothing.
        detail.findViewById(R.id.favorite).performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        CollectionListActivity emptied = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        assertEquals(View.VISIBLE, emptied.findViewById(R.id.empty).getVisibility());
    }

    /**
     * A logged-in member favourites deal 102, reopening it from home shows the filled heart, and
     * the list holds each favourite exactly once even if a further page could be requested.
     */
    @Test
    public void aMembersFavouriteReopensWithTheHeartOnAndIsListedOnce() throws Exception {
        login("zhangsan", "zhang123456");
        DealDetailActivity detail = dealFromHome("102");
        detail.findViewById(R.id.favorite).performClick();
        waitFor(() -> ShadowToast.showedToast("收藏成功"));
        ImageView heart = (ImageView) dealFromHome("102").findViewById(R.id.favorite);
        assertEquals(R.drawable.ic_favorite_on, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The count is read after the favourite is made, so it already includes deal 102; with
        // three favourites kept, the list must count 4 including the header.
        int kept = ApiFacade.getInstance(app()).getFavorites(null).data.deals.size();
        CollectionListActivity favourites = fromHub();
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.order_list)).getRefreshableView();
        waitFor(() -> list.getCount() > 1);
        Thread.sleep(500); // a second page asked for would be here by now
        idleFor(1);
        assertEquals(kept + 1, list.getCount()); // the pull header and each favourite once
        // The newest favourite is expected at the last position of the list.
        assertEquals("102", ((Deal) list.getItemAtPosition(list.getCount() - 1)).id);
    }

    /**
     * Two favourites with different time left share one row view: the deal ending soon shows the
     * ending-soon label, and when that row is reused for the other deal the label must be hidden.
     */
    @Test
    public void onlyADealEndingSoonIsMarkedSoInAReusedRow() throws Exception {
        login("zhaoliu", "zhaoliu123456");
        for (String id : new String[] {"401", "301"}) { // two days left, ten days left
            // Resetting the toast record before each click keeps the wait from matching the first
            // deal's success toast.
            ShadowToast.reset();
            openDeal(id).findViewById(R.id.favorite).performClick();
            waitFor(() -> ShadowToast.showedToast("收藏成功"));
        }
        ListView list = ((PullToRefreshListView) fromHub().findViewById(R.id.order_list)).getRefreshableView();
        // More than two items means the header and both favourites have arrived.
        waitFor(() -> list.getCount() > 2);
        // The pull header wraps the adapter in a HeaderViewListAdapter, so the DealListAdapter is
        // unwrapped to call getView directly with a chosen position and convertView.
        DealListAdapter rows = (DealListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Passing null builds a fresh row for the second-last item, deal 401 given the newest-last
        // order, which must carry the 即将结束 label.
        View row = rows.getView(rows.getCount() - 2, null, list);
        assertEquals("即将结束", text(row, R.id.text_timeout));
        // Passing that row back as convertView for the last deal checks that text_timeout is
        // hidden rather than left showing the earlier deal's label.
        assertEquals(View.GONE, rows.getView(rows.getCount() - 1, row, list).findViewById(R.id.text_timeout).getVisibility());
    }
}
