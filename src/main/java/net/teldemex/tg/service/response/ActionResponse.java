package net.teldemex.tg.service.response;

/** The answer to an order action (submit, change address, top-up). */
public class ActionResponse extends BaseResponse {
}
