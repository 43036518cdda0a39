/*
 * Checks the feedback screen: a filled form is sent and the screen closes, a logged-in member's
 * details prefill the form, and an empty suggestion is refused while the service row starts
 * dialling. The open helper starts a session and runs SettingsTask until the app has its city
 * districts, so the screen is built only after those settings are loaded.
 */
package net.teldemex.tg.function.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.useche.www.R;

import net.teldemex.tg.AppTestCase;
import net.teldemex.tg.service.task.SettingsTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedBackActivityTest extends AppTestCase {

    private FeedBackActivity open() throws Exception {
        startSession();
        new SettingsTask(app()).execute();
        // Waiting for getCityDistricts to return non-null makes the settings load finish before
        // the screen's create step runs.
        waitFor(() -> app().getCityDistricts() != null);
        return Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        FeedBackActivity feedback = open();
        type(feedback, R.id.txt_customer_suggestion, "希望增加夜宵团购");
        type(feedback, R.id.txt_customer_name, "王芳");
        type(feedback, R.id.txt_customer_phone, "13800000000");
        // The view with id text is the send button; the screen finishes only after a successful
        // send, which also raises the success toast.
        feedback.findViewById(R.id.text).performClick();
        waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.msg_customer_suggestions_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMembersFormIsFilledWithTheirNamePhoneAndEmail() throws Exception {
        // No settings task runs here: logging in is what fills the name, phone and email fields
        // when the screen is built.
        login("zhangsan", "zhang123456");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals("zhangsan 13800000001 zhangsan@example.com", String.join(" ", text(feedback, R.id.txt_customer_name),
                text(feedback, R.id.txt_customer_phone), text(feedback, R.id.txt_customer_contact_info)));
    }

    @Test
    public void anEmptySuggestionIsNotSentAndTheServiceRowDials() throws Exception {
        FeedBackActivity feedback = open();
        type(feedback, R.id.txt_customer_name, "王芳");
        type(feedback, R.id.txt_customer_phone, "13800000000");
        feedback.findViewById(R.id.text).performClick();
        // With no suggestion typed, the toast repeats the suggestion field's label string, and the
        // screen stays open.
        assertEquals(feedback.getString(R.string.customer_suggestions_lbl_s), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        feedback.findViewById(R.id.layout_customer_service).performClick();
        // The service row starts an ACTION_DIAL intent with a tel: URI, which opens the dialler
        // with the number and does not place the call.
        Intent dial = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
