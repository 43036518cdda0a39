package net.teldemex.tg.service.response;

public class ProductInfo extends BaseResponse {
}
