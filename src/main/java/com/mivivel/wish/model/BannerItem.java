/*
 * One banner entry. It is Serializable, so the whole entry can be written into a Bundle or Intent
 * extra. It holds its picture, redirect, title, type, weight and position.
 */
package com.mivivel.wish.model;

import java.io.Serializable;

public class BannerItem implements Serializable{
    public long id;
    public String broadCastConversationId;
    public int type;
    public long dateCreated;
    public String pic;
    public String redirect;
    public String title;
    public int weight;
    public int position;
}
