package net.teldemex.tg.service.response;

public class ItemResponse extends BaseResponse {
}
