/*
 * Four system types, each bound to a fixed int from 0 to 3 that getValue returns.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 状态栏样式所属的系统类型，value 为 0 表示不支持设置浅色状态栏
 */

public enum SystemType {
    SYSTEM_TYPE_6D(0),
    SYSTEM_TYPE_MIUI(1),
    SYSTEM_TYPE_FLYMESET(2),
    SYSTEM_TYPE_6P(3);

    private final int value;

    SystemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
