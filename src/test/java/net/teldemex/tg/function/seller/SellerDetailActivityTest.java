/*
 * Opens SellerDetailActivity with a Seller holding only an id and a name, then waits for the
 * address text as the sign that the details have loaded. The test then checks the shown fields and
 * where each tap leads: phone, intro page, map, deal and bill payment. Seller s1 has two phone
 * numbers, deals, comments and bill payment, and paying needs a login. Seller s2 has none of
 * these, and its single number is dialled without a chooser.
 */
package net.teldemex.tg.function.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.GeneralWebView;
import net.teldemex.tg.LoginActivity;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.function.map.SellerLocationMap;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.Seller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SellerDetailActivityTest extends AppTestCase {

    private static final String SELLER = "net.teldemex.tg.intent.extra.EXTRA_SELLER";

    private SellerDetailActivity open(String id, String name) throws Exception {
        startSession();
        Seller seller = new Seller();
        seller.id = id;
        seller.name = name;
        SellerDetailActivity detail = Robolectric.buildActivity(SellerDetailActivity.class,
                new Intent(app(), SellerDetailActivity.class).putExtra(SELLER, seller)).setup().get();
        // A non-empty addr shows that the server details have replaced the bare Seller that was
        // passed in.
        waitFor(() -> text(detail, R.id.addr).length() > 0);
        return detail;
    }

    /** Clicks the view and returns the screen it started. */
    private Intent click(SellerDetailActivity detail, View view) {
        view.performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void theDetailsShowTheSellerItsDealsAndCommentsAndLeadOn() throws Exception {
        SellerDetailActivity detail = open("s1", "川味火锅（三里屯店）");
        assertEquals("朝阳区三里屯路19号", text(detail, R.id.addr));
        assertEquals("4.5分", text(detail, R.id.average_score));
        assertEquals("商家当前保证金额 ￥ 2000元", text(detail, R.id.discount));
        LinearLayout deals = (LinearLayout) detail.findViewById(R.id.recommend_layout);
        LinearLayout comments = (LinearLayout) detail.findViewById(R.id.comment_layout);
        // Reads the user name from the child at index 1 of the comment layout.
        assertEquals("李*", ((TextView) comments.getChildAt(1).findViewById(R.id.user_name)).getText().toString());

        // two numbers: the user picks one to dial
        detail.findViewById(R.id.phone).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 is the second number, which the dial intent carries as a tel: URI.
        shadowOf(chooser).clickOnItem(1);
        assertEquals("tel:010-61000002", shadowOf(detail).getNextStartedActivity().getDataString());

        Intent intro = click(detail, detail.findViewById(R.id.deal_detail_info));
        assertEquals(GeneralWebView.class.getName(), intro.getComponent().getClassName());
        // The intro URL must carry the seller id as a query parameter between others, and must use
        // https.
        assertTrue(intro.getStringExtra("net.teldemex.tg.intent.extra.EXTRA_URL").contains("&id=s1&"));
        assertTrue(intro.getStringExtra("net.teldemex.tg.intent.extra.EXTRA_URL").startsWith("https://"));
        Intent map = click(detail, detail.findViewById(R.id.addr));
        assertEquals(SellerLocationMap.class.getName(), map.getComponent().getClassName());
        // The latitude comes from the loaded details, since the Seller passed in had only an id
        // and a name.
        assertEquals("39.9335", ((Seller) map.getSerializableExtra("net.teldemex.tg.intent.extra.ARG1")).latitude);
        Intent deal = click(detail, deals.getChildAt(0));
        assertEquals(DealDetailActivity.class.getName(), deal.getComponent().getClassName());

        // paying the bill asks for a login first
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_pay_seller).getVisibility());
        // With no account in ServiceHolder, the pay button leads to LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), click(detail, detail.findViewById(R.id.buy)).getComponent().getClassName());
        // An empty Account in ServiceHolder is enough for the same button to reach PaySellerAty.
        ServiceHolder.setService(new Account());
        Intent pay = click(detail, detail.findViewById(R.id.buy));
        assertEquals(PaySellerAty.class.getName(), pay.getComponent().getClassName());
        assertEquals("s1", ((Seller) pay.getSerializableExtra(SELLER)).id);
    }

    @Test
    public void aSellerWithoutBillsCommentsOrDepositShowsNone() throws Exception {
        SellerDetailActivity detail = open("s2", "海鲜自助餐厅");
        assertEquals("暂无评价", text(detail, R.id.average_score));
        // The tag, bill payment and comment sections are all hidden for this seller.
        for (int id : new int[] {R.id.tag, R.id.ll_pay_seller, R.id.poi_comment}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
        // one number is dialled at once
        detail.findViewById(R.id.phone).performClick();
        // With only one number, the phone click dials it directly and opens no chooser.
        assertEquals("tel:010-62000000", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
