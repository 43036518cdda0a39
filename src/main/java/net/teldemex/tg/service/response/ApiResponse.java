package net.teldemex.tg.service.response;

public class ApiResponse extends BaseResponse {
}
