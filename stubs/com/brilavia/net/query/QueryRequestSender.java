/* Stand-in for the 99bill (快钱) SDK's bank-list query sender: no payment service here; it sends nothing and answers failed. */
package com.brilavia.net.query;

public class QueryRequestSender {
    /** Returns at once with a failure (code "-1"); nothing goes over the network. */
    public QueryResponse send(QueryRequest request, String url) {
        return new QueryResponse("-1", "无法连接快钱支付服务");
    }
}
