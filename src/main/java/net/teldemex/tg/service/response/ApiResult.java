package net.teldemex.tg.service.response;

public class ApiResult extends BaseResponse {
}
