/*
 * Holds width, height and size as long values plus a format string.
 */
package com.mivivel.wish.model;

public class MessageMetaData {

    public long width;
    public long height;
    public long size;
    public String format;
}
