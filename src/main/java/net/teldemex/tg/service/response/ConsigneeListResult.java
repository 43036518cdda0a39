/*
 * Holds the addresses as a ConsigneeData in data.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.ConsigneeData;

/** The member's addresses. */
public class ConsigneeListResult extends BaseResponse {
    public ConsigneeData data;
}
