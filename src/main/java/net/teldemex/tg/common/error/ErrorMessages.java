/*
 * Keeps a fixed table from server status codes to the messages shown to users, built once in a
 * static block and only read after that. getMessage looks a code up and falls back to a general
 * retry message for a null or unknown code, so it never returns null.
 */
package net.teldemex.tg.common.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the error code of a server reply into the text shown to the user.
 */
public class ErrorMessages {

    /**
     * Written only in the static block below and only read after the class is loaded.
     */
    private static final Map<String, String> MESSAGES = new HashMap<String, String>();

    static {
        // The keys are the status strings that server replies carry; the values are shown to the
        // user exactly as written.
        MESSAGES.put("token.sign", "客户端校验失败");
        MESSAGES.put("token.invalid", "会话已过期，请重新启动客户端");
        MESSAGES.put("param.missing", "请求参数不完整");
        MESSAGES.put("not.found", "请求的内容不存在");
        MESSAGES.put("account.password", "用户名或密码错误");
        MESSAGES.put("member.nologin", "请先登录");
        MESSAGES.put("wechat.code", "微信授权失败");
        MESSAGES.put("seccode.wrong", "图形验证码错误");
        MESSAGES.put("sms.wrong", "短信验证码错误");
        MESSAGES.put("phone.invalid", "手机号码格式不正确");
        MESSAGES.put("phone.exists", "该手机号已被使用");
        MESSAGES.put("username.exists", "该用户名已被使用");
        MESSAGES.put("email.exists", "该邮箱已被使用");
        MESSAGES.put("password.wrong", "当前密码不正确");
        MESSAGES.put("password.short", "新密码不能少于6位");
        MESSAGES.put("password.mismatch", "两次输入的新密码不一致");
        MESSAGES.put("signin.done", "今天已经签到过了");
        MESSAGES.put("money.invalid", "充值金额不正确");
        MESSAGES.put("favorite.missing", "该团购不在收藏中");
        MESSAGES.put("page.end", "没有更多了");
        MESSAGES.put("paybill.closed", "该商家暂不支持买单");
        MESSAGES.put("paybill.money", "请输入正确的买单金额");
        MESSAGES.put("order.paid", "该订单已支付");
        MESSAGES.put("hongbao.done", "今天已经摇过了，明天再来吧");
        MESSAGES.put("amount.invalid", "请输入正确的购买数量");
        MESSAGES.put("amount.limit", "购买数量超出限购或库存");
        MESSAGES.put("balance.insufficient", "余额不足，请选择其他付款方式");
        MESSAGES.put("payment.invalid", "请选择正确的付款方式");
        MESSAGES.put("express.none", "未选择配送方式，请选择配送方式");
        MESSAGES.put("address.none", "未选择收货人，请选择收货人");
        MESSAGES.put("order.expired", "该订单已失效,请返回重新下单!");
        MESSAGES.put("prize.phone", "请先绑定抽奖手机号");
        MESSAGES.put("order.confirm", "该订单不能确认收货");
        MESSAGES.put("comment.closed", "该订单不能评价或已评价");
        MESSAGES.put("coupon.notfound", "团购券不存在或密码错误");
        MESSAGES.put("coupon.used", "团购券已使用");
        MESSAGES.put("coupon.expired", "团购券已过期");
        MESSAGES.put("coupon.invalid", "团购券已失效");
        MESSAGES.put("coupon.seller", "该团购券不属于本店");
    }

    public String getMessage(String code) {
        // HashMap would accept a null key, but null is checked first, so it always gets the
        // fallback message.
        String message = code == null ? null : MESSAGES.get(code);
        // A code such as "server.netover", which ApiClient sets on a network failure, has no entry
        // here and shows the general message.
        return message != null ? message : "请求失败，请稍后再试";
    }

    /**
     * Returns the same result as getMessage.
     */
    public String getErrorMessage(String code) {
        return getMessage(code);
    }
}
