/*
 * The image loader under its obfuscated name (com.b.a = Universal Image Loader): a thin class that
 * hands each call on to the real com.nostra13 ImageLoader.
 */
package com.b.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    /** init(ImageLoaderConfiguration) */
    public void a(e_2 config) {
        ImageLoader.getInstance().init(config.configuration);
    }
}
