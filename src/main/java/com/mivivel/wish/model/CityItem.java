/*
 * One city as a code and a name, both strings.
 */
package com.mivivel.wish.model;

public class CityItem {
    public String code;
    public String name;
}
