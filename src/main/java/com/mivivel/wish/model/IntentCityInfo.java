/*
 * Wraps a list of IntentcityBean entries, each holding des, num and city as strings.
 */
package com.mivivel.wish.model;

import java.util.List;

public class IntentCityInfo {

    public List<IntentcityBean> intentcity;

    public static class IntentcityBean {

        public String des;
        public String num;
        public String city;
    }
}
