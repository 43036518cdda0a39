/*
 * Holds two lists of PaymentMethod, payments and methods, both null until set.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The payment methods offered for an order. */
public class OrderInfo implements Serializable {
    public ArrayList<PaymentMethod> payments;
    public ArrayList<PaymentMethod> methods;
}
