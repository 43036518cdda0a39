/* Stand-in for the obfuscated name of the multidex library's MultiDex: hands on to the real one. */
package android.support.multidex;

import android.content.Context;

public class a_2 {
    public static void a(Context context) {
        MultiDex.install(context);
    }
}
