/*
 * Exercises the consignee list in both its uses: managing addresses from MyAccountActivity, and
 * picking one through CommonUtils.openConsignee, which returns the chosen Consignee in the
 * EXTRA_CONSIGNEE extra. Each list is built from the intent its caller started and is handed back
 * by loaded once its loading view is gone. The test adds an address through AddConsigneeActivity's
 * province and district spinners, checks area and regionCodes (which here hold region names joined
 * by commas), edits the province, and deletes the address from the long-press menu, ending with an
 * empty list both on screen and from the API.
 */
package net.teldemex.tg.function.adress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import cn.useche.www.R;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.MyAccountActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.Consignee;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConsigneeListTest extends AppTestCase {

    /**
     * Builds the list from the intent the caller started and waits for data_load to go, so rows
     * are present before any is used.
     */
    private ConsigneeList loaded(Intent intent) throws InterruptedException {
        ConsigneeList list = Robolectric.buildActivity(ConsigneeList.class, intent).setup().get();
        waitFor(() -> list.findViewById(R.id.data_load).getVisibility() == View.GONE);
        return list;
    }

    @Test
    public void anAddressIsAddedFromTheRegionFilePickedAndDeleted() throws Exception {
        login("lisi", "lisi123456");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.manage_consignee_address_container).performClick();
        ConsigneeList manage = loaded(shadowOf(account).getNextStartedActivity());

        manage.findViewById(R.id.add_address).performClick();
        AddConsigneeActivity form = next(manage, AddConsigneeActivity.class);
        // Saving with nothing filled in must stop at the empty-name toast.
        form.findViewById(R.id.save).performClick();
        assertEquals(form.getString(R.string.address_name_empty), ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.province)).setSelection(3);
        // Each spinner change loads the next level, so the test idles after the province and again
        // after the district before filling in the form.
        idleFor(1);
        ((Spinner) form.findViewById(R.id.district)).setSelection(1);
        idleFor(1);
        type(form, R.id.name, "李四");
        type(form, R.id.phone_number, "13500000009");
        type(form, R.id.address, "文三路100号");
        type(form, R.id.zipcode, "310000");
        form.findViewById(R.id.save).performClick();
        waitFor(form::isFinishing);
        // The form's result is passed by hand to the manage screen's onActivityResult; that call
        // is what puts the new address in its list.
        manage.onActivityResult(0, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView rows = (ListView) manage.findViewById(R.id.list);
        // Province 3 and district 1, with the city left at its first entry, give 浙江省 杭州市 上城区
        // joined by spaces in area.
        assertEquals("浙江省 杭州市 上城区", ((Consignee) rows.getAdapter().getItem(0)).area);

        // Opening the list through openConsignee makes use_address finish it with result code 2
        // and the selected address in EXTRA_CONSIGNEE.
        CommonUtils.openConsignee(account, null, 0);
        ConsigneeList pick = loaded(shadowOf(account).getNextStartedActivity());
        pick.findViewById(R.id.use_address).performClick();
        Consignee used = (Consignee) shadowOf(pick).getResultIntent().getSerializableExtra(
                "net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
        assertEquals(2, shadowOf(pick).getResultCode());
        // regionCodes holds the same three names as area, joined by commas rather than spaces.
        assertEquals("浙江省,杭州市,上城区", used.regionCodes);

        // Moved to a province without its city and district: that province's first ones are sent.
        rows.performItemClick(null, 0, 0);
        AddConsigneeActivity edit = next(manage, AddConsigneeActivity.class);
        // The edit form fills its spinners from the saved address, so it is idled before the
        // province is changed.
        idleFor(1);
        ((Spinner) edit.findViewById(R.id.province)).setSelection(0);
        idleFor(1);
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);
        // Province 0 is 北京市, whose first city and district, 北京市 and 东城区, are what is sent.
        assertEquals("北京市,北京市,东城区", ((Consignee) shadowOf(edit).getResultIntent().getSerializableExtra(
                "net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE")).regionCodes);

        // Deleting the selected (and only) address: the list shows empty and none is left to use.
        CommonUtils.openConsignee(account, null, 0);
        ConsigneeList again = loaded(shadowOf(account).getNextStartedActivity());
        ListView left = (ListView) again.findViewById(R.id.list);
        // The long-press listener is called directly for row 0, and item 1 of the menu it opens is
        // the delete entry.
        left.getOnItemLongClickListener().onItemLongClick(left, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        List<Dialog> shown = ShadowDialog.getShownDialogs(); // the question, then the menu again
        ((AlertDialog) shown.get(shown.size() - 2)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the question dialog confirms the delete, after which the adapter
        // must reach zero rows.
        waitFor(() -> left.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.empty).getVisibility());
        // With no address left, use_address must leave the picker open instead of returning one.
        again.findViewById(R.id.use_address).performClick();
        assertFalse(again.isFinishing());
        // The API itself must report no addresses, so the delete reached the server and not only
        // the screen.
        assertTrue(ApiFacade.getInstance(app()).getConsignees(null).data.consignees.isEmpty());
    }
}
