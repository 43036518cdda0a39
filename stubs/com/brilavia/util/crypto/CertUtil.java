/* Stand-in for the 99bill (快钱) SDK's signing helper: no key is read and nothing is signed. */
package com.brilavia.util.crypto;

import java.io.InputStream;

public class CertUtil {
    /** Does nothing: no key is kept here. */
    public static void loadPrivateKey(InputStream in) {
    }

    /** No key here: returns an empty signature. */
    public static String sign(String data) {
        return "";
    }
}
