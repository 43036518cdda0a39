/*
 * Wraps the address list, which starts empty rather than null.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The member's addresses. */
public class ConsigneeData implements Serializable {
    public ArrayList<Consignee> consignees = new ArrayList<Consignee>();
}
