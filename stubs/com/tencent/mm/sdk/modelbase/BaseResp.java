/* Stand-in for the WeChat SDK's response base: the result code of a request. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
