/*
 * Drives a three-step picker pager: page 0 lists cities, page 1 districts and page 2 schools. Each
 * page's list uses one of three RegionAdapters created in the constructor and reused for every
 * inflated page. The set methods replace a page's items and selected position and refresh the
 * list; the select methods only move the highlight. A tap on a list calls the matching
 * LocationSelectListener method with the tapped position and item. The page count comes from
 * setTitles, and any position beyond 2 gets the layout with no adapter attached.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mivivel.wish.R;
import com.mivivel.wish.listener.LocationSelectListener;
import com.mivivel.wish.model.CityItem;
import com.mivivel.wish.model.DistrictItem;
import com.mivivel.wish.model.SchoolItem;
import com.mivivel.wish.view.BottomDialogListView;

import java.util.ArrayList;

/**
 * 学校选择Adapter
 */
public class SchoolViewPagerAdapter extends PagerAdapter{
    private Context context;
    private String[] titles;
    private LayoutInflater inflater;

    // 监听事件
    private LocationSelectListener selectListener;
    /**
     * These adapters outlive the page views, so a page destroyed and recreated by instantiateItem
     * keeps its items and selection.
     */
    private RegionAdapter<CityItem> cityAdapter;
    private RegionAdapter<DistrictItem> districtAdapter;
    private RegionAdapter<SchoolItem> schoolAdapter;

    public SchoolViewPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.cityAdapter = new RegionAdapter<>(this.context);
        this.districtAdapter = new RegionAdapter<>(this.context);
        this.schoolAdapter = new RegionAdapter<>(this.context);
    }

    public void selectCity(int selectedPosition) {
        this.cityAdapter.setSelectedPosition(selectedPosition);
        this.cityAdapter.notifyDataSetChanged();
    }

    public void setSelectListener(LocationSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * The selected position is set before the items so that one notifyDataSetChanged redraws both
     * together.
     */
    public void setCities(ArrayList<CityItem> cities, int selectedPosition) {
        if (this.cityAdapter != null) {
            this.cityAdapter.setSelectedPosition(selectedPosition);
            this.cityAdapter.setItems(cities);
            this.cityAdapter.notifyDataSetChanged();
        }
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void selectDistrict(int selectedPosition) {
        this.districtAdapter.setSelectedPosition(selectedPosition);
        this.districtAdapter.notifyDataSetChanged();
    }

    public void setDistricts(ArrayList<DistrictItem> districts, int selectedPosition) {
        if (this.districtAdapter != null) {
            this.districtAdapter.setSelectedPosition(selectedPosition);
            this.districtAdapter.setItems(districts);
            this.districtAdapter.notifyDataSetChanged();
        }
    }

    public void selectSchool(int selectedPosition) {
        this.schoolAdapter.setSelectedPosition(selectedPosition);
        this.schoolAdapter.notifyDataSetChanged();
    }

    public void setSchools(ArrayList<SchoolItem> schools, int selectedPosition) {
        if (this.schoolAdapter != null) {
            this.schoolAdapter.setSelectedPosition(selectedPosition);
            this.schoolAdapter.setItems(schools);
            this.schoolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the page's view. instantiateItem inflates a new one when the page comes back.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return titles != null ? titles.length : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Requires setTitles to have been called; getCount only reports pages for a non-null
        // titles array.
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflates a fresh page each time; destroyItem removes it from the container when the
        // pager drops it.
        View itemView = inflater.inflate(R.layout.item_school, null);
        switch (position) {
            case 0: {
                BottomDialogListView listView = (BottomDialogListView) itemView.findViewById(R.id.lv_content);
                listView.setAdapter(this.cityAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // selectListener must be set before a tap, as it is called without a null
                        // check.
                        selectListener.onCitySelected(position, cityAdapter.getItem(position));
                    }
                });
                break;
            }
            case 1: {
                BottomDialogListView listView = (BottomDialogListView) itemView.findViewById(R.id.lv_content);
                listView.setAdapter(this.districtAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectListener.onDistrictSelected(position, districtAdapter.getItem(position));
                    }
                });
                break;
            }
            case 2: {
                BottomDialogListView listView = (BottomDialogListView) itemView.findViewById(R.id.lv_content);
                listView.setAdapter(this.schoolAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectListener.onSchoolSelected(position, schoolAdapter.getItem(position));
                    }
                });
                break;
            }
        }
        // Inserts the page at the child index equal to its position, and returns the view itself
        // as the page key checked by isViewFromObject.
        container.addView(itemView, position);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
