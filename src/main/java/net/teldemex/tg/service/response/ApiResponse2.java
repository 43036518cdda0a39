package net.teldemex.tg.service.response;

public class ApiResponse2 extends BaseResponse {
}
