/*
 * Holds a total count alongside a list of WishPlanItem entries.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 志愿填报info
 */

public class WishPlanInfo {

    public int total;
    public List<WishPlanItem> list;

}
