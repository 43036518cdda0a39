/* Stand-in for the WeChat SDK's base request type (common type of the requests sent through IWXAPI). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
