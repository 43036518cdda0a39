/* Stand-in for ShareSDK's per-platform account store: values live in memory for the process. */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private static final Map<String, PlatformDb> DBS = new HashMap<String, PlatformDb>();

    private final Map<String, String> values = new HashMap<String, String>();
    private boolean valid;

    private PlatformDb() {
    }

    static synchronized PlatformDb of(String platformName) {
        PlatformDb db = DBS.get(platformName);
        if (db == null) {
            db = new PlatformDb();
            DBS.put(platformName, db);
        }
        return db;
    }

    static synchronized void clearAll() {
        DBS.clear();
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    synchronized void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * This stub keeps only the flag set by authorisation, whereas ShareSDK's check looks at the
     * stored token.
     */
    synchronized boolean isValid() {
        return valid;
    }

    synchronized void setValid(boolean valid) {
        this.valid = valid;
    }

    synchronized void clear() {
        values.clear();
        valid = false;
    }
}
