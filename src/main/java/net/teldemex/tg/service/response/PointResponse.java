package net.teldemex.tg.service.response;

public class PointResponse extends BaseResponse {
}
