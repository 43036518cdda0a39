/*
 * Opens BranchListActivity by intent with a seller id and checks its list. It checks the header
 * count and that clicking a branch row opens SellerDetailActivity for that branch. It then presses
 * the map button, which passes a BranchList to SellerBranchMapActivity, and checks the markers,
 * the panel filled by a marker click, and opening the detail from that panel. A separate case
 * shows that an unknown seller ends in a toast with the loading indicator hidden.
 */
package net.teldemex.tg.function.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.useche.www.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.function.map.SellerBranchMapActivity;
import net.teldemex.tg.service.model.BranchList;
import net.teldemex.tg.service.model.Seller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Nothing in the app starts the branch list: it is opened by intent with a seller id. */
public class BranchListActivityTest extends AppTestCase {

    /**
     * The same key carries three kinds of value: a String id into the list, a Seller to the detail
     * screen, and a BranchList to the map.
     */
    private static final String SELLER = "net.teldemex.tg.intent.extra.EXTRA_SELLER";

    private BranchListActivity open(String sellerId) {
        startSession();
        return Robolectric.buildActivity(BranchListActivity.class,
                new Intent(app(), BranchListActivity.class).putExtra(SELLER, sellerId)).setup().get();
    }

    @Test
    public void aSellersBranchesAreListedAndShownOnTheMap() throws Exception {
        BranchListActivity branches = open("s1");
        ListView list = ((PullToRefreshListView) branches.findViewById(R.id.order_list)).getRefreshableView();
        // the pull header, the count header and the seller with its one branch
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Asks the adapter to render position 1, the count header, so its text can be read without
        // scrolling.
        View header = list.getAdapter().getView(1, null, list);
        assertEquals("2店通用", ((TextView) header.findViewById(R.id.branch_list_header_text)).getText().toString());
        // Position 3 is the branch row after the pull header, count header and seller row, and it
        // opens seller s4.
        shadowOf(list).performItemClick(3);
        Intent detail = shadowOf(branches).getNextStartedActivity();
        assertEquals(SellerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s4", ((Seller) detail.getSerializableExtra(SELLER)).id);

        // topbar_ib_three is the button that starts the map with the branch list.
        branches.findViewById(R.id.topbar_ib_three).performClick();
        Intent mapIntent = shadowOf(branches).getNextStartedActivity();
        // The seller and its one branch give two entries, matching the 2店通用 header.
        assertEquals(2, ((BranchList) mapIntent.getSerializableExtra(SELLER)).sellers.size());
        SellerBranchMapActivity map = Robolectric.buildActivity(SellerBranchMapActivity.class, mapIntent).setup().get();
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        // The map adds one overlay per seller, so two markers are expected.
        assertEquals(2, baiduMap.getOverlays().size());
        // the map cannot be tapped here: the test hands the second marker to the map's listener
        baiduMap.getOnMarkerClickListener().onMarkerClick((Marker) baiduMap.getOverlays().get(1));
        assertEquals(View.VISIBLE, map.findViewById(R.id.bottom_ll).getVisibility());
        assertEquals("川味火锅（望京店）", ((TextView) map.findViewById(R.id.title)).getText().toString());
        assertEquals("暂无评分", ((TextView) map.findViewById(R.id.rating_text)).getText().toString());
        map.findViewById(R.id.bottom_ll).performClick();
        assertEquals("s4", ((Seller) shadowOf(map).getNextStartedActivity().getSerializableExtra(SELLER)).id);
        // a branch whose coordinates the server left blank still opens the map
        ((BranchList) mapIntent.getSerializableExtra(SELLER)).sellers.get(0).latitude = "";
        // No assertion follows: building the map with a blank latitude must simply not throw.
        Robolectric.buildActivity(SellerBranchMapActivity.class, mapIntent).setup();
    }

    @Test
    public void anUnknownSellerHasNoBranches() throws Exception {
        BranchListActivity branches = open("s9");
        waitFor(() -> ShadowToast.showedToast("请求的内容不存在"));
        // After the failure toast, the loading indicator must be hidden rather than left spinning.
        assertEquals(View.GONE, branches.findViewById(R.id.data_load).getVisibility());
    }
}
