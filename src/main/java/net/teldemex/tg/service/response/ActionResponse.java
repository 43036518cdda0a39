package net.teldemex.tg.service.response;

public class ActionResponse extends BaseResponse {
}
