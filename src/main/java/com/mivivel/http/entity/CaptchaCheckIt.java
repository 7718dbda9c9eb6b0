/*
 * Payload of the captcha check call, delivered inside BaseResponseVerify. It holds the captcha
 * type, a token, and two boolean flags through plain getters and setters. The booleans default to
 * false and the strings to null until set.
 */
package com.mivivel.http.entity;

public class CaptchaCheckIt {

    private String captchaType;
    private boolean opAdmin;
    private boolean result;
    private String token;

    public String getCaptchaType() {
        return captchaType;
    }

    public String getToken() {
        return token;
    }

    public boolean isOpAdmin() {
        return opAdmin;
    }

    public boolean isResult() {
        return result;
    }

    public void setCaptchaType(String captchaType) {
        this.captchaType = captchaType;
    }

    public void setOpAdmin(boolean opAdmin) {
        this.opAdmin = opAdmin;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
