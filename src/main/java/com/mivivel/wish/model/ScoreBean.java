/*
 * Six public int fields, each 0 until assigned.
 */
package com.mivivel.wish.model;

public class ScoreBean {
	public int A;
	public int R;
	public int I;
	public int S;
	public int E;
	public int C;
}
