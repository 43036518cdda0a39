/*
 * Holds both rates as strings, so callers parse them before any arithmetic.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** The rebate rates, in percent, for inviting members and merchants. */
public class InviteInfo implements Serializable {
    public String memberRate;
    public String merchantRate;
}
