// Stand-in for the old WeChat SDK (not served by any registry here): base of WeChat's answers.
package com.tencent.mm.sdk.modelbase;

/** An answer of WeChat with its error code. */
public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
