/*
 * Holds six JobDetailItem slots, one for each of the fields A, S, E, R, C and I.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 性格测评的结果
 */

public class JobsInfo {
    public JobDetailItem A;
    public JobDetailItem S;
    public JobDetailItem E;
    public JobDetailItem R;
    public JobDetailItem C;
    public JobDetailItem I;
}
