/*
 * Payment order parameters, each kept as a String.
 */
package com.mivivel.wish.model;

import com.alibaba.fastjson.annotation.JSONField;

public class WXOrderItem {
	public String appid;
	public String partnerid;
	public String prepayid;
	public String noncestr;
	public String timestamp;
	/**
	 * package is a Java keyword, so the field is named pkg and fastjson maps the JSON key package
	 * onto it.
	 */
	@JSONField(name = "package")
	public String pkg;
	public String sign;
}
