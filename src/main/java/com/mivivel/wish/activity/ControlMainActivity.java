/*
 * Drives a screen where the user enters a score, picks an admission level from buttons laid out on
 * an arc, and then turns a circular list of up to eight wish slots to see recommended schools for
 * each slot. The score request fills the level buttons, and a level click triggers the university
 * plan and school-list requests whose results feed both adapters. The selected level, the 1-based
 * wish index, the per-wish school cache and the firstLoad flag are shared fields that every
 * request callback reads or writes, so their update order matters. The sliding tab and menu
 * animators show or hide the content area around these steps.
 */
package com.mivivel.wish.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lilei.springactionmenu.ActionMenu;
import com.lilei.springactionmenu.b;
import com.ogaclejapan.arclayout.ArcLayout;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.RecommendSchoolAdapter2;
import com.mivivel.wish.adapter.WishMenuAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.LevelInfo;
import com.mivivel.wish.model.RecommendSchoolInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.wishForm.ResultBean;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.DensityUtils;
import com.mivivel.wish.utils.ObjectFileStore;
import com.mivivel.wish.utils.ObjectStorage;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.khrystal.library.widget.CircleRecyclerView;

import okhttp3.Call;
import okhttp3.Request;

public class ControlMainActivity extends BaseActivity implements View.OnClickListener, b, CircleRecyclerView.b {
    ActionMenu actionMenu;
    private ImageView expandButton;
    private RelativeLayout tabRelativeLayout;
    private boolean tabExpanded = true;
    private LinearLayout tabLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout contentLayout;
    private TextView mobileNumberView;
    private TextView provinceView;
    private TextView scoreView;
    private TextView subjectView;
    private EditText scoreInput;
    private TextView schoolNameView;
    private TextView levelNameView;
    /**
     * The eight wish slot labels; a level click shows only the first universityNum of them, and
     * the slot count in schoolCounts follows this length.
     */
    private String[] wishLabels = {"志愿一", "志愿二", "志愿三", "志愿四", "志愿五", "志愿六", "志愿七", "志愿八"};
    /**
     * One display string per wish slot, filled with eight "--" by initUserInfo;
     * showRecommendSchools replaces an entry by position, so it must already hold at least
     * willingIndex + 1 entries.
     */
    private List<String> schoolCounts = new ArrayList<>();
    /**
     * 1-based wish slot number sent to the server and used as the cache key; it is 2 until the
     * first centre click sets it from the item tag.
     */
    private int willingIndex = 2;
    private boolean levelSelected;
    private RecyclerView recommendRecyclerView;
    private RecommendSchoolAdapter2 recommendAdapter;
    private String boundMobile;
    private String mobileNumber;
    private String province;
    private String score;
    private String subject;
    private LinearLayoutManager layoutManager;
    private CircleRecyclerView circleRecyclerView;
    private WishMenuAdapter wishAdapter;
    private me.khrystal.library.widget.a circleViewMode;
    private ArcLayout arcLayout;
    /**
     * Recommended school lists keyed by 1-based wish index, so turning back to a slot skips the
     * request; cleared when a different level is chosen.
     */
    private Map<Integer, RecommendSchoolInfo.ResultBean> recommendSchoolCache = new HashMap<>();
    private TextView modifySchoolView;
    private int majorNum;
    private int universityNum;
    ValueAnimator expandTabAnimator;
    ValueAnimator collapseTabAnimator;
    ValueAnimator expandMenuAnimator;
    ValueAnimator collapseMenuAnimator;
    private List<String> levelButtonTexts;
    private String levelName;
    private List<LevelInfo.ResultBean.DetailBean> levelDetails;
    private LinearLayout noDataLayout;
    /**
     * Read by showRecommendSchools to pick the displayed university name; an empty lookup falls
     * back to the university plan in resultBean.
     */
    private Map<Integer, String> selectedNameCache = new HashMap<>();
    private LinearLayout writeScoreLayout;
    /**
     * The level whose data is on screen; loadRecommendSchools also overwrites it with its argument
     * before sending the request.
     */
    public int levelId;

    private String selectedUniversity;
    ResultBean resultBean;

    /**
     * Label of the slot last centred; stays empty until the first centre click, which the level
     * listener uses to decide whether to reload schools.
     */
    private String lastWishLabel = "";
    /**
     * Binds views and click targets and wires both lists: a horizontal, non-looping circular list
     * with centre snapping for wish slots, and a vertical list for schools. Must run before
     * initUserInfo, which writes into these views.
     */
    private void initViews() {
        expandButton = (ImageView) findViewById(R.id.iv_control_expand);
        tabRelativeLayout = (RelativeLayout) findViewById(R.id.rl_tab);
        tabLayout = (LinearLayout) findViewById(R.id.ll_tab);
        expandButton.setOnClickListener(this);
        findViewById(R.id.rl_user_center).setOnClickListener(this);

        menuLayout = (RelativeLayout) findViewById(R.id.rl_menu_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content_layout);

        mobileNumberView = (TextView) findViewById(R.id.tv_mobile_number);
        provinceView = (TextView) findViewById(R.id.tv_province);
        scoreView = (TextView) findViewById(R.id.tv_score);
        subjectView = (TextView) findViewById(R.id.tv_subject);
        scoreInput = (EditText) findViewById(R.id.et_socre);
        schoolNameView = (TextView) findViewById(R.id.tv_school_name);
        modifySchoolView = (TextView) findViewById(R.id.tv_modify_school);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        modifySchoolView.setVisibility(View.GONE);
        levelNameView = (TextView) findViewById(R.id.tv_level_name);
        recommendRecyclerView = (RecyclerView) findViewById(R.id.lv_recommend_school);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        writeScoreLayout = (LinearLayout) findViewById(R.id.ll_write_score);
        scoreView.setOnClickListener(this);
        modifySchoolView.setOnClickListener(this);
        // 批次选择
        arcLayout = (ArcLayout) findViewById(R.id.arc_layout);
        // 志愿选择
        circleRecyclerView = (CircleRecyclerView) findViewById(R.id.circle_rv);
        circleViewMode = new me.khrystal.library.widget.b();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        circleRecyclerView.setLayoutManager(layoutManager);
        circleRecyclerView.setViewMode(circleViewMode);
        circleRecyclerView.setNeedCenterForce(true);
        circleRecyclerView.setNeedLoop(false);

        List<String> names = Arrays.asList(wishLabels);
        wishAdapter = new WishMenuAdapter(this, names);
        circleRecyclerView.setAdapter(wishAdapter);
        circleRecyclerView.setOnCenterItemClickListener(this);

        recommendAdapter = new RecommendSchoolAdapter2(recommendRecyclerView, this);
        LinearLayoutManager recommendLayoutManager = new LinearLayoutManager(this);
        recommendRecyclerView.setLayoutManager(recommendLayoutManager);
        recommendRecyclerView.setAdapter(recommendAdapter);
    }

    /**
     * Runs when the centred wish item is tapped; tapping the slot that is already selected does
     * nothing. The item tag holds the 0-based position, so tag 0 gives willingIndex 1. A cached
     * list is shown at once; otherwise schools load only after a level has been chosen.
     */
    @Override
    public void onCenterItemClick(View view) {
        TextView nameText = (TextView) view.findViewById(R.id.tv_item_wish);
        if (!lastWishLabel.equals(nameText.getText().toString())) {
            wishAdapter.setSelectedName(nameText.getText().toString());
            lastWishLabel = nameText.getText().toString();
            willingIndex = (int) nameText.getTag() + 1;
            RecommendSchoolInfo.ResultBean cache = recommendSchoolCache.get(willingIndex);
            if (cache != null) {
                showRecommendSchools(cache);
            } else {
                if (levelSelected) {
                    loadRecommendSchools(levelId);
                }
            }
        }
    }

    /**
     * Shows one wish slot's school list and stores it in the cache under willingIndex. After the
     * university plan has loaded, it also shows the chosen university name cut at the first ASCII
     * or full-width opening bracket, so "Alpha University(North)" becomes "Alpha University".
     */
    private void showRecommendSchools(RecommendSchoolInfo.ResultBean resultBean) {
        modifySchoolView.setVisibility(View.VISIBLE);
        recommendSchoolCache.put(willingIndex, resultBean);
        List<RecommendSchoolInfo.ResultBean.ListBean> newSchools =
                resultBean.getList();
        if (!firstLoad) {
            selectedUniversity = selectedNameCache.get(willingIndex);
            if (TextUtils.isEmpty(selectedUniversity)) {
                // Takes the plan's first entry and its university at the 0-based slot position, so
                // that entry must hold at least willingIndex universities.
                selectedUniversity = this.resultBean.getPlan().getList().get(0).getUniversity().get(willingIndex - 1).getName();
            }
            String[] split = selectedUniversity.split("\\(");
            String[] split1 = split[0].split("（");
            String universityName = split1[0];
            schoolNameView.setText("已选大学 " + universityName);
        }
        // Insert then remove replaces the entry in place and keeps the size: for willingIndex 3
        // and 12 schools, "12" goes in at index 2 and the old value, now pushed to index 3, is
        // removed.
        schoolCounts.add(willingIndex - 1, String.valueOf(newSchools.size()));
        schoolCounts.remove(willingIndex);
        wishAdapter.setRecommendations(schoolCounts);
        recommendAdapter.setSchools(newSchools);
        recommendAdapter.setWillingIndex(willingIndex);
        recommendAdapter.notifyDataSetChanged();
        wishAdapter.notifyDataSetChanged();
    }

    /**
     * Handles every click target bound in initViews; each id is checked on its own, so a single
     * click matches at most one branch.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.iv_control_expand) {
            if (levelSelected) {
                noDataLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            // While tabExpanded is true the click expands, and expandTab sets it false, so the
            // next click collapses; the no-data panel is shown only until a level is picked.
            if (tabExpanded) {
                expandTab();
            } else {
                collapseTab();
            }
        }
        if (viewId == R.id.rl_user_center) {
            startActivity(new Intent(this, MineActivity.class));
        }

        if (viewId == R.id.btn_confirm) {
            loadLevels(scoreInput.getText().toString());
        }
        if (viewId == R.id.tv_score) {
            writeScoreLayout.setVisibility(View.VISIBLE);
        }
        if (viewId == R.id.tv_modify_school) {
            Intent intent = new Intent(this, WishModifyActivity.class);
            // WishModifyActivity gets the 0-based slot plus the major and university counts saved
            // by the last level click.
            intent.putExtra("wishId", willingIndex - 1);
            intent.putExtra("majorNum", majorNum);
            intent.putExtra("universityNum", universityNum);
            startActivity(intent);
        }
    }

    @Override
    public void a(boolean isCenter) {

    }

    /**
     * Item click handler registered by initActionMenu; positions 1, 2 and 3 open the three info
     * screens, and any other position does nothing.
     */
    @Override
    public void a(int position) {
        if (position == 1) {
            startActivity(new Intent(this, ReferActivity.class));
        }
        if (position == 2) {
            startActivity(new Intent(this, LectureActivity.class));
        }
        if (position == 3) {
            startActivity(new Intent(this, InformationActivity.class));
        }
    }

    /**
     * The steps run in order: views, menu, animators, user info. initUserInfo can call
     * showLevelButtons, which needs arcLayout from initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_main);
        initViews();
        initActionMenu();
        initAnimators();
        initUserInfo();
    }

    /**
     * Fills the header from preferences and shows the bound account name when there is one,
     * otherwise the phone number. With no saved score the score entry opens. With a score, level
     * details come from the "resultBean" file written by loadLevels, or are requested again if
     * that file is missing.
     */
    private void initUserInfo() {
        province = WishPreferences.getArea(this);
        mobileNumber = WishPreferences.getUserPhone();
        boundMobile = WishPreferences.getUserName(this);
        score = WishPreferences.getScore(this);
        subject = WishPreferences.getKeySubject(this);
        if (boundMobile == null) {
            mobileNumberView.setText(mobileNumber);
        } else {
            mobileNumberView.setText(boundMobile);
        }


        subjectView.setText(subject);
        provinceView.setText(province);
        if (score == null) {
            scoreView.setText("总分：未填写");
            writeScoreLayout.setVisibility(View.VISIBLE);
        } else {
            scoreView.setText("总分：" + score);
            LevelInfo.ResultBean object = (LevelInfo.ResultBean) ObjectStorage.readObjectFromFile(this, "resultBean");
            if (object != null) {
                levelDetails = object.getDetail();
                showLevelButtons();
            } else {
                loadLevels(score);
            }
        }
        for (int i = 0; i < wishLabels.length; i++) {
            schoolCounts.add("--");
        }
    }

    /**
     * Builds four 300 ms accelerating animators. Two move tabLayout between 0 and 220 dp, and two
     * move menuLayout between 0 and the negated value of the cn.linghu call. Each pair runs its
     * range in opposite directions, so expand and collapse return to the same position.
     */
    private void initAnimators() {
        expandTabAnimator = ValueAnimator.ofFloat(0, DensityUtils.dp2px(this, 220));
        expandTabAnimator.setDuration(300);
        expandTabAnimator.setInterpolator(new AccelerateInterpolator());
        expandTabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                tabLayout.setTranslationY(value);
            }
        });
        collapseTabAnimator = ValueAnimator.ofFloat(DensityUtils.dp2px(this, 220), 0);
        collapseTabAnimator.setDuration(300);
        collapseTabAnimator.setInterpolator(new AccelerateInterpolator());
        collapseTabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                tabLayout.setTranslationY(value);
            }
        });
        expandMenuAnimator = ValueAnimator.ofFloat(0, -cn.linghu.a.a.a(this));
        expandMenuAnimator.setDuration(300);
        expandMenuAnimator.setInterpolator(new AccelerateInterpolator());
        expandMenuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuLayout.setTranslationY(value);
            }
        });
        collapseMenuAnimator = ValueAnimator.ofFloat(-cn.linghu.a.a.a(this), 0);
        collapseMenuAnimator.setDuration(300);
        collapseMenuAnimator.setInterpolator(new AccelerateInterpolator());
        collapseMenuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuLayout.setTranslationY(value);
            }
        });

    }

    /**
     * Requests the levels open to a score. With no saved sn it opens login and closes this screen
     * without sending anything. On status 1 it hides the score entry and keyboard, saves the
     * score, and stores the level object in the file initUserInfo reads before building the
     * buttons. Code 10001 sends the user back to login.
     */
    private void loadLevels(String userScore) {
        String loginCode = WishPreferences.getSn();
        if (TextUtils.isEmpty(loginCode)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> tempParams = new HashMap<>();
        tempParams.put("score", userScore);
        tempParams.put("type", "2");
        HttpUtils.post()
                .url("https://api.service.example/api/2.0/data4college/project/level.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", loginCode)
                .params(tempParams)
                .build()
                .execute(new JsonCallback() {
                    // The server result is converted back to JSON text and parsed into the level
                    // bean, because response.result is a generic JSON value.
                    public void handleResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && (response.result != null)) {
                            LevelInfo.ResultBean overAllData =
                                    JSONObject.parseObject(response.result.toJSONString(),
                                            LevelInfo.ResultBean.class);
                            writeScoreLayout.setVisibility(View.GONE);
                            scoreView.setText(userScore);
                            WishPreferences.setUserScore(ControlMainActivity.this, userScore);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                            levelDetails = overAllData.getDetail();
                            ObjectStorage.writeObjectToFile(ControlMainActivity.this, "resultBean", overAllData);

                            showLevelButtons();
                        } else if (response != null && response.code == 10001) {
                            Intent intent = new Intent(ControlMainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            TipUtils.showToast(ControlMainActivity.this, "登录日期失效，请重新登录");
                            finish();
                        } else {
                            TipUtils.showToast(ControlMainActivity.this, "你暂无可报考的批次额");
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(ControlMainActivity.this, e)) {
                            TipUtils.showToast(ControlMainActivity.this, getString(R.string.other_error));
                        }
                    }

                    // Casts the raw response and hands it to handleResponse, so the callback only
                    // works with responses parsed as ResultInfo.
                    @Override
                    public void onResponse(Object o, int id) {
                        handleResponse((ResultInfo) o, id);
                    }
                });
    }

    /**
     * Rebuilds the arc from levelDetails with one oval button per level, so levelDetails must be
     * non-null here. Each button's listener keeps its own level detail, so a click does not depend
     * on later changes to the list.
     */
    private void showLevelButtons() {
        if (arcLayout != null) {
            arcLayout.removeAllViews();
        }
        levelButtonTexts = new ArrayList<>();
        for (int i = 0; i < levelDetails.size(); i++) {
            Button button = new Button(this);
            button.getLayoutParams();
            button.setLayoutParams(new ArcLayout.LayoutParams(ArcLayout.LayoutParams.WRAP_CONTENT,
                    ArcLayout.LayoutParams.WRAP_CONTENT));
            button.setBackgroundResource(R.drawable.light_blue_oval_selector);
            button.setText(levelDetails.get(i).getLevelName());
            button.setTextColor(0xFFFFFFFF);
            button.setTextSize(13);

            button.setOnClickListener(new LevelClickListener(levelDetails.get(i)));
            arcLayout.addView(button);
        }
    }

    /**
     * Adds three menu icons and routes item clicks to a(int).
     */
    private void initActionMenu() {
        actionMenu = (ActionMenu) findViewById(R.id.actionMenu);
        actionMenu.a(R.drawable.icon_data);
        actionMenu.a(R.drawable.icon_video);
        actionMenu.a(R.drawable.icon_news);
        actionMenu.setItemClickListener(this);
    }

    /**
     * Resets the rotation to 0 and hides the content. Both collapse animators start together, and
     * tabExpanded returns to true so the next click expands again.
     */
    private void collapseTab() {
        collapseMenuAnimator.start();
        collapseTabAnimator.start();
        expandButton.animate().setDuration(500).rotation(0).start();
        tabExpanded = true;
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Turns the arrow 180° over 500 ms and shows the content area while the tab and menu slide.
     */
    private void expandTab() {
        expandTabAnimator.start();
        expandMenuAnimator.start();
        expandButton.animate().setDuration(500).rotation(180).start();
        tabExpanded = false;
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the university plan for the current levelId, with no loading indicator. On success
     * it saves the plan to the "wishObject" file, shows the university for the current slot with
     * brackets removed, and clears firstLoad so later school lists also update the name. Failures
     * other than network errors stay silent.
     */
    private void loadRecommendUniversities() {
        String loginCode = WishPreferences.getSn();
        if (TextUtils.isEmpty(loginCode)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> tempParams = new HashMap<>();
        tempParams.put("levelId", "" + levelId);
        tempParams.put("type", "2");
        HttpUtils.post()
                .url("https://api.service.example/api/2.0/apply4college/recommend/universityRecommend.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", loginCode)
                .params(tempParams)
                .build()
                .execute(new JsonCallback() {
                    public void handleResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && (response.result != null)) {
                            resultBean =
                                    JSONObject.parseObject(response.result.toJSONString(),
                                            ResultBean.class);
                            ObjectFileStore.writeObjectToFile(ControlMainActivity.this, resultBean, "wishObject");
                            selectedUniversity = resultBean.getPlan().getList().get(0).getUniversity().get(willingIndex - 1).getName();
                            String[] strings = selectedUniversity.split("\\(");
                            String[] strings1 = strings[0].split("（");
                            String universityName = strings1[0];
                            schoolNameView.setText("已选大学 " + universityName);
                            firstLoad = false;
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(ControlMainActivity.this, e)) {
                            TipUtils.showToast(ControlMainActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object o, int id) {
                        handleResponse((ResultInfo) o, id);
                    }
                });
    }

    /**
     * True until the university plan has loaded. While it is true, showRecommendSchools skips the
     * name lookup, which would need resultBean.
     */
    boolean firstLoad = true;

    /**
     * Applies one level's settings when its arc button is tapped, using the detail object held
     * from showLevelButtons.
     */
    class LevelClickListener implements View.OnClickListener {
        private LevelInfo.ResultBean.DetailBean levelDetail;


        public LevelClickListener(LevelInfo.ResultBean.DetailBean levelDetail) {
            this.levelDetail = levelDetail;
        }

        @Override
        public void onClick(View v) {
            expandTab();
            levelSelected = true;
            noDataLayout.setVisibility(View.GONE);
            int levelId = levelDetail.getLevel();
            levelName =  levelDetail.getLevelName();
            levelNameView.setText(levelName);
            // Only a change of level clears the per-wish cache; tapping the current level again
            // keeps cached lists but still reloads the university plan below.
            if (levelId != ControlMainActivity.this.levelId) {
                recommendSchoolCache.clear();
                ControlMainActivity.this.levelId = levelId;
                // A wish whose list is on screen is reloaded for the new level.
                if (!TextUtils.isEmpty(lastWishLabel)) {
                    loadRecommendSchools(levelId);
                }
            }
            // Runs after levelId has been updated, because the request reads the field.
            loadRecommendUniversities();
            universityNum = levelDetail.getUniversityNum();
            // universityNum must be between 0 and 8, because copyOfRange fails outside the label
            // array: 5 gives the first five labels.
            String[] newNames = Arrays.copyOfRange(wishLabels, 0, universityNum);
            majorNum = levelDetail.getMajorNum();
            wishAdapter.setNames(Arrays.asList(newNames));

            TipUtils.showToast(ControlMainActivity.this, "" + ControlMainActivity.this.levelId);

            // Stores the level and major count as strings for use elsewhere.
            WishPreferences.setKeyLevel(ControlMainActivity.this, String.valueOf(ControlMainActivity.this.levelId));
            WishPreferences.setMajorNum(ControlMainActivity.this, String.valueOf(majorNum));
        }
    }

    /**
     * Requests the school list for a level and the current willingIndex, wrapped in the loading
     * indicator, and shows it through showRecommendSchools. The level is written to the field even
     * when the missing-sn check then opens login. Non-success responses are ignored.
     */
    private void loadRecommendSchools(int levelId) {
        String loginCode = WishPreferences.getSn();
        this.levelId = levelId;
        if (TextUtils.isEmpty(loginCode)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("levelId", levelId + "");
        params.put("willingIndex", willingIndex + "");
        params.put("type", "2");
        HttpUtils.post()
                .url("https://api.service.example/api/2.0/biz/apply4college/recommend/universityList.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", loginCode)
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    public void handleResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && (response.result != null)) {
                            RecommendSchoolInfo.ResultBean resultBean =
                                    JSONObject.parseObject(response.result.toJSONString(),
                                            RecommendSchoolInfo.ResultBean.class);
                            showRecommendSchools(resultBean);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(ControlMainActivity.this, e)) {
                            TipUtils.showToast(ControlMainActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(Object o, int id) {
                        handleResponse((ResultInfo) o, id);
                    }
                });
    }

    /**
     * Handles only request code 1 with RESULT_OK; a missing "position" extra reads as -1 and is
     * ignored, and other positions mark that university as selected in the school list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                recommendAdapter.selectUniversity(position);
            }
        }
    }
}
