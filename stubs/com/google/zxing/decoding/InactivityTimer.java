/* Stand-in for the scanner's inactivity timer: never closes the screen. */
package com.google.zxing.decoding;

import android.app.Activity;

public class InactivityTimer {

    public InactivityTimer(Activity activity) {
    }

    public void onActivity() {
    }

    public void shutdown() {
    }
}
