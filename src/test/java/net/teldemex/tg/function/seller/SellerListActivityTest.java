/*
 * Drives the seller tab of the main screen under Robolectric and checks paging, pull-to-refresh,
 * the empty view, the category, area and distance-sort filters, and opening a seller, all against
 * the fixed seller ids s1 to s4. Every test first calls openTab, then reads the list through rows
 * and polls with waitForRows until the adapter's ids match and the loading view is gone. Private
 * fields of the activity and of SwipeRefreshLayout (canLoad, mListener) are read by reflection, so
 * renaming them breaks these tests.
 */
package net.teldemex.tg.function.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.MainTabActivityb;
import net.teldemex.tg.service.model.Seller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SellerListActivityTest extends AppTestCase {

    /**
     * The seller activity hosted by the main tab. openTab sets it, and rows, waitForRows and the
     * tests all read through it, so openTab must run first.
     */
    private SellerListActivity list;

    /**
     * The session and the city preferences are written before the main activity is built, so the
     * tab starts with them in place. Checking tab_seller opens the child activity, which is then
     * fetched under the name "seller".
     */
    private void openTab() throws Exception {
        startSession();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("myCityId", "1").putString("myCityName", "北京").commit();
        MainTabActivityb main = Robolectric.buildActivity(MainTabActivityb.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.tab_seller);
        list = (SellerListActivity) main.getLocalActivityManager().getActivity("seller");
    }

    /** The ids of the rows shown, "…" for the footer of a list with more pages. */
    private String rows() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.sellerAdapter.getCount(); i++) {
            Seller s = (Seller) list.sellerAdapter.getItem(i);
            // A null item is the footer row of a list with more pages. Three sellers plus the
            // footer read "s1 s2 s3 …", and an empty adapter reads "".
            ids.append(ids.length() > 0 ? " " : "").append(s == null ? "…" : s.id);
        }
        return ids.toString();
    }

    private void waitForRows(String ids) throws InterruptedException {
        // The loading view must also be GONE, so rows that already match while a load is still
        // running are not taken as the final state.
        waitFor(() -> ids.equals(rows()) && list.dataLoadView.getVisibility() == View.GONE);
    }

    @Test
    public void theSellerTabListsTheCitysSellersPageByPageAndOpensOne() throws Exception {
        openTab();
        waitForRows("s1 s2 s3 …");
        ListView view = (ListView) list.findViewById(R.id.list);
        // Row 3 is the footer, so selecting it reaches the end of the list and asks for the next
        // page. The expected "s1 s2 s3 s4" has no footer, which means the second page was the
        // last.
        view.setSelection(3);
        waitForRows("s1 s2 s3 s4");
        // at the end of the last page the next one is asked for and refused
        waitFor(() -> ShadowToast.showedToast("没有更多了"));

        // a pull at the top of the list reloads the first page
        view.setSelection(0);
        // Lets the list settle at the top before the pull is simulated.
        idleFor(1);
        // The refresh listener is taken out of the SwipeRefreshLayout so the test can call it the
        // way a pull would.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(
                list.findViewById(R.id.swipe_container), "mListener");
        // a pull while a page is still loading is dropped, so it waits for the load to end
        waitFor(() -> ReflectionHelpers.<Boolean>getField(list, "canLoad"));
        pull.onRefresh();
        waitForRows("s1 s2 s3 …");

        // Tapping row 0 must start SellerDetailActivity with that Seller as a serializable extra
        // under the EXTRA_SELLER key.
        shadowOf(view).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SellerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", ((Seller) next.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_SELLER")).id);
    }

    @Test
    public void aPullThatFindsNoSellersLeavesNoRowsAndNoPicturesHideThumbnailsOnMobile() throws Exception {
        // The no-pictures-on-mobile setting is stored before the tab opens, and the rows are
        // expected to hide their image.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", true).commit();
        openTab();
        waitForRows("s1 s2 s3 …");
        ListView view = (ListView) list.findViewById(R.id.list);
        // Builds row 0 straight from the adapter with no view to reuse, then checks its image
        // view.
        assertEquals(View.GONE, list.sellerAdapter.getView(0, null, view).findViewById(R.id.image).getVisibility());

        // the city changed to one without sellers: a pull finds none
        app().setCityId("3");
        waitFor(() -> ReflectionHelpers.<Boolean>getField(list, "canLoad"));
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                list.findViewById(R.id.swipe_container), "mListener").onRefresh();
        waitFor(() -> list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // The empty view shows and the adapter holds nothing, not even a footer.
        assertEquals("", rows());
    }

    @Test
    public void filtersAndSortsNarrowAndReorderTheList() throws Exception {
        openTab();
        waitForRows("s1 s2 s3 …");
        // Category "201" leaves only s3, so waitForRows sees a single id and no footer.
        list.onCategorySelected("KTV", "201");
        waitForRows("s3");
        // all categories again
        list.onCategorySelected("全部分类", "0");
        waitForRows("s1 s2 s3 …");
        // a category group takes its children's sellers too
        list.onCategorySelected("美食", "1");
        waitForRows("s1 s2 s4");
        // The area filter narrows the current category result from s1 s2 s4 to s2 s4.
        list.onDistanceSelected("望京", "112", "11");
        waitForRows("s2 s4");

        // sorting by distance waits for a position
        list.onSortSelected("离我最近", "location", true);
        // With no position known, the location sort only shows this toast and nothing is
        // reordered.
        assertEquals("正在获取位置信息，请稍后重试", ShadowToast.getTextOfLatestToast());
        app().setLatitude(39.9935);
        app().setLongitude(116.4655);
        // The same sort is asked again once a latitude and longitude are set.
        list.onSortSelected("离我最近", "location", true);
        waitForRows("s4 s2");
        // Gives the ListView time to lay out its children before getChildAt(0) is read.
        idleFor(1);
        ListView view = (ListView) list.findViewById(R.id.list);
        // s4, now the first row, shows its distance to the set position as "70m".
        assertEquals("70m", ((TextView) view.getChildAt(0).findViewById(R.id.distance)).getText().toString());

        // Switching the area to 中关村 while the other choices stay in place leaves no seller, so the
        // empty view shows and no rows remain.
        list.onDistanceSelected("中关村", "121", "12");
        waitFor(() -> list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("", rows());
    }
}
