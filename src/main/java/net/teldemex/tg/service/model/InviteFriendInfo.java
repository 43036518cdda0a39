/*
 * A plain record in which phone, time, role and money are all kept as strings.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A friend who signed up through the invitation. */
public class InviteFriendInfo implements Serializable {
    public String phone;
    public String time;
    public String role;
    public String money;
}
