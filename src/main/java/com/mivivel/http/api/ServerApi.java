/*
 * Declares the Retrofit endpoints. The two POST calls for captcha get and check take a raw
 * RequestBody and return BaseResponseVerify envelopes, the type BaseObserver consumes. The GET
 * call returns ResultInfo, the type DefaultObserver casts to.
 */
package com.mivivel.http.api;

import com.mivivel.http.entity.BaseResponseVerify;
import com.mivivel.http.entity.CaptchaCheckIt;
import com.mivivel.http.entity.CaptchaGetIt;
import com.mivivel.wish.model.ResultInfo;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ServerApi {

    /**
     * Relative paths in the annotations below resolve against this base, which Retrofit requires
     * to end with a slash.
     */
    String BaseUrl = "https://captcha.anji-plus.com/captcha-api/";

    /**
     * 获取验证码
     *
     * @return 验证码信息
     */
    @POST("captcha/get")
    Observable<BaseResponseVerify<CaptchaGetIt>> getAsync(@Body RequestBody body);

    /**
     * 验证验证码
     *
     * @return 服务端token
     */
    @POST("captcha/check")
    Observable<BaseResponseVerify<CaptchaCheckIt>> checkAsync(@Body RequestBody body);

    @GET("api/3.0/contactUs.json")
    Observable<ResultInfo> contactUs();
}
