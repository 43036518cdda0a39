/* SimpleImageLoadingListener under its obfuscated name: empty callbacks the app overrides; d_2 calls them. */
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public class c {
    /** onLoadingStarted */
    public void a(String imageUri, View view) {
    }

    /** onLoadingFailed */
    public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
    }

    /** onLoadingComplete */
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }
}
