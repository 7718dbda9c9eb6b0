package com.mivivel.wish.model;

import com.alibaba.fastjson.JSONObject;

/**
 * The envelope every endpoint answers: status (1 = success), code (0 = success, 10001 = session
 * expired), msg for the user, and the payload as a JSON object.
 */
public class ResultInfo extends ResultInfo2<JSONObject> {

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getResult() {
        return result;
    }
}
