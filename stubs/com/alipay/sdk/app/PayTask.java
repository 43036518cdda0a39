/* Stand-in for the Alipay SDK's pay task: no payment service here; it answers unpaid (cancelled, status 6001). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String CANCELLED = result("6001", "用户中途取消操作", "");

    private static volatile String answer = CANCELLED;

    /**
     * The activity is ignored here; the real task uses it to show the payment pages.
     */
    public PayTask(Activity activity) {
    }

    /** Returns at once with "resultStatus={..};memo={..};result={..}"; no payment is made. */
    public String pay(String orderInfo) {
        return answer;
    }

    /**
     * Stand-in only, for tests: the next pay() calls answer with these values (e.g. "9000" for
     * paid) until {@link #standInOnlyReset()}.
     */
    public static void standInOnlyAnswer(String resultStatus, String memo, String result) {
        answer = result(resultStatus, memo, result);
    }

    /** Stand-in only, for tests: back to answering cancelled. */
    public static void standInOnlyReset() {
        answer = CANCELLED;
    }

    private static String result(String resultStatus, String memo, String result) {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
