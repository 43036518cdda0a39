/* Stand-in for the 99bill (快钱) SDK's bank-list callback. */
package com.brilavia.ui;

import java.util.HashMap;

public interface BankListCallback {
    void onBankMapLoaded(HashMap<String, String> debitBankMap, HashMap<String, String> creditBankMap);

    void onBankListLoaded(String[] debitBankNames, String[] creditBankNames);
}
