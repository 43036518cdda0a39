package net.teldemex.tg.service.response;

public class PaymentResponse2 extends BaseResponse {
}
