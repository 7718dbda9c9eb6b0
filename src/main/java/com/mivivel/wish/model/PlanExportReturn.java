/*
 * Carries the single url string returned after a plan export.
 */
package com.mivivel.wish.model;

/**
 * 导出之后返回的信息
 */
public class PlanExportReturn {

    public String url;
}
