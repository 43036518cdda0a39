package net.teldemex.tg.service.response;

public class LogoutResult extends BaseResponse {
}
