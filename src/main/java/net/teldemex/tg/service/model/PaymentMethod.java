/*
 * Represents a payment method keyed by code, not id: equals and hashCode read only code, so new
 * PaymentMethod("self") matches any listed method with that code.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A payment method; equal when the codes are. */
public class PaymentMethod implements Serializable {
    public String id;
    /** "self" (wallet), "alipaymobile", "kuaibillmobile", "yeepay", "wxapppay"... */
    public String code;
    public String name;
    public String tips;

    public PaymentMethod() {
    }

    /**
     * Sets only the code, which is all that equals compares.
     */
    public PaymentMethod(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof PaymentMethod && code != null && code.equals(((PaymentMethod) o).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
