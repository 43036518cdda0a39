/*
 * A Serializable holder with public fields only and no logic of its own.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** The logged-in member, as /member/info returns it. */
public class Account implements Serializable {
    public String id;
    public String uid;
    public String userName;
    public String contact;
    /** The bound phone; null while none is bound. */
    public String phone;
    /** The phone bound for prize deals; null while none is bound. */
    public String prizePhone;
    /** Wallet balance, a decimal string. */
    public String balance;
    public String score;
    /**
     * Boxed, so it can hold null, while the int counters below default to 0.
     */
    public Integer level;
    public String roleId;
    public String roleName;
    public int lotteryCount;
    public int couponCount;
    public int favoriteCount;
    public int paidOrderCount;
    public int paidOrderExtraCount;
    /** The member's id as used in the invitation link. */
    public String instance;
    /** Written with the newly bound phone (TelBingActivity). */
    public String cityService;
    /** Written with the newly bound prize phone (OrderPhoneBindActivity). */
    public String orderService;
}
