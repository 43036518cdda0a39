package net.teldemex.tg.service.response;

public class SmsResponse extends BaseResponse {
}
