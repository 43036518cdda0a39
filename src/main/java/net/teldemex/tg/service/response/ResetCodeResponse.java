package net.teldemex.tg.service.response;

/** The answer to a phone-bind SMS request. */
public class ResetCodeResponse extends BaseResponse {
}
