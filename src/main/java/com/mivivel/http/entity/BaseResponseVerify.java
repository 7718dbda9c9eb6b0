/*
 * Generic response envelope. repCode is the status that BaseObserver checks against "0000" before
 * it passes repData on. repData's type follows the endpoint, e.g. CaptchaCheckIt for the check
 * call, while the error and success flags are carried alongside.
 */
package com.mivivel.http.entity;

public class BaseResponseVerify<T> {

    private boolean error;
    private String repCode;
    private T repData;
    private boolean success;

    public String getRepCode() {
        return repCode;
    }

    public T getRepData() {
        return repData;
    }

    public boolean isError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setRepCode(String repCode) {
        this.repCode = repCode;
    }

    public void setRepData(T repData) {
        this.repData = repData;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
