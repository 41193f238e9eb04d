// Stand-in for xUtils 2 (not served by any registry here): the answer handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

/** The response body. */
public class ResponseInfo<T> {
    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
