/* Stand-in for the 99bill (快钱) SDK's order response: holds the code and message it was made with. */
package com.brilavia.net.pay;

public class PayResponse {
    private final String responseCode;
    private final String responseMessage;

    public PayResponse(String responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    /** "00" means the order was accepted. */
    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /** No session here: null. */
    public String getSessionKey() {
        return null;
    }

    /** No trade here: null. */
    public String getTradeId() {
        return null;
    }
}
