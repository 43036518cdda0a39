/* Stand-in for a ShareSDK platform: no sign-in service here, so it is never authorised (unless a test says so) and user-info requests answer cancelled. */
package cn.sharesdk.framework;

import android.content.Context;

public class Platform {
    private static final int ACTION_USER_INFO = 8;

    private final Context context;
    private final int id;
    private final String name;
    private PlatformActionListener listener;

    protected Platform(Context context, int id, String name) {
        this.context = context;
        this.id = id;
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return PlatformDb.of(name);
    }

    public boolean isValid() {
        return getDb().isValid();
    }

    public void removeAccount() {
        getDb().clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Nothing can be fetched here: the listener, if any, is told the request was cancelled. */
    public void showUser(String account) {
        // This stub answers synchronously on the caller's thread, while ShareSDK calls its
        // listener later from its own thread.
        if (listener != null) {
            listener.onCancel(this, ACTION_USER_INFO);
        }
    }
}
