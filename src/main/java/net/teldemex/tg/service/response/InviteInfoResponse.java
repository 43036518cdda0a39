package net.teldemex.tg.service.response;

public class InviteInfoResponse extends BaseResponse {
}
