/*
 * Pairs an int status with a time kept as a String.
 */
package com.mivivel.wish.model;

public class NoteItem {
    public int status;
    public String time;
}
