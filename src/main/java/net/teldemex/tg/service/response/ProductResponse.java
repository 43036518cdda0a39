package net.teldemex.tg.service.response;

public class ProductResponse extends BaseResponse {
}
