/* Replacement for the vendor helper's file functions. */
package desire;

import java.io.File;

public class FileUtil {
    public static void mkdirs(File dir) {
        if (dir != null) {
            dir.mkdirs();
        }
    }

    public static void deleteFile(File file) {
        if (file != null) {
            file.delete();
        }
    }
}
