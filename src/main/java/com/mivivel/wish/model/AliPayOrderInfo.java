/*
 * Holds a payment order as a single string field.
 */
package com.mivivel.wish.model;

/**
 * 支付宝支付信息
 */
public class AliPayOrderInfo {
    public String order;
}
