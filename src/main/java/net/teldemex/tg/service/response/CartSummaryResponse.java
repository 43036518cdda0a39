package net.teldemex.tg.service.response;

public class CartSummaryResponse extends BaseResponse {
}
