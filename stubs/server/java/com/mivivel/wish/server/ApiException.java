// Stands in for the app's server: a failed call of the server replacement, answered as {status:0, code, msg}.
package com.mivivel.wish.server;

public class ApiException extends RuntimeException {
    /** 登录失效：调用方据此回到登录页 */
    public static final int SESSION_EXPIRED = 10001;

    public final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ApiException(String msg) {
        this(1, msg);
    }
}
