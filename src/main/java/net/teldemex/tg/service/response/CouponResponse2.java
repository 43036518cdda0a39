package net.teldemex.tg.service.response;

public class CouponResponse2 extends BaseResponse {
}
