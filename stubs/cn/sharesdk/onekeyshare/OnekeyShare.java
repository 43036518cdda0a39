/* Stand-in for the OnekeyShare share dialog: no sharing service here; it keeps what is set and show() does nothing. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
    /**
     * The setters here only record values that nothing reads back, while OnekeyShare passes them
     * on as share parameters.
     */
    private int notificationIcon;
    private String notificationTitle;
    private String address;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String imagePath;
    private String filePath;
    private String url;
    private String site;
    private String siteUrl;
    private OnekeyShareTheme theme;
    private boolean dialogMode;
    private float latitude;
    private float longitude;
    private boolean silent;
    private String platform;

    public void setNotification(int icon, String title) {
        this.notificationIcon = icon;
        this.notificationTitle = title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setTheme(OnekeyShareTheme theme) {
        this.theme = theme;
    }

    public void setDialogMode() {
        this.dialogMode = true;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * This stub ignores the platform, while OnekeyShare shares straight to it.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** No share dialog or service here: nothing is shown or sent. */
    public void show(Context context) {
    }
}
