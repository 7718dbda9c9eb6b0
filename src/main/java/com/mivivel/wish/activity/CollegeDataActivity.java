/*
 * Turns taps on a menu screen into launches of the college list, college search or major screens.
 * initViews routes the title search icon and a dozen text views to the single onClick, and fills a
 * grid from a string-array resource whose taps go to onItemClick. Both handlers start
 * CollegeActivity with filter extras under the keys "province", "level", "type" and "position".
 * The search and major entries open their own activities with no extras. onCreate has to set the
 * layout before initViews, because every view lookup reads from that layout.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.mivivel.wish.R;

public class CollegeDataActivity extends MaterialBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView collegeTypeGrid;
    /**
     * Kept as a field so onItemClick can index it by grid position. The adapter shows this same
     * array, so cell index and array index match.
     */
    private String[] collegeTypes;

    /**
     * 初始化视图
     */
    private void initViews() {
        // All these views share one listener, and onClick tells them apart by view id.
        findViewById(R.id.iv_title_search).setOnClickListener(this);

        findViewById(R.id.tv_select_school).setOnClickListener(this);
        findViewById(R.id.tv_select_major).setOnClickListener(this);

        findViewById(R.id.tv_around_city).setOnClickListener(this);
        findViewById(R.id.tv_big_city).setOnClickListener(this);
        findViewById(R.id.tv_all_city).setOnClickListener(this);

        findViewById(R.id.tv_first_level).setOnClickListener(this);
        findViewById(R.id.tv_second_level).setOnClickListener(this);
        findViewById(R.id.tv_nation_level).setOnClickListener(this);

        findViewById(R.id.tv_985level).setOnClickListener(this);
        findViewById(R.id.tv_211level).setOnClickListener(this);
        findViewById(R.id.tv_joyo_level).setOnClickListener(this);

        // Each cell is inflated from item_college_type. ArrayAdapter with this constructor needs
        // that layout's root to be a TextView.
        collegeTypeGrid = (GridView) findViewById(R.id.gv_college_type);
        collegeTypes = getResources().getStringArray(R.array.college_type);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_college_type, collegeTypes);
        collegeTypeGrid.setAdapter(arrayAdapter);
        collegeTypeGrid.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Built once and reused by every CollegeActivity case, which only add extras. The search
        // and major cases ignore it and build their own intents.
        Intent intent = new Intent(this, CollegeActivity.class);

        switch (id) {
            case R.id.iv_title_search:
                Intent searchIntent = new Intent(this, CollegeSearchActivity.class);
                startActivity(searchIntent);
                break;

            // No extras, so CollegeActivity gets neither a province nor a level filter.
            case R.id.tv_select_school:
                startActivity(intent);
                break;

            case R.id.tv_select_major:
                Intent majorIntent = new Intent(this, MajorActivity.class);
                startActivity(majorIntent);
                break;

            // Province cases set only "province". Level cases below set "level" plus a fixed
            // "position" integer, the same key onItemClick uses for the grid index.
            case R.id.tv_around_city:
                intent.putExtra("province", "周边省市");
                startActivity(intent);
                break;

            case R.id.tv_big_city:
                intent.putExtra("province", "北上广");
                startActivity(intent);
                break;

            case R.id.tv_all_city:
                intent.putExtra("province", "全国");
                startActivity(intent);
                break;

            // For example, this tap sends level "一批" with position 3. The receiver gets the same
            // two keys it gets from a grid tap.
            case R.id.tv_first_level:
                intent.putExtra("level", "一批");
                intent.putExtra("position", 3);
                startActivity(intent);
                break;

            case R.id.tv_second_level:
                intent.putExtra("level", "二批");
                intent.putExtra("position", 4);
                startActivity(intent);
                break;

            case R.id.tv_nation_level:
                intent.putExtra("level", "国防生");
                intent.putExtra("position", 8);
                startActivity(intent);
                break;

            case R.id.tv_985level:
                intent.putExtra("level", "985");
                intent.putExtra("position", 1);
                startActivity(intent);
                break;

            case R.id.tv_211level:
                intent.putExtra("level", "211");
                intent.putExtra("position", 2);
                startActivity(intent);
                break;

            case R.id.tv_joyo_level:
                intent.putExtra("level", "卓越计划");
                intent.putExtra("position", 6);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_data);
        setToolbarTitle("大学数据");
        // Must follow setContentView, or every findViewById in initViews returns null.
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CollegeActivity.class);
        // For example, tapping the third cell sends collegeTypes[2] as "type" and 2 as "position".
        intent.putExtra("type", collegeTypes[position]);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
