package net.teldemex.tg.service.response;

public class ConsigneeListResult extends BaseResponse {
}
