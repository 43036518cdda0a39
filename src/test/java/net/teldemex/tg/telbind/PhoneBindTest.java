/*
 * Checks binding the member's own phone through TelBingActivity with a texted code, and binding
 * the prize phone through OrderPhoneBindActivity, which needs no code. Before each test the member
 * lisi, who has no phone, logs in. After a bind the test checks the cached member from
 * ServiceHolder as well as a fresh member-info call, so both must be updated.
 */
package net.teldemex.tg.telbind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import backend.Accounts;

import cn.useche.www.R;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.MyAccountActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.util.ServiceHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The member's phone and the phone prize deals are tied to. */
public class PhoneBindTest extends AppTestCase {

    @Before
    public void loginWithoutPhone() throws Exception {
        // Runs before each test, so both tests start from a logged-in member without a bound
        // phone.
        login("lisi", "lisi123456");
    }

    @Test
    public void aPhoneIsBoundWithTheCodeTextedToIt() throws Exception {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals("未绑定手机", ((TextView) account.findViewById(R.id.has_binded_phone)).getText().toString());
        account.findViewById(R.id.modify_phone).performClick();
        TelBingActivity bind = next(account, TelBingActivity.class);
        TextView phone = (TextView) bind.findViewById(R.id.new_mobile_phone);
        phone.setText("1350000");
        bind.findViewById(R.id.get_code).performClick();
        // A number that is not 11 digits is refused with this toast right after the tap, with no
        // wait.
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

        phone.setText("13500000005");
        bind.findViewById(R.id.get_code).performClick();
        // This toast confirms that the code was sent to the 11-digit number.
        waitFor(() -> ShadowToast.showedToast(bind.getString(R.string.pay_check_msg)));
        ((TextView) bind.findViewById(R.id.code)).setText(Accounts.lastCode("13500000005"));
        bind.findViewById(R.id.bind).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "手机号绑定成功".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13500000005", ServiceHolder.getService(app()).phone);
        assertEquals("13500000005", ApiFacade.getInstance(app()).getMemberInfo().data.phone);
    }

    @Test
    public void aPrizePhoneIsBoundAtOnce() throws Exception {
        OrderPhoneBindActivity bind = Robolectric.buildActivity(OrderPhoneBindActivity.class).setup().get();
        ((TextView) bind.findViewById(R.id.code)).setText("13500000006");
        bind.findViewById(R.id.bind).performClick();
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13500000006", ApiFacade.getInstance(app()).getMemberInfo().data.prizePhone);
    }
}
