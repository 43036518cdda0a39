/* Stand-in for the Baidu search SDK's route step: a holder of the step's length. */
package com.baidu.mapapi.search.core;

public class RouteStep {
    private int distance;

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }

    /** Stand-in only. */
    public void setDistance(int distance) {
        this.distance = distance;
    }
}
