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

    /** Prepares a path to be written: creates its parent folders and deletes an existing file there. */
    public static void a(String path) {
        File file = new File(path);
        mkdirs(file.getParentFile());
        if (file.exists()) {
            file.delete();
        }
    }
}
