/* Stand-in for the 99bill (快钱) SDK's order sender: no payment service here; it sends nothing and answers failed. */
package com.brilavia.net.pay;

public class PayRequestSender {
    /** Returns at once with a failure (code "-1"); nothing goes over the network. */
    public PayResponse send(PayRequest request, String url) {
        return new PayResponse("-1", "无法连接快钱支付服务");
    }
}
