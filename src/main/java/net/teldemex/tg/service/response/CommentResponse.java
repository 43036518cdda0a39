package net.teldemex.tg.service.response;

public class CommentResponse extends BaseResponse {
}
