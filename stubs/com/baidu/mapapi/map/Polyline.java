/* Stand-in for the Baidu map SDK's polyline overlay: only its type is used here. */
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
    Polyline() {
    }
}
