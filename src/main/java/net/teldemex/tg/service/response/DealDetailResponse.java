package net.teldemex.tg.service.response;

public class DealDetailResponse extends BaseResponse {
}
