/*
 * Searches by keyword from DealSearchActivity and checks the tabbed results in
 * SearchListTabActivity. goodsTab runs a search and builds the results screen from the intent the
 * search started. It stores the deals fragment and the merchants' view in fields for later checks,
 * and returns the deals' view once its loading indicator is gone. The tests check counts, opening
 * a deal, the kept history, paging to the end, and empty or missing keywords.
 */
package net.teldemex.tg.function.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.useche.www.R;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.service.model.CollectionList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DealSearchActivityTest extends AppTestCase {

    /** The deals' and the merchants' tabs of the last search. */
    private Fragment deals;
    private View sellers;

    private View goodsTab(String keyword) throws Exception {
        startSession();
        // The city preference is written before the search screen is built, so it is already in
        // place when the search runs.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("myCityId", "1").commit();
        DealSearchActivity search = Robolectric.buildActivity(DealSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        search.findViewById(R.id.search).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        SearchListTabActivity results = Robolectric.buildActivity(SearchListTabActivity.class, next).setup().get();
        // Fragment 0 is taken as the deals' tab and fragment 1 as the merchants' tab, in the order
        // the fragment manager returns them.
        deals = results.getSupportFragmentManager().getFragments().get(0);
        View goods = deals.getView();
        sellers = results.getSupportFragmentManager().getFragments().get(1).getView();
        // The deals' data_load indicator turning GONE is the sign that the first page has arrived.
        waitFor(() -> goods.findViewById(R.id.data_load).getVisibility() == View.GONE);
        return goods;
    }

    @Test
    public void aKeywordFindsItsDealsAndIsKeptInTheHistory() throws Exception {
        View goods = goodsTab("火锅");
        ListView list = (ListView) goods.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Clicks position 0 with no view. The started intent is read from the results activity
        // that owns the list's context.
        list.performItemClick(null, 0, 0);
        Intent deal = shadowOf((android.app.Activity) goods.getContext()).getNextStartedActivity();
        assertEquals("101", deal.getStringExtra("net.teldemex.tg.intent.extra.DEALID"));
        // the merchants' tab finds both hotpot restaurants
        waitFor(() -> sellers.findViewById(R.id.data_load).getVisibility() == View.GONE);
        assertEquals(2, ((ListView) sellers.findViewById(R.id.list)).getAdapter().getCount());

        // A fresh search screen still lists the earlier keyword first once the field is clicked,
        // so the history outlives the activity.
        DealSearchActivity again = Robolectric.buildActivity(DealSearchActivity.class).setup().get();
        again.findViewById(R.id.et_search).performClick();
        ListView history = (ListView) again.findViewById(R.id.history);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("火锅", history.getAdapter().getItem(0));
    }

    @Test
    public void theResultsPageToTheirLastPageAndNoFurther() throws Exception {
        ListView list = (ListView) goodsTab("超值优惠").findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount()); // a page of three and the "more" row
        list.setSelection(3);
        // Selecting row 3 asks for the next page. The wait ends once row 3 holds a non-null item
        // while the count is still 4.
        waitFor(() -> list.getAdapter().getCount() == 4 && list.getAdapter().getItem(3) != null);
        idleFor(1); // laid out with the last row in view: no page after the last is asked for
        Thread.sleep(300);
        idleFor(1);
        // goodsList is private in the fragment, so it is read by reflection. currentPage staying
        // at 2 shows no third page was asked for.
        assertEquals(2, ((CollectionList) ReflectionHelpers.getField(deals, "goodsList")).currentPage);
    }

    @Test
    public void anEmptyKeywordIsNotSearchedAndAnUnknownOneFindsNothing() throws Exception {
        DealSearchActivity search = Robolectric.buildActivity(DealSearchActivity.class).setup().get();
        // With an empty keyword the click only shows the toast, and nothing is started.
        search.findViewById(R.id.search).performClick();
        assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        View goods = goodsTab("寿司");
        // An unknown keyword still opens the results, where the empty view is shown.
        assertEquals(View.VISIBLE, goods.findViewById(R.id.empty).getVisibility());
    }
}
