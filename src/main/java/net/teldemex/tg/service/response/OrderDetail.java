package net.teldemex.tg.service.response;

public class OrderDetail extends BaseResponse {
}
