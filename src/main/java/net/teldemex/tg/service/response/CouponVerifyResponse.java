package net.teldemex.tg.service.response;

public class CouponVerifyResponse extends BaseResponse {
}
