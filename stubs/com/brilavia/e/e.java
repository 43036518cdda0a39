/* Stand-in for the 99bill (快钱) SDK's shared payment state under its obfuscated name: u = the current order (PayContext.currentOrder). */
package com.brilavia.e;

import com.brilavia.entity.OrderInfo;

public class e {
    /** The current order; written by the app, read by nothing here. */
    public static OrderInfo u;
}
