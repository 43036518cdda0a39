/*
 * Checks the category screen built from the categories CountdownTask loads into the app, and that
 * a subcategory cell starts DealActivity for that subcategory. The city preference is written and
 * the categories are waited for before AllCategoryActivity is built, and the started intent is
 * then built into the deal screen by hand.
 */
package net.teldemex.tg.function.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.useche.www.R;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.DealActivity;
import net.teldemex.tg.service.task.CountdownTask;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AllCategoryActivityTest extends AppTestCase {

    @Test
    public void aSubcategoryOpensItsDeals() throws Exception {
        startSession();
        // The deals later shown are those of the city stored under myCityId.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("myCityId", "1").commit();
        // CountdownTask fills app().getCategories(), which must be non-null before the screen is
        // built.
        new CountdownTask(app()).execute();
        waitFor(() -> app().getCategories() != null);
        AllCategoryActivity screen = Robolectric.buildActivity(AllCategoryActivity.class).setup().get();

        // One block a category after the first ("all"), then the "more deals" row.
        ViewGroup blocks = (ViewGroup) screen.findViewById(R.id.ll_content);
        // Five children are four category blocks plus the more-deals row, so the data holds five
        // categories.
        assertEquals(5, blocks.getChildCount());
        ViewGroup food = (ViewGroup) blocks.getChildAt(0);
        assertEquals("美食", ((TextView) food.getChildAt(0).findViewById(R.id.categor_father_item_text)).getText().toString());
        // Child 0 of a block is its parent header, so child 2 is a subcategory, the one shown next
        // as 火锅.
        food.getChildAt(2).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        DealActivity deals = Robolectric.buildActivity(DealActivity.class, next).setup().get();
        assertEquals("火锅", ((TextView) deals.findViewById(R.id.topbar_tv_tab_name)).getText().toString());
        GridView grid = ((PullToRefreshGridView) deals.findViewById(R.id.deal_list)).getRefreshableView();
        // The deal grid for that subcategory fills with a single deal.
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }
}
