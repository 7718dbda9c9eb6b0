/*
 * Message object carrying one public flag, update, with no accessors.
 */
package com.mivivel.wish.model.wishForm;

public class ScoreMsg {
    public boolean update;
}
