package net.teldemex.tg.service.response;

public class CouponInfo extends BaseResponse {
}
