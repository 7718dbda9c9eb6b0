/*
 * Serializable holder for a wish-form response: an int code, an int status and a ResultBean
 * result, with plain getters and setters. Serializing an instance also serializes result, so a
 * non-null ResultBean must itself be serializable.
 */
package com.mivivel.wish.model;

import com.mivivel.wish.model.wishForm.ResultBean;

import java.io.Serializable;

public class WishFormInfo implements Serializable{

    public int code;
    public ResultBean result;
    public int status;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
