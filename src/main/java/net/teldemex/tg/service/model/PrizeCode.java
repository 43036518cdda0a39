/*
 * A plain record of three strings: title, message and code.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** The lottery code handed out for a prize deal. */
public class PrizeCode implements Serializable {
    public String title;
    public String message;
    public String code;
}
