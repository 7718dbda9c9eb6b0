/*
 * Searches colleges in an admission plan by keyword and shows paged results, with a list of hot
 * colleges shown whenever the search box is empty. A keyword comes from the keyboard's search
 * action or from a tapped hot entry. searchColleges posts it with a page index and a page size of
 * 20; its callback replaces or appends results, advances page, and keeps load-more on while the
 * server's total exceeds what has been loaded. Each result page also sets freeAccess, vipMember
 * and scoreRequirement through applyAccessRules. The plan-selection listener uses these flags to
 * choose between a membership prompt and a score-completion prompt. Returning from the score
 * screens or the college detail screen can rerun the search from page 0.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.CollegePlanAdapter;
import com.mivivel.wish.adapter.RecommendAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.CollegePlanListener;
import com.mivivel.wish.model.CollegePlanInfo;
import com.mivivel.wish.model.CollegePlanItem;
import com.mivivel.wish.model.RecommendHotInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class PlanSearchActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.a {

    // search
    private EditText searchEdit;
    private ImageView clearButton;

    // recommend
    private RelativeLayout headerLayout;
    private ListView recommendList;
    private RecommendAdapter recommendAdapter;
    /**
     * Cached hot-college names from loadHotColleges. Clearing the search box reuses them instead
     * of asking the server again.
     */
    private List<String> recommendUniversities;

    private XRecyclerView collegeList;
    private CollegePlanAdapter collegeAdapter;
    /**
     * Index of the next page to request. It is reset to 0 for a new search and raised by one after
     * each non-empty page arrives.
     */
    private volatile int page;
    /**
     * Last keyword searched. Load-more and the refreshes after returning from other screens repeat
     * this same query.
     */
    private volatile String keyword = null;
    private int projectId;

    /**
     * Written only by applyAccessRules, and only for charging projects that come with membership
     * data. It is true when the membership level is at least 2.
     */
    private boolean vipMember = false;
    /**
     * Written by applyAccessRules. It is true when the project's charging is 0 or no project is
     * returned, and it decides whether onCollegePlanSelected consults vipMember at all.
     */
    private boolean freeAccess;
    // 0: complete 1: complete score  2: complete gaokao score
    private int scoreRequirement = 0;

    private LinearLayout noDataLayout;

    @Override
    public void a() {
    }

    /**
     * Requests the next page for the current keyword. page already points past the last loaded
     * page, and load-more is enabled only while the total shows that more pages remain.
     */
    @Override
    public void b() {
        searchColleges(page, 20, keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. Request 1000 comes from the score dialog and 1001 from
        // the college detail screen. Either one reloads from page 0, replacing the list, only when
        // its returned flag is true.
        if (data != null) {
            switch (requestCode) {
                case 1000:
                    if (data.getBooleanExtra("isSave", false)) {
                        page = 0;
                        searchColleges(page, 20, keyword);
                    }
                    break;
                case 1001:
                    if (data.getBooleanExtra("needRefresh", false)) {
                        page = 0;
                        searchColleges(page, 20, keyword);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                searchEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);

                showSoftKeyBoard(searchEdit);
                break;
            case R.id.search_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_search);

        Button cancelButton = (Button) findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);

        recommendList = (ListView) findViewById(R.id.college_recommend_list);
        headerLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.enroll_header_recommend, null);
        recommendAdapter = new RecommendAdapter(this);
        headerLayout.setClickable(false);
        recommendList.addHeaderView(headerLayout);
        recommendList.setAdapter(recommendAdapter);

        Intent intent = getIntent();
        projectId = intent.getIntExtra("projectId", 0);
        collegeAdapter = new CollegePlanAdapter(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Emptiness is checked before trimming, but searchColleges trims again and sends
                // nothing when only spaces remain. The same collegeAdapter is set on the list
                // again before each new search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence keywordCharSequence = searchEdit.getText();
                    if (!TextUtils.isEmpty(keywordCharSequence)) {
                        hideKeyboard();
                        keyword = keywordCharSequence.toString().trim();
                        page = 0;
                        collegeList.setAdapter(collegeAdapter);
                        searchColleges(page, 20, keyword);
                    }
                }
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whether the box is cleared by the button or by deleting text, the no-data view
                // is hidden and the hot list comes back: from the cache when it has entries,
                // otherwise through loadHotColleges, whose callback also hides the result list.
                // The fields used here are assigned further down in onCreate, before any edit can
                // fire the watcher.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    if (recommendUniversities != null && recommendUniversities.size() > 0) {
                        collegeList.setVisibility(View.GONE);
                        recommendList.setVisibility(View.VISIBLE);
                        recommendAdapter.setItems(recommendUniversities);
                        recommendAdapter.notifyDataSetChanged();
                    } else {
                        loadHotColleges();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        noDataLayout = (LinearLayout) findViewById(R.id.no_data);

        collegeList = (XRecyclerView) findViewById(R.id.college_list);
        // Pull-to-refresh is on. Load-more starts off and is turned on by the search callback only
        // when more pages remain. This activity is the loading listener, and its b() fetches the
        // next page.
        collegeList.setAdapter(collegeAdapter);
        collegeList.setPullRefreshEnabled(true);
        collegeList.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        collegeList.setLayoutManager(layoutManager);
        collegeList.setItemAnimator(new DefaultItemAnimator());
        collegeList.setLongClickable(false);
        collegeList.setLoadingListener(this);

        collegeAdapter.setItemListener(new CollegePlanListener() {
            @Override
            public void onLevelSelected(int position) {
                // Opens the detail screen for the tapped level with request code 1001, so a true
                // needRefresh extra on return reruns the search.
                CollegePlanItem planItem = collegeAdapter.getPlan(position);
                if (planItem != null) {
                    Intent intent = new Intent(PlanSearchActivity.this, PlanCollegeDetailActivity.class);
                    intent.putExtra("value", planItem.name);
                    intent.putExtra("universityId", planItem.universityId);
                    intent.putExtra("levelId", planItem.level);
                    intent.putExtra("levelName", planItem.levelName);
                    intent.putExtra("projectId", projectId);
                    startActivityForResult(intent, 1001);

                    AVAnalytics.onEvent(PlanSearchActivity.this, "3PlanCollegeSearch");
                }
            }

            // Decides using the flags from the latest applyAccessRules call together with the
            // tapped item's own transcriptComplete. When access is allowed and the transcript is
            // at 100 or more, a tap does nothing here.
            @Override
            public void onCollegePlanSelected(CollegePlanItem planItem, int position) {
                // 1、如果是免费分析项目，只要成绩录入了即可
                // 2、如果是付费分析项目，先判断用户的会员状态
                //     1、如果用户为会员，按照第一步处理
                //     2、如果用户不为会员，给出弹框提示
                if (freeAccess) {
                    // 1、如果是免费分析项目，只要成绩录入了即可
                    if (planItem.transcriptComplete < 100) {
                        showScoreDialog();
                    }
                } else {
                    // 2、如果是付费分析项目，先判断用户的会员状态
                    if (vipMember) {
                        //     1、如果用户为会员，按照第一步处理
                        if (planItem.transcriptComplete < 100) {
                            showScoreDialog();
                        }
                    } else {
                        //     2、如果用户不为会员，给出弹框提示
                        showVipDialog();
                    }
                }
            }
        });

        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies the same header offset as in the major list: position 1 with one header
                // maps to adapter index 0. setText fires the TextWatcher, which shows the clear
                // button for the non-empty name.
                position = position - recommendList.getHeaderViewsCount();
                if (position >= 0) {
                    String keyword = recommendAdapter.getRecommendName(position);
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(keyword.length());
                    page = 0;
                    // The local keyword shadows the field; searchColleges copies it into the
                    // field, so later page loads use it.
                    searchColleges(page, 20, keyword);
                }
            }
        });

        // The screen opens on the hot list. The result list stays hidden until a search returns
        // items.
        page = 0;
        collegeList.setVisibility(View.GONE);
        recommendList.setVisibility(View.VISIBLE);

        loadHotColleges();
    }

    /**
     * The final page parameter is the page being requested and shadows the field. This lets the
     * callback tell a first page (0) from later ones and then set the field to page + 1.
     */
    private void searchColleges(final int page, int size, String keyword) {
        String sn = WishPreferences.getSn();
        // Without a stored sn no request is sent: the user is sent to LoginActivity and the screen
        // closes.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The keyword is checked, trimmed and checked again. A null, empty or whitespace-only
            // keyword sends no request and leaves the lists as they are.
            if (!TextUtils.isEmpty(keyword)) {
                this.keyword = keyword;
                Map<String, String> params = new HashMap<String, String>();
                keyword = keyword.trim();
                if (!TextUtils.isEmpty(keyword)) {
                    params.put("keyword", keyword);
                    this.keyword = keyword;
                    // projectId is sent only when it is positive, so the default 0 from a missing
                    // extra searches without a project.
                    if (projectId > 0) {
                        params.put("projectId", String.valueOf(projectId));
                    }
                    // p is the page index, starting at 0, and s is the page size; both are sent as
                    // form fields.
                    params.put("p", page + "");
                    params.put("s", size + "");
                    HttpUtils
                            .post()
                            .url("https://api.planner.example/api/2.0/admission/search/university/index.json")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("sn", sn)
                            .addHeader("custom-agent", AppInfo.getAppInfoJson())
                            .params(params)
                            .build()
                            .execute(new JsonCallback() {
                                public void handleResult(ResultInfo result, int id) {
                                    // Only status 1 with a non-empty list changes the access flags
                                    // and shows results. Every other outcome turns load-more off
                                    // and, for a first page, empties the adapter, so onAfter shows
                                    // the no-data view.
                                    if (result != null && result.status == 1 && result.result != null) {
                                        CollegePlanInfo planInfo = JSONObject.parseObject(result.result.toString(), CollegePlanInfo.class);
                                        if (planInfo != null && planInfo.list != null && planInfo.list.size() > 0) {
                                            applyAccessRules(planInfo);
                                            collegeAdapter.setMemberInfo(planInfo.membership, planInfo.project, planInfo.transcriptComplete);

                                            collegeList.setVisibility(View.VISIBLE);
                                            recommendList.setVisibility(View.GONE);

                                            // The field moves past the page just loaded before the
                                            // total check below uses it. With a total of 45: after
                                            // page 0 the field is 1 and 45 - 20 = 25 > 0, so
                                            // load-more stays on; after page 1, 45 - 40 = 5 > 0;
                                            // after page 2, 45 - 60 < 0 turns it off.
                                            PlanSearchActivity.this.page = page + 1;
                                            // A first page replaces the list and scrolls back to
                                            // the top; later pages are appended.
                                            if (page == 0) {
                                                collegeAdapter.setPlans(planInfo.list);
                                                collegeAdapter.notifyDataSetChanged();
                                                collegeList.scrollToPosition(0);
                                            } else {
                                                collegeAdapter.addPlans(planInfo.list);
                                                collegeAdapter.notifyDataSetChanged();
                                            }

                                            // 还有下一页时才开启加载更多
                                            if (planInfo.total - (PlanSearchActivity.this.page * 20) > 0) {
                                                collegeList.setLoadingMoreEnabled(true);
                                            } else {
                                                collegeList.setLoadingMoreEnabled(false);
                                            }
                                        } else {
                                            // An empty later page keeps the rows already shown and
                                            // only stops load-more.
                                            if (page == 0) {
                                                collegeAdapter.setPlans((List<CollegePlanItem>) null);
                                                collegeAdapter.notifyDataSetChanged();
                                            }
                                            collegeList.setLoadingMoreEnabled(false);
                                        }
                                    } else {
                                        collegeList.setLoadingMoreEnabled(false);
                                        if (page == 0) {
                                            collegeAdapter.setPlans((List<CollegePlanItem>) null);
                                            collegeAdapter.notifyDataSetChanged();
                                        }
                                        // Only status 0 shows the server's message; other failures
                                        // fall through silently here.
                                        if (result != null && result.status == 0) {
                                            TipUtils.showToast(PlanSearchActivity.this, result.msg);
                                        }
                                    }
                                }

                                @Override
                                public void onAfter(int id) {
                                    super.onAfter(id);
                                    // Ends the loading state begun in onBefore. The no-data view
                                    // then follows the adapter's item count as it stands at this
                                    // point.
                                    hideLoading();

                                    collegeList.b();
                                    collegeList.a();

                                    if (collegeAdapter.getItemCount() == 0) {
                                        noDataLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        noDataLayout.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onBefore(Request request, int id) {
                                    super.onBefore(request, id);
                                    showLoading();
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // NetworkErrorHandler handles the error first. The generic
                                    // message appears only when it returns false.
                                    if (!NetworkErrorHandler.handle(PlanSearchActivity.this, e)) {
                                        TipUtils.showToast(PlanSearchActivity.this, getString(R.string.other_error));
                                    }
                                }

                                @Override
                                public void onResponse(Object response, int id) {
                                    handleResult((ResultInfo) response, id);
                                }
                            });
                }
            }
        }
    }

    /**
     * Derives the access flags from one result page. Charging 0, or no project at all, sets
     * freeAccess; a charging project sets vipMember from a membership level of at least 2.
     * scoreRequirement becomes 0 when transcriptComplete reaches 100; otherwise it is 2 when
     * collegeEntranceDatasource is 1 and 1 in every other case, and always 1 when there is no
     * project. A charging project without membership data, or with a member below level 2, leaves
     * scoreRequirement as it was.
     */
    private void applyAccessRules(CollegePlanInfo planInfo) {
        if (planInfo.project != null) {
            // charging:   0 免费  1 收费
            if (planInfo.project.charging == 0) {
                // 免费项目
                freeAccess = true;
                if (planInfo.transcriptComplete >= 100) {
                    scoreRequirement = 0;
                } else {
                    if (planInfo.project.collegeEntranceDatasource == 1) {
                        scoreRequirement = 2;
                    } else {
                        scoreRequirement = 1;
                    }
                }
            } else {
                // 收费项目
                freeAccess = false;
                if (planInfo.membership != null) {
                    if (planInfo.membership.level >= 2) {
                        vipMember = true;
                        if (planInfo.transcriptComplete >= 100) {
                            scoreRequirement = 0;
                        } else {
                            if (planInfo.project.collegeEntranceDatasource == 1) {
                                scoreRequirement = 2;
                            } else {
                                scoreRequirement = 1;
                            }
                        }
                    } else {
                        vipMember = false;
                    }
                }
            }
        } else {
            // 默认免费
            freeAccess = true;

            if (planInfo.transcriptComplete >= 100) {
                scoreRequirement = 0;
            } else {
                scoreRequirement = 1;
            }
        }
    }

    /**
     * Offers membership. Confirming opens VIPOpenActivity with a from extra of 9. Both buttons
     * dismiss the dialog and log the same analytics event, labelled sure or cancel.
     */
    private void showVipDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage(getString(R.string.open_vip_info));
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(PlanSearchActivity.this, VIPOpenActivity.class);
                intent.putExtra("from", 9);
                startActivity(intent);
                AVAnalytics.onEvent(PlanSearchActivity.this, "3PlanCollegeSearchVip", "sure");
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AVAnalytics.onEvent(PlanSearchActivity.this, "3PlanCollegeSearchVip", "cancel");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Confirming opens the score screen that matches scoreRequirement, with request code 1000, so
     * a true isSave on return reloads page 0. When scoreRequirement is 0, confirming only closes
     * the dialog.
     */
    private void showScoreDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage(getString(R.string.complete_score_info));
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (scoreRequirement == 1) {
                    Intent intent = new Intent(PlanSearchActivity.this, CompleteScoreActivity.class);
                    startActivityForResult(intent, 1000);
                } else if (scoreRequirement == 2) {
                    Intent intent = new Intent(PlanSearchActivity.this, CompleteGaoKaoScoreActivity.class);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 1000);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fetches hot colleges with no form parameters. A non-empty list is cached and shown in place
     * of the results. An empty list, a failed status or a missing result hides both lists, and for
     * status 0 the server message is shown as well.
     */
    private void loadHotColleges() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils
                    .post()
                    .url("https://api.planner.example/api/2.0/admission/hot/university/index.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo result, int id) {
                            if (result != null && result.status == 1 && result.result != null) {
                                RecommendHotInfo itemInfo = JSONObject.parseObject(result.result.toString(), RecommendHotInfo.class);
                                if (itemInfo != null && itemInfo.list != null && itemInfo.list.size() > 0) {
                                    PlanSearchActivity.this.recommendUniversities = itemInfo.list;
                                    collegeList.setVisibility(View.GONE);
                                    recommendAdapter.setItems(recommendUniversities);
                                    recommendList.setVisibility(View.VISIBLE);
                                    recommendAdapter.notifyDataSetChanged();
                                } else {
                                    collegeList.setVisibility(View.GONE);
                                    recommendList.setVisibility(View.GONE);
                                }
                            } else {
                                if (result != null && result.status == 0 && !TextUtils.isEmpty(result.msg)) {
                                    TipUtils.showToast(PlanSearchActivity.this, result.msg);
                                }

                                collegeList.setVisibility(View.GONE);
                                recommendList.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }
                    });
        }
    }
}
