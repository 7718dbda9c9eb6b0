package com.mivivel.wish.model;

/**
 * @类描述: 推送消息
 */

public class DataMsg {
    /**
     * A new instance reads false until this is assigned.
     */
    public boolean update;
}
