/*
 * Covers the three ways in from the login screen: quick sign-in by texted code, phone registration
 * and email registration. openLogin starts a session and builds a fresh LoginActivity before each
 * test, and textCode does the shared captcha step and code request, reading both codes from
 * backend.Accounts rather than from any message. Each flow ends by waiting for its screen to
 * finish, then checks that the login screen finished as well and that ServiceHolder holds the
 * expected user.
 */
package net.teldemex.tg.function.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Accounts;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.useche.www.R;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.LoginActivity;
import net.teldemex.tg.RegisterActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.util.ServiceHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Quick sign-in and the two registrations, each reached from the login screen. */
public class SignupTest extends AppTestCase {

    /**
     * Rebuilt by openLogin before every test; each flow asserts that it finishes once sign-in or
     * registration succeeds.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        startSession();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the captcha printed for the image shown; returns the SMS code sent. */
    private String textCode(Activity screen, String phone) throws InterruptedException {
        ImageView captcha = (ImageView) screen.findViewById(R.id.image);
        // The captcha's code is looked up under the session token, so the image must have loaded
        // first; the wait ends when ImageLoader has no pending URI for the view.
        waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(captcha) == null);
        type(screen, R.id.edit_phone, phone);
        // Accounts.lastCode gives the captcha text under the session token and the SMS code under
        // the phone number, so neither code is read from the screen.
        type(screen, R.id.verify_code, Accounts.lastCode(app().getToken()));
        screen.findViewById(R.id.get_code).performClick();
        // The pay_check_msg toast marks the code as sent, and only after it is the phone's code
        // there to return.
        waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.pay_check_msg)));
        return Accounts.lastCode(phone);
    }

    @Test
    public void aPhoneSignsInWithTheCodeTextedToItNotAnother() throws Exception {
        login.findViewById(R.id.quick_login).performClick();
        QuickPhoneLoginActivity quick = next(login, QuickPhoneLoginActivity.class);
        String code = textCode(quick, "13800000001");
        TextView getCode = (TextView) quick.findViewById(R.id.get_code);
        // Once a code is sent, the get-code button stays disabled until its countdown ends.
        assertFalse(getCode.isEnabled());

        // Appending a 9 makes a code that cannot match, which must be refused with the 短信验证码错误
        // toast while the screen stays open.
        type(quick, R.id.edit_code, code + "9");
        quick.findViewById(R.id.btn_register).performClick();
        waitFor(() -> ShadowToast.showedToast("短信验证码错误"));

        type(quick, R.id.edit_code, code);
        quick.findViewById(R.id.btn_register).performClick();
        waitFor(quick::isFinishing);
        assertTrue(login.isFinishing());
        // Phone 13800000001 signs in as the account zhangsan, so that is the user name set.
        assertEquals("zhangsan", ServiceHolder.getService(app()).userName);
        // After 60 idle seconds the countdown has run out, and the button reads 重新获取 and is
        // enabled again.
        idleFor(60);
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void aNewPhoneRegistersWithItsCodeAndIsLoggedIn() throws Exception {
        login.findViewById(R.id.text).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // The code comes from textCode for the new number; the agreement box must be ticked and a
        // password typed before the register click.
        type(register, R.id.edit_code, textCode(register, "13700000007"));
        ((CheckBox) register.findViewById(R.id.user_agreement_checkbox)).setChecked(true);
        type(register, R.id.edit_password, "pass12345");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        assertTrue(login.isFinishing());
        // A phone registration takes the phone number as its user name.
        assertEquals("13700000007", ServiceHolder.getService(app()).userName);
    }

    @Test
    public void anEmailRegistrationKeepsEachFieldInItsPlace() throws Exception {
        // The city districts are loaded into the app straight from the API's contact info before
        // the email form opens.
        app().setCityDistricts(ApiFacade.getInstance(app()).getContactInfo().data);
        login.findViewById(R.id.text).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // The email registration link must be visible on the phone registration screen before it
        // is clicked.
        assertTrue(register.findViewById(R.id.register).isShown());
        register.findViewById(R.id.register).performClick();
        EmailRegisterActivity email = next(register, EmailRegisterActivity.class);
        type(email, R.id.edit_username, "wangwu");
        type(email, R.id.edit_password, "wang123456");
        type(email, R.id.edit_phone, "13600000006");
        type(email, R.id.edit_email, "wangwu@example.com");
        email.findViewById(R.id.btn_register).performClick();
        waitFor(email::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals("wangwu", ServiceHolder.getService(app()).userName);
        // User name and phone are checked separately, so a swap between the form's fields would
        // fail.
        assertEquals("13600000006", ServiceHolder.getService(app()).phone);
    }
}
