/* Stand-in for the Baidu location SDK's options: kept, not acted on. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public void setLocationMode(LocationMode mode) { }
    /**
     * Ignored here; the real client repeats fixes at this interval in milliseconds.
     */
    public void setScanSpan(int span) { }
    public void setIsNeedAddress(boolean need) { }
    public void setCoorType(String type) { }
    public void setOpenGps(boolean open) { }
}
