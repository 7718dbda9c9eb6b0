/*
 * One string key paired with one string value, both null until assigned.
 */
package com.mivivel.wish.model;

public class MajorProbablityItem {

    public String key;
    public String value;

}
