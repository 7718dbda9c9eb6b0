/*
 * Wraps one PlayDetailItem under the broadcast field.
 */
package com.mivivel.wish.model;

public class PlayDetailInfo {

    public PlayDetailItem broadcast;
}
