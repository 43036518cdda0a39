/* Stand-in for the scanner's decode handler: no camera frames here, so it never decodes; a test hands text to the screen's handleDecode. */
package com.google.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

import net.teldemex.tg.qrcode.CaptureCallback;

public class CaptureActivityHandler extends Handler {

    public CaptureActivityHandler(CaptureCallback activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        super(Looper.getMainLooper());
    }

    /**
     * Empty: there is no decode thread to stop, whereas the scanner's handler stops and waits for
     * its decode thread here.
     */
    public void quitSynchronously() {
    }
}
