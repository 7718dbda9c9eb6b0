/*
 * Generic response envelope with code, msg and status beside a payload whose type the caller picks
 * through T.
 */
package com.mivivel.wish.model;

public class ResultInfo2<T> {
	public int code;
	public String msg;
	public int status;
	public T result;
}
