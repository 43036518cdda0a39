package net.teldemex.tg.service.response;

public class CityInfo extends BaseResponse {
}
