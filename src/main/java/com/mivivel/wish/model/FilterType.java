/*
 * Holds a description and a list of child strings.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * @类描述: 类型
 */

public class FilterType {
    public String desc;
    public List<String> child;
}
