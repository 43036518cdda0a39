/* Stand-in for the Baidu map SDK's overlay: something kept on the map stand-in. */
package com.baidu.mapapi.map;

public abstract class Overlay {
    Overlay() {
    }
}
