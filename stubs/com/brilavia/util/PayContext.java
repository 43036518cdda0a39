/* Stand-in for the 99bill (快钱) SDK's shared payment state: static fields holding what is set on them. */
package com.brilavia.util;

import com.brilavia.entity.OrderInfo;
import com.brilavia.model.OrderKey;

import java.util.HashMap;

public class PayContext {
    public static PayInfo payInfo = new PayInfo();
    public static String payType;
    public static String orderSign;
    public static OrderInfo currentOrder;
    public static OrderKey orderKey;

    /** Bank lists; null until a bank-list query succeeds (never, here). */
    public static String[] debitBankNames;
    public static String[] creditBankNames;
    public static HashMap<String, String> debitBankMap;
    public static HashMap<String, String> creditBankMap;
    public static String debitCapability;
    public static String creditCapability;

    /** Session values of the current payment. */
    public static class PayInfo {
        private String macKey;
        private String inputCharset;
        private String sessionKey;
        private String tradeId;

        public String getMacKey() {
            return macKey;
        }

        public void setMacKey(String macKey) {
            this.macKey = macKey;
        }

        public String getInputCharset() {
            return inputCharset;
        }

        public void setInputCharset(String inputCharset) {
            this.inputCharset = inputCharset;
        }

        public void setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
        }

        public void setTradeId(String tradeId) {
            this.tradeId = tradeId;
        }
    }
}
