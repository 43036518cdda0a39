/* Stand-in for the 99bill (快钱) SDK's order key: holds the bank name set on it. */
package com.brilavia.model;

public class OrderKey {
    private String bankName;

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
