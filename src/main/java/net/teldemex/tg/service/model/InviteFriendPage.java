/*
 * Holds one page of invited friends: items starts as an empty list, and count and the page numbers
 * start at 0.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of invited friends. */
public class InviteFriendPage implements Serializable {
    public ArrayList<InviteFriendInfo> items = new ArrayList<InviteFriendInfo>();
    public int count;
    public int currentPage;
    public int totalPages;
}
