package com.mivivel.wish.model;

/**
 * Plain record of a purchasable card. The prices are long, while the deductible amount and the
 * bought, service, provinceId and agentTag fields are int.
 */
public class CardItem {
    public long id;
    public long price;
    // 原价，与 price 同为分
    public long originPrice;
    // 可抵扣金额
    public int canDeductedAmount;
    public int bought;
    public int service;
    public int provinceId;
    public int agentTag;
}
