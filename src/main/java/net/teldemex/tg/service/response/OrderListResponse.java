package net.teldemex.tg.service.response;

public class OrderListResponse extends BaseResponse {
}
