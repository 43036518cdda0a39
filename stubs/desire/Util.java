/* Replacement for the vendor helper's device utilities. */
package desire;

import android.os.Environment;

public class Util {
    private static final Util INSTANCE = new Util();

    public static Util getInstance() {
        return INSTANCE;
    }

    /** True when external storage is mounted and writable. */
    public boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
