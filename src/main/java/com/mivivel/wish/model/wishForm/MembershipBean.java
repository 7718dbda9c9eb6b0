/*
 * Serializable holder for a membership level and a charging flag, read and written only through
 * plain getters and setters.
 */
package com.mivivel.wish.model.wishForm;

import java.io.Serializable;

/**
 * 会员信息
 */
@SuppressWarnings("unused")
public class MembershipBean implements Serializable {
    /**
     * 会员等级
     */
    private int level;

    private boolean charging;

    public int getLevel() {
        return level;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
