/* Stand-in for the Baidu map SDK's marker image: nothing is drawn here, so it holds no bitmap. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }

    public void recycle() {
    }
}
