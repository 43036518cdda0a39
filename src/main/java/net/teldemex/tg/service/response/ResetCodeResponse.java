package net.teldemex.tg.service.response;

public class ResetCodeResponse extends BaseResponse {
}
