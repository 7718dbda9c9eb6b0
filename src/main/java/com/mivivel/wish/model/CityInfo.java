/*
 * Wrapper whose only field is the list of cities.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

public class CityInfo {
    public ArrayList<CityItem> cities;
}
