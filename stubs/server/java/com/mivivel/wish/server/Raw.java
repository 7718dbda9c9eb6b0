// Stands in for the app's server: a reply written as is, outside the {status, code, msg, result} envelope.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;

public class Raw {
    public final String contentType;
    public final byte[] body;
    public final int status;

    public Raw(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 不带信封的 JSON，如七牛的 {uptoken}、{key, hash} */
    public static Raw json(Object value) {
        return new Raw(200, "application/json;charset=utf-8", JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }
}
