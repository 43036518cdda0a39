package net.teldemex.tg.service.response;

public class VerifyResult extends BaseResponse {
}
