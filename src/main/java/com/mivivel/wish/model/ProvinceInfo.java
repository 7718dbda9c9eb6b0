/*
 * Wraps the list of ProvinceItem entries under the provinces field.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 省份列表
 */
public class ProvinceInfo {
    public List<ProvinceItem> provinces;
}
