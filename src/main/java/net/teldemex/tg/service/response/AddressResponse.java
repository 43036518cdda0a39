package net.teldemex.tg.service.response;

public class AddressResponse extends BaseResponse {
}
