/*
 * One page of PlayItem broadcasts plus a hasNext flag.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * 直播列表
 */
public class PlayInfo {

    public boolean hasNext;
    public ArrayList<PlayItem> broadcasts;
}
