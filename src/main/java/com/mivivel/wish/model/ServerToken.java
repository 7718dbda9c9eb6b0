/*
 * A server token string sn with its expiry held as a long.
 */
package com.mivivel.wish.model;

public class ServerToken {
	public String sn;
	public long expires_at;
}
