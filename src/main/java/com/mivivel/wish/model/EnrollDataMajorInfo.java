/*
 * Wraps the list of EnrollDataMajorItem rows for majors.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * @类描述: 招生大学下的专业信息
 */

public class EnrollDataMajorInfo {
    public ArrayList<EnrollDataMajorItem> list;
}
