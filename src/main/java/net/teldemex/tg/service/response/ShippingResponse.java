package net.teldemex.tg.service.response;

public class ShippingResponse extends BaseResponse {
}
