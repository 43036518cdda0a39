/* Stand-in for the 99bill (快钱) SDK's order under its obfuscated name: setters a..i on OrderInfo. */
package com.brilavia.d;

import com.brilavia.entity.OrderInfo;

/** a = order description, b = order id, c = order name, d = order time, e = merchant, f = amount, g = extra, h = email, i = mobile. */
public class a_2 extends OrderInfo {
    public void a(String orderDesc) {
        setOrderDesc(orderDesc);
    }

    public void b(String orderId) {
        setOrderId(orderId);
    }

    public void c(String orderName) {
        setProductName(orderName);
    }

    public void d(String orderTime) {
        setOrderTime(orderTime);
    }

    public void e(String merchantNo) {
        setMerchantName(merchantNo);
    }

    public void f(String amount) {
        setTotalAmount(amount);
    }

    public void g(String extra) {
        setExtra(extra);
    }

    public void h(String email) {
        setEmail(email);
    }

    public void i(String mobile) {
        setMobile(mobile);
    }
}
