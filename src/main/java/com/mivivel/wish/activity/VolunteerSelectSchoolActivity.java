/*
 * Shows a paged, server-backed list of colleges, drops any college already passed in through the
 * "collegeIds" extra, and returns the tapped college to the caller with result code 1000. A
 * one-tab drop-down filter sets adviceTypes and restarts paging from page 0. Pull-to-refresh and
 * load-more both go through searchSchools, which moves currentPage forward only when a response
 * carries rows. The search and recommend screens are opened with request code 1000, and a college
 * they return is passed back to this screen's caller the same way.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dropmenu.DropDownMenu;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.WishCollegeAdapter;
import com.mivivel.wish.adapter.MenuGradeAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.GradeTagItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishCollegeInfo;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

public class VolunteerSelectSchoolActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private XListView schoolListView;
    private WishCollegeAdapter schoolAdapter;
    private DropDownMenu dropDownMenu;
    /**
     * Holds the single filter panel built in initFilterMenu, handed to the drop-down menu
     * alongside gradeHeaders.
     */
    private List<View> filterViews = new ArrayList<>();
    private String[] gradeHeaders;
    private MenuGradeAdapter filterAdapter;
    /**
     * Index of the checked filter row, kept as a string; "0" is the unlimited row and is left out
     * of the request. initFilterMenu parses it with Integer.valueOf, so it must stay numeric.
     */
    private String adviceTypes = "0";
    /**
     * grade falls back to "1" only for the advice label; originalGrade keeps the raw extra,
     * possibly null or empty, and that raw value is what the child screens receive.
     */
    private String grade,originalGrade;
    private int levelId;
    private int type;
    private ArrayList<WishCollegeItem> selectedColleges;
    private LinearLayout emptyView;
    /**
     * Index of the next page to request: 0 before the first load, then pageIndex + 1 after each
     * response that carries rows.
     */
    private volatile int currentPage;

    /**
     * Sends the user to the login screen and closes this one when no sn is stored; otherwise posts
     * a form request for one page and updates the list in the callbacks.
     */
    private void searchSchools(final int pageIndex, final int pageSize) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Map<String, String> param = new HashMap<>();
            // Omitting the key for "0" means the unlimited filter sends no adviceTypes at all
            // rather than a zero value.
            if (!"0".equals(adviceTypes)) {
                param.put("adviceTypes", adviceTypes);
            }
            param.put("type", String.valueOf(type));
            param.put("levelId", String.valueOf(levelId));
            // p is the zero-based page index and s is the page size; every caller here passes 20.
            param.put("p", String.valueOf(pageIndex));
            param.put("s", String.valueOf(pageSize));
            HttpUtils.post()
                    .url("https://api.collegeapp.example/api/2.0/apply4college/search/university/index.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(param)
                    .build()
                    .execute(new JsonCallback() {

                        @Override
                        public void onBefore(Request request, int id) {
                            showLoading();
                        }

                        @Override
                        public void onResponse(ResultInfo response, int id) {
                            // Rows are read only when status is 1 and a result is present; every
                            // other outcome falls to the final else branch.
                            if (response != null && response.status == 1 && response.result != null) {
                                WishCollegeInfo wishCollegeInfo = JSONObject.parseObject(response.result.toString(), WishCollegeInfo.class);
                                if (wishCollegeInfo != null && wishCollegeInfo.list != null && wishCollegeInfo.list.size() > 0) {
                                    // Example: total 45 with page size 20. Loading page 1 sets
                                    // currentPage to 2 and remain to 45 - 40 = 5, so load-more
                                    // stays on; loading page 2 sets currentPage to 3 and remain to
                                    // -15, so load-more turns off. remain uses the server total,
                                    // so rows removed below do not change the paging.
                                    VolunteerSelectSchoolActivity.this.currentPage = pageIndex + 1;
                                    final int remain = wishCollegeInfo.total - pageSize * VolunteerSelectSchoolActivity.this.currentPage;
                                    if (pageIndex == 0) {
                                        // The LinkedHashSet keeps server order, folds rows that
                                        // are equal under WishCollegeItem's equals and hashCode,
                                        // and lets the already-chosen colleges be removed by
                                        // equality.
                                        Set<WishCollegeItem> collegeSet = new LinkedHashSet<WishCollegeItem>();
                                        List<WishCollegeItem> colleges = new ArrayList<>();
                                        collegeSet.addAll(wishCollegeInfo.list);
                                        for (WishCollegeItem collegeItem : VolunteerSelectSchoolActivity.this.selectedColleges) {
                                            collegeSet.remove(collegeItem);
                                        }
                                        colleges.addAll(collegeSet);
                                        VolunteerSelectSchoolActivity.this.schoolAdapter.setItems(colleges);
                                        VolunteerSelectSchoolActivity.this.schoolAdapter.notifyDataSetChanged();
                                        // A fresh first page replaces the rows and jumps back to
                                        // the top of the list.
                                        VolunteerSelectSchoolActivity.this.schoolListView.setSelection(0);

                                    } else {
                                        Set<WishCollegeItem> collegeSet = new LinkedHashSet<WishCollegeItem>();
                                        List<WishCollegeItem> colleges = new ArrayList<>();
                                        collegeSet.addAll(wishCollegeInfo.list);
                                        for (WishCollegeItem collegeItem : VolunteerSelectSchoolActivity.this.selectedColleges) {
                                            collegeSet.remove(collegeItem);
                                        }
                                        colleges.addAll(collegeSet);
                                        // Later pages are filtered the same way but appended, so
                                        // rows already shown stay in place.
                                        VolunteerSelectSchoolActivity.this.schoolAdapter.addItems(colleges);
                                        VolunteerSelectSchoolActivity.this.schoolAdapter.notifyDataSetChanged();
                                    }
                                    if (remain > 0) {
                                        VolunteerSelectSchoolActivity.this.schoolListView.setPullLoadEnable(true);
                                    } else {
                                        VolunteerSelectSchoolActivity.this.schoolListView.setPullLoadEnable(false);
                                    }
                                } else {
                                    // An empty first page clears the list; an empty later page
                                    // keeps the rows already loaded and only turns off load-more.
                                    if (pageIndex == 0) {
                                        VolunteerSelectSchoolActivity.this.schoolAdapter.setItems(null);
                                        VolunteerSelectSchoolActivity.this.schoolAdapter.notifyDataSetChanged();
                                    }
                                    VolunteerSelectSchoolActivity.this.schoolListView.setPullLoadEnable(false);
                                }
                            } else {
                                VolunteerSelectSchoolActivity.this.schoolListView.setPullLoadEnable(false);
                                if(pageIndex == 0){
                                    VolunteerSelectSchoolActivity.this.schoolAdapter.setItems(null);
                                    VolunteerSelectSchoolActivity.this.schoolAdapter.notifyDataSetChanged();
                                }
                                // Only status 0 shows the server message; other failure statuses
                                // and null responses clear silently, and errors are reported in
                                // onError.
                                if(response != null && response.status == 0){
                                    TipUtils.showToast(VolunteerSelectSchoolActivity.this,response.msg);
                                }
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            hideLoading();
                            // Both indicators are stopped because the same request path serves
                            // refresh and load-more.
                            VolunteerSelectSchoolActivity.this.schoolListView.stopRefresh();
                            VolunteerSelectSchoolActivity.this.schoolListView.stopLoadMore();
                            // The empty view follows the adapter's row count after each request,
                            // so a page whose rows were all already chosen still shows it.
                            if(VolunteerSelectSchoolActivity.this.schoolAdapter.getCount() == 0){
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A generic error toast appears only when the network handler reports
                            // that it did not handle the exception.
                            if(!NetworkErrorHandler.handle(VolunteerSelectSchoolActivity.this,e)){
                                TipUtils.showToast(VolunteerSelectSchoolActivity.this,getString(R.string.other_error));
                            }
                        }
                    });
        }
    }

    private void initViews() {
        ImageView action_back = (ImageView) findViewById(R.id.action_back);
        action_back.setOnClickListener(this);
        TextView action_title = (TextView) findViewById(R.id.action_title);
        action_title.setText(R.string.volunteer_select_school);
        ImageView action_right = (ImageView) findViewById(R.id.action_right);
        action_right.setImageResource(R.drawable.search_black_icon);
        action_right.setVisibility(View.VISIBLE);
        action_right.setOnClickListener(this);
        schoolListView = (XListView) findViewById(R.id.lv_select_school);
        emptyView = (LinearLayout)findViewById(R.id.no_data);
        final TextView adviceGradetv = (TextView) findViewById(R.id.tv_advice_grade);
        TextView recommCollege = (TextView) findViewById(R.id.tv_recomm_college);
        recommCollege.setOnClickListener(this);
        Intent data = getIntent();
        // type defaults to -1 and is passed both to the adapter and to each request and child
        // screen.
        type = data.getIntExtra("type",-1);
        schoolListView.setXListViewListener(this);
        schoolListView.setPullRefreshEnable(true);
        schoolListView.setPullLoadEnable(false);
        schoolAdapter = new WishCollegeAdapter(this,type);
        schoolListView.setAdapter(schoolAdapter);
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);

        // The already-chosen colleges arrive as WishCollegeItem parcelables; they are filtered out
        // of every page and forwarded to the search and recommend screens.
        selectedColleges = data.getParcelableArrayListExtra("collegeIds");
        this.levelId = data.getIntExtra("levelId",-1);
        // designType 2 hides the recommend entry; any other value, including a missing extra,
        // shows it.
        if(data.getIntExtra("designType",0) == 2){
            recommCollege.setVisibility(View.GONE);
        } else {
            recommCollege.setVisibility(View.VISIBLE);
        }
        grade = data.getStringExtra("grade");
        originalGrade = grade;
        if(TextUtils.isEmpty(grade)) {
            grade = "1";
        }
        String gradeName = AppInfo.getGradeName(this, grade);
        adviceGradetv.setText(getString(R.string.plan_advice_choice) + gradeName + getString(R.string.plan_tidu));
        gradeHeaders = getResources().getStringArray(R.array.filter_grade_header);
        initFilterMenu();
        schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // XListView counts its header views in position, so they are subtracted; a
                // negative result means a header was tapped and is ignored.
                position -= schoolListView.getHeaderViewsCount();
                //添加院校
                if(position >= 0){
                    WishCollegeItem collegeItem = (WishCollegeItem) VolunteerSelectSchoolActivity.this.schoolAdapter.getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("collegeItem",collegeItem);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // Result code 1000 carries the picked college in a bundle under "collegeItem",
                    // the same shape onActivityResult forwards.
                    setResult(1000,intent);
                    finish();
                    return;
                }
            }
        });
        // The first load starts at page 0 with 20 rows per page.
        currentPage = 0;
        searchSchools(currentPage,20);
    }

    private void initFilterMenu() {
        // The five rows sit at positions 0 to 4, and that position becomes adviceTypes, so row
        // order is also the value sent to the server.
        List<GradeTagItem> gradeItems = new ArrayList<>();
        gradeItems.add(new GradeTagItem(0, getString(R.string.unlimited)));
        gradeItems.add(new GradeTagItem(1, getString(R.string.grade_one)));
        gradeItems.add(new GradeTagItem(2, getString(R.string.grade_two)));
        gradeItems.add(new GradeTagItem(3, getString(R.string.grade_three)));
        gradeItems.add(new GradeTagItem(4, getString(R.string.grade_four)));

        View view = getLayoutInflater().inflate(R.layout.filter_menu,null);
        ListView gradeMenuList = (ListView) view.findViewById(R.id.menu_list);
        filterAdapter = new MenuGradeAdapter(VolunteerSelectSchoolActivity.this, gradeItems);
        gradeMenuList.setAdapter(filterAdapter);
        // Restores the checked row from adviceTypes, which is "0" the first time this runs.
        filterAdapter.setCheckedPosition(Integer.valueOf(adviceTypes));
        gradeMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0){
                    // Reloading the header array on the unlimited row gives the tab its default
                    // header text back.
                    gradeHeaders = getResources().getStringArray(R.array.filter_grade_header);
                }
                filterAdapter.setCheckedPosition(position);
                adviceTypes = String.valueOf(position);
                dropDownMenu.setTabText(position == 0 ? gradeHeaders[0] : gradeItems.get(position).name);
                dropDownMenu.closeMenu();
                // Changing the filter restarts paging from page 0 with the new adviceTypes.
                onRefresh();
            }
        });
        filterViews.add(view);
        dropDownMenu.setupMenu(Arrays.asList(gradeHeaders), filterViews, 3);
        // Re-highlight the tab after the menu closes when a filter other than "unlimited" is active
        dropDownMenu.setOnMenuDismissTabStateListener(new DropDownMenu.OnMenuDismissTabStateListener() {
            @Override
            public void onDismiss() {
                // The tab stays highlighted after dismissal whenever a filter other than unlimited
                // is active.
                dropDownMenu.setTabChecked(0, !"0".equals(adviceTypes));
            }
        });
        dropDownMenu.setTabChecked(0,!"0".equals(adviceTypes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_select_school);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.tv_recomm_college:
                Intent intent = new Intent(VolunteerSelectSchoolActivity.this,VolunteerRecommCollegeActivity.class);
                intent.putParcelableArrayListExtra("collegeIds", selectedColleges);
                // The raw grade extra is forwarded, not the "1" fallback used for the label.
                intent.putExtra("grade",originalGrade);
                intent.putExtra("levelId",levelId);
                intent.putExtra("type",type);
                // Both child screens use request code 1000, so onActivityResult forwards either
                // one's pick.
                startActivityForResult(intent,1000);
                break;
            case R.id.action_right:
                Intent searchIntent = new Intent(VolunteerSelectSchoolActivity.this,VolunteerCollegeSearchActivity.class);
                searchIntent.putParcelableArrayListExtra("collegeIds", selectedColleges);
                searchIntent.putExtra("grade",originalGrade);
                searchIntent.putExtra("levelId",levelId);
                searchIntent.putExtra("type",type);
                startActivityForResult(searchIntent,1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A null data intent, for example when the child closes without a pick, keeps this screen
        // open. A non-null intent with request code 1000 is forwarded whatever its resultCode.
        if(data != null){
            switch(requestCode){
                case 1000:
                    //添加院校
                    WishCollegeItem collegeItem = data.getParcelableExtra("collegeItem");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("collegeItem",collegeItem);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(1000,intent);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter menu and leaves the screen only on a second press.
        if (dropDownMenu.isShowing()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the response replace the list instead of appending to it.
        currentPage = 0;
        searchSchools(currentPage,20);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one that returned rows; this runs only while load-more
        // is on.
        searchSchools(currentPage,20);
    }
}
