package net.teldemex.tg.service.response;

public class OrderStatusResponse extends BaseResponse {
}
