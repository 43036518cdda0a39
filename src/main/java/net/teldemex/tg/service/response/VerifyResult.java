package net.teldemex.tg.service.response;

/** The answer to verifying a phone. */
public class VerifyResult extends BaseResponse {
}
