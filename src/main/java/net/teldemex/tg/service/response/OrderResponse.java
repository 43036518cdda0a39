package net.teldemex.tg.service.response;

public class OrderResponse extends BaseResponse {
}
