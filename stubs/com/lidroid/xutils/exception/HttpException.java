// Stand-in for xUtils 2 (not served by any registry here): the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/** A refused connection, an I/O error or a non-2xx answer. */
public class HttpException extends Exception {
    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
