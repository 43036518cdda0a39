/*
 * The login reply holds an Account in two fields, data and account.
 */
package net.teldemex.tg.service.response;

import net.teldemex.tg.service.model.Account;

/** The answer to a login. */
public class AccountResponse extends BaseResponse {
    public Account data;
    public Account account;
}
