package net.teldemex.tg.service.response;

/** The answer to binding a prize phone. */
public class SmsResponse extends BaseResponse {
}
