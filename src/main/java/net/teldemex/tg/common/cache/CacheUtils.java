/*
 * Stores and loads whole objects as single files with Java serialization, and checks a file's age
 * so that old copies count as stale. Every failure is swallowed.
 */
package net.teldemex.tg.common.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Keeps objects in files through Java serialization. */
public class CacheUtils {

    /** True when the file exists and was written less than the given seconds ago. */
    public static boolean isValid(String file, long seconds) {
        File f = new File(file);
        // For example, seconds 600 accepts a file last written less than 600 000 ms ago. seconds 0
        // always fails.
        return f.exists() && System.currentTimeMillis() - f.lastModified() < seconds * 1000L;
    }

    public static Object readObject(String file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            // A missing, damaged or incompatible file gives null, the same result as a stored
            // null.
            return null;
        }
    }

    public static void writeObject(Object object, String file) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            // A failed write deletes the partial file, so a later read does not pick up a damaged
            // copy.
            new File(file).delete();
        }
    }
}
