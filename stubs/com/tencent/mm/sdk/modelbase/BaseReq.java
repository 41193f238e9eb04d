// Stand-in for the old WeChat SDK (not served by any registry here): base of the requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

/** A request to WeChat. */
public abstract class BaseReq {
    public String transaction;
}
