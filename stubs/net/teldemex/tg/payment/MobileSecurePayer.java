/* Stand-in for the LianLian secure-pay helper: no pay service here; it answers not paid through the caller's Handler. */
package net.teldemex.tg.payment;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

    private static final String NOT_PAID = "支付未完成";

    private static volatile String answer = NOT_PAID;

    /**
     * Answers on the callback's thread with a Message (what, JSON String). The callers read the
     * result code and its text under the key "", so the answer is {"": code}; anything but
     * "0000" or "2008" is not paid. No payment is made.
     */
    public boolean pay(String payData, Handler callback, int what, Activity activity, boolean isTest) {
        JSONObject result = new JSONObject();
        try {
            result.put("", answer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.obtainMessage(what, result.toString()).sendToTarget();
        return true;
    }

    /**
     * Stand-in only, for tests: the next pay() calls answer with this result code ("0000" for
     * paid) until {@link #standInOnlyReset()}.
     */
    public static void standInOnlyAnswer(String resultCode) {
        answer = resultCode;
    }

    /** Stand-in only, for tests: back to answering not paid. */
    public static void standInOnlyReset() {
        answer = NOT_PAID;
    }
}
