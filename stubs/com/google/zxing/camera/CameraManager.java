/* Stand-in for the scanner's camera manager: no camera here; opening the driver succeeds and shows nothing. */
package com.google.zxing.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    private static CameraManager cameraManager;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** No camera to open: returns at once. */
    public void openDriver(SurfaceHolder holder) throws IOException {
    }

    /**
     * Empty: there is no camera to release, whereas the scanner's camera manager releases the
     * opened camera here.
     */
    public void closeDriver() {
    }
}
