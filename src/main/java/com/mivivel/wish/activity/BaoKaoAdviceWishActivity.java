/*
 * Shows the expert review of a submitted wish plan and lets the user open a redesign from it.
 * onCreate reads the plan id and audit times from the intent, fills the header, sets up the
 * adapter and starts loadSuggestion. When the server returns a non-empty suggestion list, loadPlan
 * fetches the plan and rebuilds it as fixed-size slot lists per level, with server colleges and
 * majors placed by their index. It then lines the suggestions up with those slots, marks the
 * suggested colleges and shows the first level. The fields filled in loadPlan (wishBatches,
 * batchList, paramsInfo, suggestionList, universityIds, majorCheckIds) are read later by the
 * item-click handlers and the update button, so those only work once the plan response has
 * arrived.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.BaokaoCollegeAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.WishItemListener;
import com.mivivel.wish.model.BaokaoMajorItem;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.ParamsInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.SuggestionInfo;
import com.mivivel.wish.model.SuggestionItem;
import com.mivivel.wish.model.WishBatchInfo;
import com.mivivel.wish.model.WishBatchItem;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.model.WishInfo;
import com.mivivel.wish.model.WishMajorItem;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Screen for one reviewed plan; it also handles its own back and update button clicks.
 */
public class BaoKaoAdviceWishActivity extends BaseActivity implements View.OnClickListener {
    private BaokaoCollegeAdapter wishAdapter; // 志愿列表适配器
    private int wishId; // 志愿计划 id
    private ArrayList<WishCollegeItem> collegeList; // 志愿中的院校数据
    private ArrayList<BaokaoMajorItem> majorList; // 志愿中的专业数据
    private int wishType; // 当前省份 id
    /**
     * loadPlan adds an empty entry for each college slot, then puts the college's universityId at
     * each suggested slot.
     */
    private ArrayList<String> universityIds = new ArrayList<>(); // 选择的高校 id，用于志愿设计
    private ArrayList<String> majorCheckIds = new ArrayList<>(); // 浙江省的专业 id，用于志愿设计
    /**
     * One entry per plan level, holding that level's adviceTypeIds and majorNum; rebuilt in
     * loadPlan and handed on by the update button.
     */
    private ArrayList<BatchItem> batchList;
    /**
     * Created empty in onCreate and filled in loadPlan: one item per level, each with a college
     * list sized to that level's universityNum, where empty placeholders stand in for slots the
     * server left unfilled.
     */
    private ArrayList<WishBatchItem> wishBatches;
    /**
     * Taken from the plan response and passed on unchanged by the update button; stays null until
     * the plan has loaded.
     */
    private ParamsInfo paramsInfo;
    /**
     * Disabled in onCreate and enabled only when a plan response with a plan arrives, so its click
     * never runs with null paramsInfo or batchList.
     */
    private TextView updateButton;
    /**
     * One entry per college slot, counted across all levels; adapter positions index into it, so
     * level 0 slots line up with its first entries.
     */
    private ArrayList<SuggestionItem> suggestionList;

    /**
     * 专家建议
     */
    private void loadSuggestion(int id) {
        // Without a stored sn the user is sent to login and this screen closes; no request is
        // made.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(id));
            // Posts the plan id as a form field; the sn and app-info headers go with every request
            // in this class.
            HttpUtils.post()
                    .url("https://api.service.example/api/2.0/apply4college/audit/plan/suggestion.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // handleError returns false when it did not deal with the exception
                            // itself; only then is the generic error toast shown.
                            if (!NetworkErrorHandler.handleError(BaoKaoAdviceWishActivity.this, e)) {
                                TipUtils.showToast(BaoKaoAdviceWishActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleSuggestion((ResultInfo) response, id);
                        }

                        private void handleSuggestion(ResultInfo result, int id) {
                            // Only status 1 with a non-null result is used; any other response is
                            // dropped here without a message.
                            if (result != null && result.status == 1 && result.result != null) {
                                SuggestionInfo suggestionInfo = JSONObject.parseObject(result.result.toString(), SuggestionInfo.class);
                                // If the list is missing or empty, the plan is never requested, so
                                // the list stays blank and the update button stays disabled.
                                if (suggestionInfo != null && suggestionInfo.list != null && suggestionInfo.list.size() > 0) {
                                    // The update button stays disabled until the plan has loaded,
                                    // since paramsInfo and batchList are still null before
                                    // then.
                                    updateButton.setEnabled(false);
                                    ArrayList<SuggestionItem> items = suggestionInfo.list;
                                    // The suggestion items go into loadPlan, which reads them only
                                    // after the plan has been parsed.
                                    loadPlan(items);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 志愿方案
     */
    private void loadPlan(final ArrayList<SuggestionItem> list) {
        // Same login check as loadSuggestion; an sn removed between the two requests sends the
        // user to login.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            // Asks for the plan by the wishId field, which onCreate set from the intent, not by
            // the id passed to loadSuggestion.
            params.put("id", String.valueOf(wishId));
            HttpUtils.post()
                    .url("https://api.service.example/api/2.0/apply4college/plan/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // The loading view is shown before the request and hidden in onAfter,
                            // so it closes on both success and error.
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handleError(BaoKaoAdviceWishActivity.this, e)) {
                                TipUtils.showToast(BaoKaoAdviceWishActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handlePlan((ResultInfo) response, id);
                        }

                        private void handlePlan(ResultInfo result, int id) {
                            if (result != null && result.status == 1 && result.result != null) {
                                WishInfo info = JSONObject.parseObject(result.result.toString(), WishInfo.class);
                                if (info != null && info.plan != null) {
                                    // The button is enabled as soon as a plan object exists, even
                                    // if its level list turns out empty.
                                    updateButton.setEnabled(true);
                                    WishBatchInfo plan = info.plan;
                                    paramsInfo = info.params;
                                    List<WishBatchItem> data = plan.list;
                                    // With no levels, wishBatches and batchList keep their earlier
                                    // state, and the adapter is not updated further down.
                                    if (data != null && data.size() > 0) {
                                        // The list is created once, so after the loop it holds
                                        // one BatchItem per level.
                                        batchList = new ArrayList<>();
                                        for (int i = 0; i < data.size(); i++) {
                                            BatchItem batchItem = new BatchItem();
                                            // adviceTypeIds and majorNum are copied per level into
                                            // batchList for the design screen opened by the update
                                            // button.
                                            batchItem.adviceTypeIds = data.get(i).adviceTypeIds;
                                            batchItem.majorNum = data.get(i).majorNum;
                                            batchList.add(batchItem);

                                            WishBatchItem batchItemData = new WishBatchItem();
                                            List<WishCollegeItem> collegeData = new ArrayList<>();
                                            // Creates universityNum empty college placeholders;
                                            // for example, universityNum 3 gives slots 0, 1 and 2,
                                            // all blank until the next loop fills them.
                                            for (int j = 0; j < data.get(i).universityNum; j++) {
                                                collegeData.add(new WishCollegeItem());
                                                // add(j, "") inserts at position j rather than
                                                // appending, so after all levels the lists hold one
                                                // empty string per slot in total; two levels of 3
                                                // slots give 6 entries.
                                                universityIds.add(j, "");
                                                majorCheckIds.add(j, "");
                                            }
                                            batchItemData.level = data.get(i).level;
                                            batchItemData.levelName = data.get(i).levelName;
                                            batchItemData.university = collegeData;
                                            wishBatches.add(batchItemData);
                                        }
                                        // Second pass: puts the server's colleges (and their
                                        // majors) into the placeholder slots by each item's own
                                        // index.
                                        for (int levelIndex = 0; levelIndex < wishBatches.size(); levelIndex++) {
                                            List<WishCollegeItem> collegeData = data.get(levelIndex).university;
                                            if (collegeData != null && collegeData.size() > 0) {
                                                for (int collegeIndex = 0; collegeIndex < collegeData.size(); collegeIndex++) {
                                                    List<WishMajorItem> majorData = collegeData.get(collegeIndex).major;
                                                    if (majorData != null && majorData.size() > 0) {
                                                        List<WishMajorItem> tmpMajor = new ArrayList<>();
                                                        // Builds majorNum empty majors so every college
                                                        // shows a fixed number of rows; with majorNum 6 and
                                                        // server majors at index 0 and 2, positions 1, 3, 4
                                                        // and 5 stay blank.
                                                        for (int majorIndex = 0; majorIndex < data.get(levelIndex).majorNum; majorIndex++) {
                                                            tmpMajor.add(new WishMajorItem());
                                                        }
                                                        for (int i = 0; i < majorData.size(); i++) {
                                                            // A major's index must be below majorNum, or set
                                                            // throws IndexOutOfBoundsException.
                                                            tmpMajor.set(majorData.get(i).index, majorData.get(i));
                                                        }
                                                        collegeData.get(collegeIndex).major = tmpMajor;
                                                    }
                                                    // Replaces the placeholder at the college's own
                                                    // index; that index must be below the level's
                                                    // universityNum. Colleges the server sends without
                                                    // majors go in as they are.
                                                    wishBatches.get(levelIndex).university.set(collegeData.get(collegeIndex).index, collegeData.get(collegeIndex));
                                                }
                                            }
                                        }
                                    }
                                    // Area id 50 is the Zhejiang branch named in the comments;
                                    // there each college and major stores where it sits and which
                                    // level it belongs to.
                                    if (wishType == 50) {
                                        //浙江省数据处理
                                        for (int levelIndex = 0; levelIndex < wishBatches.size(); levelIndex++) {
                                            List<WishCollegeItem> collegeData = wishBatches.get(levelIndex).university;
                                            if (collegeData != null && collegeData.size() > 0) {
                                                for (int collegeIndex = 0; collegeIndex < collegeData.size(); collegeIndex++) {
                                                    List<WishMajorItem> majorData = wishBatches.get(levelIndex).university.get(collegeIndex).major;
                                                    if (majorData != null && majorData.size() > 0) {
                                                        for (int majorIndex = 0; majorIndex < majorData.size(); majorIndex++) {
                                                            // levelPos and collegePos are the list positions
                                                            // just built, so each major can be traced back to
                                                            // its slot.
                                                            majorData.get(majorIndex).levelPos = levelIndex;
                                                            majorData.get(majorIndex).collegePos = collegeIndex;
                                                            // Overwrites index with the list position; after the
                                                            // placement above this equals the index the server
                                                            // sent for filled majors.
                                                            majorData.get(majorIndex).index = majorIndex;
                                                            majorData.get(majorIndex).level = wishBatches.get(levelIndex).level;
                                                            majorData.get(majorIndex).levelName = wishBatches.get(levelIndex).levelName;
                                                        }
                                                    }
                                                    // Colleges get the same position and level fields as
                                                    // their majors, including placeholder colleges.
                                                    collegeData.get(collegeIndex).levelPos = levelIndex;
                                                    collegeData.get(collegeIndex).index = collegeIndex;
                                                    collegeData.get(collegeIndex).level = wishBatches.get(levelIndex).level;
                                                    collegeData.get(collegeIndex).levelName = wishBatches.get(levelIndex).levelName;
                                                }
                                            }
                                            // The level's index is its position in wishBatches.
                                            wishBatches.get(levelIndex).index = levelIndex;
                                        }
                                    }

                                    //专家建议
                                    ArrayList<SuggestionItem> suggestionItems = new ArrayList<>();
                                    for (int items = 0; items < wishBatches.size(); items++) {
                                        List<WishCollegeItem> tmpColleges = wishBatches.get(items).university;
                                        for (int j = 0; j < tmpColleges.size(); j++) {
                                            SuggestionItem suggestionItem = new SuggestionItem();
                                            suggestionItem.code = 0;
                                            suggestionItem.universityIndex = -1;
                                            suggestionItem.majorIndex = -1;
                                            suggestionItem.message = "";
                                            // add(j, ...) inserts at position j, so the final size
                                            // is the total number of college slots across all
                                            // levels, matching universityIds.
                                            suggestionItems.add(j, suggestionItem);
                                        }
                                    }
                                    // Each server suggestion is copied into a new item rather than
                                    // shared with the response list.
                                    for (int i = 0; i < list.size(); i++) {
                                        SuggestionItem suggestionItem = new SuggestionItem();
                                        suggestionItem.code = list.get(i).code;
                                        suggestionItem.universityIndex = list.get(i).universityIndex;
                                        suggestionItem.majorIndex = list.get(i).majorIndex;
                                        suggestionItem.message = list.get(i).message;
                                        // Replaces the neutral entry at universityIndex; a
                                        // suggestion with universityIndex 4 fills entry 4. The
                                        // index must be below the total slot count.
                                        suggestionItems.set(suggestionItem.universityIndex, suggestionItem);
                                    }
                                    // suggestionList refers to the same list the adapter gets
                                    // below, so click handlers and adapter read identical entries.
                                    suggestionList = suggestionItems;

                                    // Suggested indexes count college slots across all levels in
                                    // order. Each level handles only the indexes inside its own
                                    // range, at the matching position in its college list.
                                    int offset = 0;
                                    for (int levelIndex = 0; levelIndex < wishBatches.size(); levelIndex++) {
                                        List<WishCollegeItem> collegeData = wishBatches.get(levelIndex).university;
                                        for (int j = 0; j < list.size(); j++) {
                                            int index = list.get(j).universityIndex;
                                            // Example with levels of 3 and 5 slots: index 4 is
                                            // skipped at level 0 (4 >= 0 + 3), then at level 1
                                            // offset is 3, so it lands on local slot 1.
                                            if (index < offset || index >= offset + collegeData.size()) {
                                                continue;
                                            }
                                            int local = index - offset;
                                            // universityIds uses the global index, collegeData the
                                            // local one; for a blank slot this stores its empty or
                                            // null universityId.
                                            universityIds.set(index, collegeData.get(local).universityId);
                                            // isCheckServer flags the college as named in the
                                            // server's suggestion.
                                            collegeData.get(local).isCheckServer = true;
                                            if (wishType == 50) {
                                                // Only when the suggestion's code is 2 in area 50 is
                                                // the college's first major marked too, and its
                                                // majorId recorded at the same global index in
                                                // majorCheckIds.
                                                if (suggestionList.get(index).code == 2) {
                                                    // Requires the college to have at least one major,
                                                    // which holds when the server sent majors and
                                                    // majorNum is above zero.
                                                    collegeData.get(local).major.get(0).isCheckServer = true;
                                                    majorCheckIds.set(index, collegeData.get(local).major.get(0).majorId);
                                                }
                                            }
                                        }
                                        offset += collegeData.size();
                                    }
                                    // Only level 0 colleges are shown, while the adapter gets the
                                    // full suggestion list and indexes it by adapter position.
                                    if (wishBatches != null && wishBatches.size() > 0) {
                                        wishAdapter.setSuggestions(suggestionItems);
                                        wishAdapter.setColleges(wishBatches.get(0).university);
                                        wishAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (result != null && !TextUtils.isEmpty(result.msg)) {
                                TipUtils.showToast(BaoKaoAdviceWishActivity.this, result.msg);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baokao_advice_wish);
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText("报考建议");
        LinearLayout noData = (LinearLayout) findViewById(R.id.no_data);
        updateButton = (TextView) findViewById(R.id.tv_update_wish);
        updateButton.setOnClickListener(this);
        // Stays disabled until loadPlan gets a plan, so a tap cannot start the design screen with
        // null data.
        updateButton.setEnabled(false);
        XRecyclerView xRecyclerView = (XRecyclerView) findViewById(R.id.recy_wish);
        View headerView = LayoutInflater.from(this).inflate(R.layout.baokao_advice_wish_header, null);
        TextView tijiaoTime = (TextView) headerView.findViewById(R.id.tv_tijiao_time);
        TextView shenheTime = (TextView) headerView.findViewById(R.id.tv_shenhe_time);
        TextView batchName = (TextView) headerView.findViewById(R.id.tv_batch_name);
        xRecyclerView.a(headerView);
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager customGridLayoutManager = new LinearLayoutManager(this);
        xRecyclerView.setLayoutManager(customGridLayoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        xRecyclerView.setItemAnimator(animator);
        xRecyclerView.setLongClickable(false);
        // These lists are created here, before any request, so loadPlan can add to wishBatches and
        // the click handlers can clear and refill the other two.
        collegeList = new ArrayList<>();
        majorList = new ArrayList<>();
        wishBatches = new ArrayList<>();
        Intent intent = getIntent();
        // Without haveData, only the no-data view is shown: no adapter is set and nothing is
        // loaded.
        boolean haveData = intent.getBooleanExtra("haveData", false);
        if (!haveData) {
            noData.setVisibility(View.VISIBLE);
        } else {
            // A missing id gives 0, which is still sent to both endpoints.
            wishId = intent.getIntExtra("id", 0);
            String levelName = intent.getStringExtra("levelName");
            // Missing times default to 0, and that 0 is still passed to formatDateTime for
            // display.
            long tijiaoStartTime = intent.getLongExtra("auditStartTime", 0);
            long tijiaoEndTime = intent.getLongExtra("auditEndTime", 0);
            tijiaoTime.setText(CommonUtils.formatDateTime(tijiaoStartTime));
            shenheTime.setText(CommonUtils.formatDateTime(tijiaoEndTime));
            batchName.setText(TextUtils.isEmpty(levelName) ? "--" : levelName);
            // The area id decides the adapter's mode, the click behaviour and which design screen
            // opens, and is read once here.
            wishType = WishPreferences.getAreaId(BaoKaoAdviceWishActivity.this);
            // The second argument is true only for area 50.
            wishAdapter = new BaokaoCollegeAdapter(this, wishType == 50);
            xRecyclerView.setAdapter(wishAdapter);
            wishAdapter.setListener(new WishItemListener() {
                @Override
                public void onCollegeItemClick(WishCollegeItem collegeItem, int position) {
                    // Cleared on every click so repeated taps don't pile up old colleges.
                    collegeList.clear();
                    // Outside area 50, passes the level 0 colleges that have a universityId,
                    // leaving out placeholders; in area 50 the list is sent empty.
                    if (wishType != 50) {
                        List<WishCollegeItem> tmpColleges = wishBatches.get(0).university;
                        for (int i = 0; i < tmpColleges.size(); i++) {
                            if (tmpColleges.get(i) != null && !TextUtils.isEmpty(tmpColleges.get(i).universityId)) {
                                collegeList.add(tmpColleges.get(i));
                            }
                        }
                    }
                    Intent intent = new Intent(BaoKaoAdviceWishActivity.this, BaoKaoRecommCollegeActivity.class);
                    intent.putExtra("levelId", wishBatches.get(0).level);
                    // position indexes suggestionList, so a click before loadPlan has run would
                    // find it null.
                    intent.putExtra("universityIndex", suggestionList.get(position).universityIndex);
                    intent.putExtra("message", suggestionList.get(position).message);
                    intent.putParcelableArrayListExtra("collegeIds", collegeList);
                    startActivity(intent);
                }

                @Override
                public void onMajorItemClick(WishMajorItem majorItem, int position, int majorPos) {
                    majorList.clear();
                    // Only in area 50 is the list filled; elsewhere an empty list is sent.
                    if (wishType == 50) {
                        List<WishCollegeItem> tmpColleges = wishBatches.get(0).university;
                        for (int i = 0; i < tmpColleges.size(); i++) {
                            if (tmpColleges.get(i) != null &&
                                    !TextUtils.isEmpty(tmpColleges.get(i).universityId) &&
                                    tmpColleges.get(i).major != null &&
                                    tmpColleges.get(i).major.size() > 0 &&
                                    !TextUtils.isEmpty(tmpColleges.get(i).major.get(0).majorId)) {
                                BaokaoMajorItem baokaoMajorItem = new BaokaoMajorItem();
                                // The key joins the universityId and the first majorId as plain
                                // strings, so "12" and "34" give "1234".
                                baokaoMajorItem.key = tmpColleges.get(i).universityId + tmpColleges.get(i).major.get(0).majorId;
                                majorList.add(baokaoMajorItem);
                            }
                        }
                    }

                    Intent intent = new Intent(BaoKaoAdviceWishActivity.this, BaoKaoRecommMajorActivity.class);
                    // Both handlers always pass the first level, since only level 0 is displayed.
                    intent.putExtra("levelId", wishBatches.get(0).level);
                    intent.putExtra("universityIndex", suggestionList.get(position).universityIndex);
                    intent.putExtra("majorIndex", suggestionList.get(position).majorIndex);
                    intent.putExtra("message", suggestionList.get(position).message);
                    intent.putParcelableArrayListExtra("useMajorItems", majorList);
                    startActivity(intent);
                }
            });
            loadSuggestion(wishId);
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the back action and the update button; other views are ignored.
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.tv_update_wish:
                // Records an analytics event before opening the design screen.
                AVAnalytics.onEvent(BaoKaoAdviceWishActivity.this, "updatePlanToAuditBtn");
                Intent intent;
                // Area 50 opens the Zhejiang design screen and also passes majorCheckIds; other
                // areas get only universityIds.
                if (wishType != 50) {
                    intent = new Intent(this, VolunteerPlanActivity.class);
                } else {
                    intent = new Intent(this, VolunteerZJPlanActivity.class);
                    intent.putStringArrayListExtra("majorCheckIds", majorCheckIds);
                }
                // universityIds holds an entry for every slot, with empty entries for slots that
                // had no suggestion.
                intent.putStringArrayListExtra("universityIds", universityIds);
                Bundle bundle = new Bundle();
                // paramsInfo travels in a separate Bundle that putExtras merges into the intent
                // further down.
                bundle.putParcelable("paramsInfo", paramsInfo);
                intent.putExtra("id", wishId);
                intent.putExtra("type", 1);
                intent.putExtra("wishFrom", 6);
                intent.putExtra("designType", 1);
                // wishBatches is passed with its placeholder colleges and majors, in the same slot
                // order the suggestions used.
                intent.putParcelableArrayListExtra("data", wishBatches);
                intent.putParcelableArrayListExtra("batchlist", batchList);
                // putExtras copies the bundle's paramsInfo into the intent's extras next to the
                // values set above.
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
}
