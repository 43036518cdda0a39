/* Stand-in for the Baidu search SDK's vehicle (bus line) of a transit step: holds its title. */
package com.baidu.mapapi.search.core;

public class VehicleInfo {
    private String title;

    public String getTitle() {
        return title;
    }

    /** Stand-in only. */
    public void setTitle(String title) {
        this.title = title;
    }
}
