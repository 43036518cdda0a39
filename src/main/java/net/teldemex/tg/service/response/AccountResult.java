/*
 * The profile reply holds an Account in two fields, data and account.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.Account;

/** The member profile. */
public class AccountResult extends BaseResponse {
    public Account data;
    public Account account;
}
