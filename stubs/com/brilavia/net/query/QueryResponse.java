/* Stand-in for the 99bill (快钱) SDK's bank-list query response: holds the code and message it was made with. */
package com.brilavia.net.query;

public class QueryResponse {
    private final String responseCode;
    private final String responseMessage;

    public QueryResponse(String responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    /** "00" means the query succeeded. */
    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
