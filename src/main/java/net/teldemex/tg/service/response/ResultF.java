package net.teldemex.tg.service.response;

/** The answer to binding a phone. */
public class ResultF extends BaseResponse {
}
