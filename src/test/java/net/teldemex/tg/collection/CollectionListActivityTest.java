package net.teldemex.tg.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.DealActivity;
import net.teldemex.tg.function.deal.DealAdapter;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.service.model.Deal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CollectionListActivityTest extends AppTestCase {

    private DealDetailActivity openDeal(String id) throws Exception {
        Intent intent = new Intent(app(), DealDetailActivity.class).putExtra("net.teldemex.tg.intent.extra.DEALID", id);
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.loadtips).getVisibility() == View.GONE);
        return detail;
    }

    @Test
    public void loggedOutFavouritesAreKeptOnThePhoneAndListed() throws Exception {
        startSession();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("myCityId", "1").commit();
        DealActivity deals = Robolectric.buildActivity(DealActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) deals.findViewById(R.id.deal_list)).getRefreshableView();
        DealAdapter shown = (DealAdapter) grid.getAdapter();
        waitFor(() -> shown.getCount() == 4);

        DealDetailActivity detail = openDeal("101");
        detail.findViewById(R.id.favorite).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        idleFor(1);
        assertTrue(shown.getDeal(0).collected);

        CollectionListActivity favourites = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.order_list)).getRefreshableView();
        assertEquals(2, list.getCount()); // the pull header and the deal
        list.performItemClick(null, 1, 0);
        assertEquals("101", shadowOf(favourites).getNextStartedActivity().getStringExtra("net.teldemex.tg.intent.extra.DEALID"));

        detail.findViewById(R.id.favorite).performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        CollectionListActivity emptied = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        assertEquals(View.VISIBLE, emptied.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aMembersFavouritesAreKeptByTheServer() throws Exception {
        login("zhangsan", "zhang123456");
        DealDetailActivity detail = openDeal("102");
        detail.findViewById(R.id.favorite).performClick();
        waitFor(() -> ShadowToast.showedToast("收藏成功"));

        CollectionListActivity favourites = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.order_list)).getRefreshableView();
        waitFor(() -> list.getCount() > 1);
        assertEquals("102", ((Deal) list.getItemAtPosition(list.getCount() - 1)).id);
    }
}
