/* Stand-in for the Baidu search SDK's route line: a holder of steps, length and duration. */
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
    private List<T> steps;
    private int distance;
    private int duration;

    public List<T> getAllStep() {
        return steps;
    }

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }

    /** Duration in seconds. */
    public int getDuration() {
        return duration;
    }

    /** Stand-in only. */
    public void setSteps(List<T> steps) {
        this.steps = steps;
    }

    /** Stand-in only. */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    /** Stand-in only. */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
