/*
 * Holds login response data: an expiry value, identity strings, invite and completion flags, and
 * the UserInfo.
 */
package com.mivivel.wish.model;

import org.json.JSONObject;

/**
 * @类描述: 登陆返回的数据
 */

public class LoginInfo {
    public long expires_at;
    public String uuid;
    public String nick;
    public String sn;
    public boolean invited;
    /**
     * Kept as a raw org.json JSONObject rather than a typed bean.
     */
    public JSONObject needCompleteInfo;
    public boolean needComplete;
    public UserInfo user;
}
