package net.teldemex.tg.service.response;

public class CategoryList extends BaseResponse {
}
