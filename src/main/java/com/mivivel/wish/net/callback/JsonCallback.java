package com.mivivel.wish.net.callback;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.model.ResultInfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses the body with fastjson into T, the type argument the subclass gives. A subclass that
 * gives none (a raw JsonCallback) gets a ResultInfo. An empty body gives null.
 * A raw subclass may take the answer in onResponse(Object, int), in onResponse(ResultInfo, int)
 * or in handleResult(ResultInfo, int).
 */
public abstract class JsonCallback<T> extends Callback<T> {

    @Override
    public void onResponse(T response, int id) {
        onResponse((ResultInfo) response, id);
    }

    public void onResponse(ResultInfo response, int id) {
        handleResult(response, id);
    }

    public void handleResult(ResultInfo response, int id) {
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        return JSON.parseObject(response.body().string(), resultType());
    }

    private Type resultType() {
        Class<?> clazz = getClass();
        while (clazz.getSuperclass() != JsonCallback.class) {
            clazz = clazz.getSuperclass();
        }
        Type type = clazz.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return ResultInfo.class;
    }
}
