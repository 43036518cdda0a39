package net.teldemex.tg.service.response;

public class AccountResponse extends BaseResponse {
}
