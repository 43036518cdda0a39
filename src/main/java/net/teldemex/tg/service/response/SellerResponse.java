/*
 * Holds a BranchList in two fields, data and branches, beside the envelope.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.BranchList;

/** A page of sellers or branches. */
public class SellerResponse extends BaseResponse {
    public BranchList data;
    public BranchList branches;
}
