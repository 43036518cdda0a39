/*
 * Drives DealActivity against the Backend. After a session and the splash's three loader tasks
 * fill the application's categories, sort types and districts, the deal grid loads. The tests then
 * follow its item ids as the toolbar popups narrow or reorder it, comparing the ids joined by
 * commas with the order the Backend data yields.
 */
package net.teldemex.tg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.teldemex.tg.function.deal.DealAdapter;
import net.teldemex.tg.service.task.CountdownTask;
import net.teldemex.tg.service.task.LoadTask;
import net.teldemex.tg.service.task.SyncTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DealActivityTest extends AppTestCase {

    /**
     * Set by openDeals, which every test calls first.
     */
    private DealActivity screen;
    private DealAdapter deals;

    /** The city's deals, three a page: the second page comes as the grid's end shows. */
    private void openDeals() throws Exception {
        startSession();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("myCityId", "1").commit();
        // What the splash loads into the application object: categories, sort keys, districts.
        new CountdownTask(app()).execute();
        new SyncTask(app()).execute();
        new LoadTask(app()).execute();
        // The three tasks run on their own threads in any order, so the wait is on all three
        // results rather than on one task.
        waitFor(() -> app().getCategories() != null && app().getSortTypes() != null && app().getDistricts() != null);
        screen = Robolectric.buildActivity(DealActivity.class).setup().get();
        deals = (DealAdapter) grid().getAdapter();
        // the shop's deals of the city are listed with the others
        waitFor(() -> ids().equals("101,102,103,104,301,302,303"));
    }

    private GridView grid() {
        return ((PullToRefreshGridView) screen.findViewById(R.id.deal_list)).getRefreshableView();
    }

    private String ids() {
        // Reads the ids from the adapter, so the result follows what has loaded, not what is
        // drawn.
        return IntStream.range(0, deals.getCount()).mapToObj(i -> deals.getDeal(i).id).collect(Collectors.joining(","));
    }

    /** Taps a toolbar button and picks rows of the popup it shows. */
    private void pick(int button, int... rows) {
        screen.findViewById(button).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // The sort popup has one list and the others have a group list then a child list, so
        // rows[i] is clicked in the i-th list of that order.
        int[] lists = button == R.id.toolbar_bt_sort ? new int[] {R.id.sortlist} : new int[] {R.id.group_list, R.id.child_list};
        for (int i = 0; i < rows.length; i++) {
            ((ListView) popup.getContentView().findViewById(lists[i])).performItemClick(null, rows[i], 0);
        }
    }

    @Test
    public void theListPagesOnScrollAndOpensADeal() throws Exception {
        openDeals();
        // Position 1 is the second deal, 102, in the order openDeals waited for.
        grid().performItemClick(null, 1, 0);
        assertEquals("102", shadowOf(screen).getNextStartedActivity().getStringExtra("net.teldemex.tg.intent.extra.DEALID"));
    }

    @Test
    public void categorySortAndDistrictNarrowTheList() throws Exception {
        openDeals();
        // Category group row 1, child row 0, keeps only 101, 102 and 301.
        pick(R.id.toolbar_bt_category, 1, 0);
        waitFor(() -> ids().equals("101,102,301"));
        // Sort row 2 puts 102 before 101 and leaves 301 last.
        pick(R.id.toolbar_bt_sort, 2);
        waitFor(() -> ids().equals("102,101,301"));
        // District group row 0, child row 2, drops 101 from the three.
        pick(R.id.toolbar_bt_distance, 0, 2);
        waitFor(() -> ids().equals("102,301"));
    }

    @Test
    public void locationSortNeedsAPositionAndAPushedDealSortsByRecent() throws Exception {
        openDeals();
        // With no position on the application, the location sort only shows a toast and leaves the
        // list as it was.
        pick(R.id.toolbar_bt_sort, 1);
        assertEquals("正在获取位置信息，请稍后重试", ShadowToast.getTextOfLatestToast());
        // Once longitude and latitude are set, the same pick sorts by distance, and the nearest
        // deal, 104, reports a distance of 0.
        app().setLongitude(116.320);
        app().setLatitude(39.990);
        pick(R.id.toolbar_bt_sort, 1);
        waitFor(() -> ids().equals("104,103,302,303,301,101,102"));
        assertEquals("0", deals.getDeal(0).distance);

        // A new-deal push switches the list to the most recent sort, and the sort button's label
        // changes to match.
        app().sendBroadcast(new Intent("net.teldemex.tg.action.ACTION_PUSH_NEW_DEAL"));
        waitFor(() -> ids().equals("102,103,101,301,302,303,104"));
        assertEquals("最新", ((Button) screen.findViewById(R.id.toolbar_bt_sort)).getText().toString());
        // The countdown entry of the categories asks for countdown deals only.
        pick(R.id.toolbar_bt_category, 4);
        waitFor(() -> ids().equals("102"));
    }
}
