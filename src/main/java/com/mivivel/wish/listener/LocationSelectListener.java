/*
 * Callbacks for picking a city, a district and a school, each reporting the chosen item together
 * with its index in the list it came from.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.model.CityItem;
import com.mivivel.wish.model.DistrictItem;
import com.mivivel.wish.model.SchoolItem;

/**
 * 设置地区的监听
 */
public interface LocationSelectListener {
    public void onCitySelected(int cityIndex, CityItem cityItem);
    public void onDistrictSelected(int districtIndex, DistrictItem districtItem);
    public void onSchoolSelected(int schoolIndex, SchoolItem schoolItem);
}
