/*
 * Wraps the list of EnrollCollegeMajorItem entries for a university's enrollment plan.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * @类描述: 大学招生计划
 */

public class EnrollCollegeMajorInfo {

    public List<EnrollCollegeMajorItem> list;
}
