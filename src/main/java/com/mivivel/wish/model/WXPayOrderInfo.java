/*
 * Wraps one WXOrderItem under the field order.
 */
package com.mivivel.wish.model;

public class WXPayOrderInfo {
	public WXOrderItem order;
}
