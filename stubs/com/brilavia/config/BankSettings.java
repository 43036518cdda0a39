/* Stand-in for the 99bill (快钱) SDK's bank settings: holds the return page URLs set on it. */
package com.brilavia.config;

public class BankSettings {
    private String pageUrl;
    private String bgUrl;
    private String errorPageUrl;

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public void setErrorPageUrl(String errorPageUrl) {
        this.errorPageUrl = errorPageUrl;
    }
}
