package net.teldemex.tg.service.response;

public class InviteListResponse extends BaseResponse {
}
