/*
 * All five fields are strings with no logic; name, number and phone carry the winner's details
 * next to state and won.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** The draw of a prize or cloud-buy deal, and its winner. */
public class PrizeResult implements Serializable {
    /** Prize draws: "unopen", "unprize", "prize"; cloud buys: "3" when drawn. */
    public String state;
    /** "yes" or "no". */
    public String won;
    public String name;
    public String number;
    public String phone;
}
