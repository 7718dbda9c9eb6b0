/*
 * Wraps the list of DistrictItem entries under the districts field.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * @类描述: 所属地区集合
 */

public class DistrictInfo {
    public ArrayList<DistrictItem> districts;
}
