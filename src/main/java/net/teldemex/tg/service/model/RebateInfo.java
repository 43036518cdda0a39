/*
 * A plain record; time and both money amounts are strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** One rebate earned. */
public class RebateInfo implements Serializable {
    public String time;
    public String costMoney;
    public String rebateMoney;
}
