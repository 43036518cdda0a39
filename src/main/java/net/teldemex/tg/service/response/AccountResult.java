package net.teldemex.tg.service.response;

public class AccountResult extends BaseResponse {
}
