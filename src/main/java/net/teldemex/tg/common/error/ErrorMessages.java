package net.teldemex.tg.common.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the error code of a server reply into the text shown to the user.
 */
public class ErrorMessages {

    private static final Map<String, String> MESSAGES = new HashMap<String, String>();

    static {
        MESSAGES.put("token.sign", "客户端校验失败");
        MESSAGES.put("token.invalid", "会话已过期，请重新启动客户端");
        MESSAGES.put("param.missing", "请求参数不完整");
        MESSAGES.put("not.found", "请求的内容不存在");
        MESSAGES.put("page.end", "没有更多了");
        MESSAGES.put("paybill.closed", "该商家暂不支持买单");
        MESSAGES.put("paybill.money", "请输入正确的买单金额");
        MESSAGES.put("payment.unknown", "请选择支付方式");
        MESSAGES.put("order.paid", "该订单已支付");
        MESSAGES.put("member.nologin", "请先登录");
        MESSAGES.put("balance.short", "余额不足");
    }

    public String getMessage(String code) {
        String message = code == null ? null : MESSAGES.get(code);
        return message != null ? message : "请求失败，请稍后再试";
    }

    public String getErrorMessage(String code) {
        return getMessage(code);
    }
}
