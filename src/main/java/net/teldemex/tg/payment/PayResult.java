/*
 * Parses the raw pay result once, in the constructor, by calling valueOf for resultStatus and for
 * memo. The getters then only return the stored strings.
 */
package net.teldemex.tg.payment;

/**
 * The string the Alipay pay task returns, "resultStatus={..};memo={..};result={..}", split into
 * its parts. A missing part reads as "".
 */
public class PayResult {

    /**
     * Every key the raw string may hold. valueOf uses all of them to find where a value ends, even
     * though the result part is never stored.
     */
    private static final String[] KEYS = {"resultStatus", "memo", "result"};

    private String resultStatus;
    private String memo;

    public PayResult(String raw) {
        resultStatus = valueOf(raw, "resultStatus");
        memo = valueOf(raw, "memo");
    }

    /** "9000" when the order was paid. */
    public String getResultStatus() {
        return resultStatus;
    }

    /** The text to show the user. */
    public String getMemo() {
        return memo;
    }

    /** The text between "key={" and the "}" that closes it (before the next ";key={" or the end). */
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        // A key counts only at the very start or right after a ";", so the same key text elsewhere
        // in the string is not matched.
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) {
            return "";
        }
        // Example: in "resultStatus={9000};memo={ok};result={x}", for memo the match is at 19, so
        // start becomes 20 + 6 = 26; the next ";result={" is at 29, so end is 29 and the substring
        // "ok}" becomes "ok".
        start = raw.indexOf(prefix, start) + prefix.length();
        int end = raw.length();
        for (String other : KEYS) {
            int next = raw.indexOf(";" + other + "={", start);
            if (next >= 0 && next < end) {
                end = next;
            }
        }
        String value = raw.substring(start, end);
        // Only the last "}" is dropped, so a value with braces inside is kept whole.
        return value.endsWith("}") ? value.substring(0, value.length() - 1) : value;
    }
}
