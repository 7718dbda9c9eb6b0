package com.mivivel.http.entity;

/**
 * Payload of the captcha/get call (ServerApi.getAsync). No caller reads a field of it yet.
 */
public class CaptchaGetIt {
}
