/*
 * Shows one wish slot (the university at 1-based position wishId in the first list of the
 * activity's shared wish plan) and lets the user edit it. The user can reorder its majors by
 * dragging, swap the university through a paged bottom-sheet of alternatives, or replace single
 * majors from child screens. Each of these edits writes straight into activity.wishResult, so the
 * activity and the other fragments see the same plan object. The fragment starts in
 * onActivityCreated, which wires the views and the dialog. If the activity has no plan yet, it is
 * fetched from the server; otherwise it is drawn at once with showPlan.
 */
package com.mivivel.wish.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.CollegeDetailActivity;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.MajorListActivity;
import com.mivivel.wish.activity.OtherCollegeSearchActivity;
import com.mivivel.wish.activity.VolunteerCollegeDetailActivity;
import com.mivivel.wish.activity.WishModifyActivity;
import com.mivivel.wish.adapter.RecommendSchoolAdapter3;
import com.mivivel.wish.adapter.MajorDragAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.MajorListInfo;
import com.mivivel.wish.model.RecommendSchoolInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.wishForm.ListBean;
import com.mivivel.wish.model.wishForm.MajorBean;
import com.mivivel.wish.model.wishForm.ResultBean;
import com.mivivel.wish.model.wishForm.UniversityBean;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.ObjectFileStore;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.DialogListview;
import com.mivivel.wish.view.XListView;
import com.mivivel.wish.view.BottomSheetDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * The fragment listens to three things: its own header clicks, taps on rows in the
 * alternative-school dialog, and load-more events from that dialog's list. It needs the arguments
 * wishId, level and majorNum, and its host must be a WishModifyActivity.
 */
public class WishModifyFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.XListViewListener {
    /**
     * Set in onActivityCreated. Every network callback and plan edit reads wishResult, loading and
     * dirty state through this reference.
     */
    WishModifyActivity activity;
    /**
     * The last alternative picked from the dialog while in modify mode; its universityId is sent
     * to replaceUniversity.
     */
    RecommendSchoolInfo.ResultBean.ListBean selectedSchool;
    //志愿序号（从1开始）
    private int wishId;
    private TextView tvSchoolCode;
    private TextView tvSchoolName;
    private TextView tvSchoolPercent;
    private TextView tvMoreSelectable;
    private ImageView ivSchoolModify;
    private DragListView majorListView;
    /**
     * The university list of the plan's first entry, captured by showPlan. The getters and the
     * school-name click index it with wishId - 1, so they depend on showPlan having run.
     */
    private List<UniversityBean> universities;
    //拖拽专业列表
    private MajorDragAdapter majorAdapter;
    /**
     * The major list the drag adapter currently shows. showPlan, showUniversity and
     * applySelectedSchool reassign it, and onActivityResult edits its entries by position.
     */
    private List<MajorBean> majors;
    //备选学校的dialog
    private BottomSheetDialog2 schoolDialog;
    private DialogListview schoolListView;
    /**
     * Passed as a string in request params, but parsed with Integer.parseInt when the detail
     * screen is opened, so it has to be numeric.
     */
    private String levelId;
    /**
     * Zero-based page number for the alternative-school list. onLoadMore increments it and
     * resetSelectableSchools sets it back to 0.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Upper limit handed to the drag adapter through setLimit.
     */
    private int majorNum;
    /**
     * Gathers every loaded page of alternatives. Dialog row clicks index into it with position -
     * 1.
     */
    private List<RecommendSchoolInfo.ResultBean.ListBean> selectableSchools = new ArrayList<RecommendSchoolInfo.ResultBean.ListBean>();
    private RecommendSchoolAdapter3 schoolAdapter;
    /**
     * True after the modify icon opens the dialog: a tapped school then replaces this wish's
     * university. False after the "more" link: a tapped school opens its detail screen instead.
     */
    private boolean modifyMode;

    /**
     * Kept empty; pull-to-refresh is switched off on the dialog list in initSchoolDialog.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Renumbers the index field of majors after a drag, reading them by their list position at the
     * time of the call. The dragged item gets toPosition and the items in between shift by one.
     * Example for a drag up, from 3 to 1: m is 0 and n is 2, item 3 gets index 1, and items 1 and
     * 2 get indexes 2 and 3. For a drag down, from 1 to 3: item 1 gets 3, and items 2 and 3 get 1
     * and 2.
     */
    private void moveMajor(int fromPosition, int toPosition) {
        activity.wishResult.getPlan().getList().get(0).getUniversity().get(wishId - 1).getMajor();
        int m, n;
        // When dragging up, the range is moved back one so that the loop's i = m + 1 starts at
        // toPosition and stops at fromPosition - 1.
        if (fromPosition > toPosition) {
            m = toPosition - 1;
            n = fromPosition - 1;
        } else {
            m = fromPosition;
            n = toPosition;
        }
        activity.wishResult.getPlan().getList().get(0).getUniversity().get(wishId - 1).getMajor().get(fromPosition)
                .setIndex(toPosition);
        for (int i = m + 1; i <= n; i++) {
            if (fromPosition > toPosition) {
                activity.wishResult.getPlan().getList().get(0).getUniversity().get(wishId - 1).getMajor().get(i)
                        .setIndex(i + 1);
            } else {
                activity.wishResult.getPlan().getList().get(0).getUniversity().get(wishId - 1).getMajor().get(i)
                        .setIndex(i - 1);
            }
        }
    }

    /**
     * Binds the header views and the drag list. Clicks on the modify icon, the "more" link and the
     * school name all go to onClick. Has to run before showPlan, which sets an adapter on
     * majorListView.
     */
    private void initViews(View view) {
        tvSchoolName = (TextView) view.findViewById(R.id.tv_school_name);
        tvSchoolCode = (TextView) view.findViewById(R.id.tv_school_code);
        tvSchoolPercent = (TextView) view.findViewById(R.id.tv_school_percent);
        ivSchoolModify = (ImageView) view.findViewById(R.id.iv_school_modify);
        majorListView = (DragListView) view.findViewById(R.id.lv_school_major);
        tvMoreSelectable = (TextView) view.findViewById(R.id.tv_more_selectable_school);
        tvMoreSelectable.setOnClickListener(this);
        ivSchoolModify.setOnClickListener(this);
        tvSchoolName.setOnClickListener(this);
        majorListView.getRecyclerView().setVerticalScrollBarEnabled(false);
        majorListView.setLayoutManager(new LinearLayoutManager(getContext()));
        majorListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop in the same place is ignored. Any real move marks the activity dirty so
                // the changed order can be saved, then renumbers the indexes.
                if (fromPosition != toPosition) {
                    activity.setDirty(true);
                    moveMajor(fromPosition, toPosition);
                }
            }
        });
    }

    /**
     * Shows a university returned by the server and puts it into the plan in place of the current
     * one.
     */
    private void showUniversity(final UniversityBean result) {
        tvSchoolName.setText(result.getName());
        tvSchoolCode.setText("学校代码：" + result.getCode());
        tvSchoolPercent.setText("录取概率：" + result.getProbability() + "%");
        majors = result.getMajor();
        // Inserting at wishId - 1 pushes the old entry to wishId, and the next line removes it.
        // Example: with wishId 2, the new bean goes in at index 1 and the old one, now at index 2,
        // is dropped.
        activity.wishResult.getPlan().getList().get(0).getUniversity().add(wishId - 1, result);
        activity.wishResult.getPlan().getList().get(0).getUniversity().remove(wishId);
        // Relies on majorAdapter having been built by showPlan; this is only reached after a plan
        // exists.
        majorAdapter.setItemList(majors);
        majorAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for the full data of the chosen university in this wish slot and shows the
     * answer through showUniversity.
     */
    private void replaceUniversity(final String universityId) {
        String sn = WishPreferences.getSn();
        // Without a stored sn the user is sent to login and this screen is closed, so no request
        // is made.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
            return;
        }
        // The request needs the plan id. If there is no plan, a new one is fetched, and the user
        // has to pick again once it arrives.
        if (activity.wishResult == null || activity.wishResult.getPlan() == null) {
            TipUtils.showToast(activity, "重新获取推荐方案");
            loadRecommendPlan();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("levelId", levelId);
        params.put("type", "2");
        // The server expects the same 1-based wish number that the fragment keeps.
        params.put("willingIndex", "" + wishId);
        params.put("universityId", universityId);
        params.put("outer", "0");
        params.put("id", activity.wishResult.getPlan().getId() + "");
        HttpUtils.post().url("https://api.wishapp.example/api/2.0/biz/apply4college/recommend/selectUniversity.json").
                addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        activity.showLoading();
                    }

                    public void handleResult(ResultInfo result, int id) {
                        // Only a status of 1 with a non-null result is treated as success;
                        // anything else shows a generic toast and leaves the plan as it was.
                        if (result != null && result.status == 1 && result.result != null) {
                            Log.i("result", result.result.toJSONString());
                            UniversityBean bean = JSONObject.parseObject(result.result.toJSONString(),
                                    UniversityBean.class);
                            showUniversity(bean);
                        } else {
                            TipUtils.showToast(activity, "信息异常，稍后再试");
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        activity.hideLoading();
                    }

                    @Override
                    public void onError(Call call, Exception error, int id) {
                        // NetworkErrorHandler returns false when it has not handled the error
                        // itself, and only then is the generic message shown.
                        boolean res = NetworkErrorHandler.handle(activity, error);
                        if (!res) {
                            TipUtils.showToast(activity, activity.getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        handleResult(response, id);
                    }
                });
    }

    /**
     * Copies each major's index into its moveIndex, so both start equal before the adapter shows
     * the list.
     */
    private void resetMoveIndex(List<MajorBean> majorList) {
        for (int i = 0; i < majorList.size(); i++) {
            int limitNum = majorList.get(i).getIndex();
            majorList.get(i).setMoveIndex(limitNum);
        }
    }

    /**
     * Draws the wish slot from activity.wishResult and builds a new drag adapter over the slot's
     * own major list. Because of this, drag renumbering and onActivityResult edits change the plan
     * objects directly.
     */
    private void showPlan() {
        universities = activity.wishResult.getPlan().getList().get(0).getUniversity();
        majors = universities.get(wishId - 1).getMajor();
        tvSchoolName.setText(universities.get(wishId - 1).getName());
        tvSchoolCode.setText("学校代码：" + universities.get(wishId - 1).getCode());
        tvSchoolPercent.setText("录取概率：" + universities.get(wishId - 1).getProbability() + "%");
        resetMoveIndex(majors);
        majorAdapter = new MajorDragAdapter(getActivity(), this, R.layout.item_major_list, R.id.ll_major_layout,
                true, majors);
        majorAdapter.setLimit(majorNum);
        majorListView.setAdapter(majorAdapter, true);
        // Only vertical drags are allowed, and the floating view is built by MajorDragItem.
        majorListView.setCanDragHorizontally(false);
        majorListView.setCustomDragItem(new MajorDragItem(getContext(), R.layout.item_major_list));
    }

    /**
     * Builds the bottom-sheet that lists alternative schools. It is shown only after a page loads
     * successfully in loadSelectableSchools.
     */
    private void initSchoolDialog() {
        schoolDialog = new BottomSheetDialog2(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_school, null);
        schoolDialog.setContentView(v);
        CommonUtils.setupBottomSheet(v);
        schoolListView = (DialogListview) v.findViewById(R.id.recommend_school_list);
        v.findViewById(R.id.ll_search_more_school).setOnClickListener(this);
        schoolListView.setPullRefreshEnable(false);
        // Loading more pages is the only list gesture; it calls onLoadMore on this fragment.
        schoolListView.setPullLoadEnable(true);
        schoolListView.setXListViewListener(this);
        schoolAdapter = new RecommendSchoolAdapter3(getActivity(), R.layout.item_selectable_school,
                selectableSchools);
        schoolListView.setAdapter(schoolAdapter);
        schoolListView.setOnItemClickListener(this);
    }

    /**
     * Fetches a recommended plan for levelId, stores it on the activity, writes it to the
     * "wishObject" file, and then draws it.
     */
    private void loadRecommendPlan() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
            activity.finish();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("levelId", "" + levelId);
        params.put("type", "2");
        HttpUtils.post().url("https://api.wishapp.example/api/2.0/apply4college/recommend/universityRecommend.json").
                addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        activity.showLoading();
                    }

                    public void handleResult(ResultInfo result, int id) {
                        // A success status with a null result leaves the screen empty with no
                        // message.
                        if (result != null && result.status == 1) {
                            if (result.result != null) {
                                activity.wishResult = JSONObject.parseObject(result.result.toJSONString(),
                                        ResultBean.class);
                                ObjectFileStore.writeObjectToFile(activity, activity.wishResult, "wishObject");
                                showPlan();
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        activity.hideLoading();
                    }

                    @Override
                    public void onError(Call call, Exception error, int id) {
                        boolean res = NetworkErrorHandler.handle(activity, error);
                        if (!res) {
                            TipUtils.showToast(activity, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        handleResult(response, id);
                    }
                });
    }

    /**
     * Requests one page of alternative schools for this wish slot, using the p and s paging params
     * from pageIndex and pageSize. The page is appended to the list and the dialog is shown.
     */
    private void loadSelectableSchools() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
            activity.finish();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("levelId", levelId);
        params.put("willingIndex", "" + wishId);
        params.put("more", "1");
        params.put("type", "2");
        params.put("p", "" + pageIndex);
        params.put("s", "" + pageSize);
        HttpUtils.post().url("https://api.wishapp.example/api/2.0/biz/apply4college/recommend/universityList.json").
                addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        activity.showLoading();
                    }

                    public void handleResult(ResultInfo result, int id) {
                        if (result != null && result.status == 1) {
                            if (result.result != null) {
                                RecommendSchoolInfo.ResultBean resultBean = JSONObject.parseObject(result
                                        .result.toJSONString(), RecommendSchoolInfo.ResultBean.class);
                                // An empty page after the first one stops the load-more footer. An
                                // empty first page is still shown as an empty dialog.
                                if (pageIndex > 0) {
                                    if (resultBean.getList().size() == 0) {
                                        schoolListView.stopLoadMore();
                                    }
                                }
                                // The same page is added both to selectableSchools, which row
                                // clicks read, and to the adapter through addItems.
                                selectableSchools.addAll(resultBean.getList());
                                schoolAdapter.addItems(resultBean.getList());
                                schoolAdapter.notifyDataSetChanged();
                                // Calling show on each successful load opens the dialog on the
                                // first page; on later pages it is already open.
                                schoolDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        activity.hideLoading();
                    }

                    @Override
                    public void onError(Call call, Exception error, int id) {
                        boolean res = NetworkErrorHandler.handle(activity, error);
                        if (!res) {
                            TipUtils.showToast(activity, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        handleResult(response, id);
                    }
                });
    }

    /*选择学校,更新专业志愿方案*/
    public void applySelectedSchool(Intent intent) {
        Log.i("result", "" + wishId);
        ArrayList<MajorListInfo.MajorsBean> majors = (ArrayList<MajorListInfo.MajorsBean>) intent.getSerializableExtra
                ("data");
        tvSchoolName.setText(intent.getStringExtra("name"));
        tvSchoolCode.setText("学校代码：" + intent.getStringExtra("code"));
        tvSchoolPercent.setText("录取概率：" + intent.getIntExtra("probability", 0) + "%");
        this.majors = new ArrayList<MajorBean>();
        // Each major is turned into a new MajorBean whose index is its 0-based order in the
        // received list; a list of three gets indexes 0, 1 and 2.
        for (int i = 0; i < majors.size(); i++) {
            MajorBean bean = new MajorBean();
            bean.setMajorId(majors.get(i).getId());
            bean.setCode(majors.get(i).getCode());
            bean.setName(majors.get(i).getShortName());
            bean.setProbability(majors.get(i).getProbability());
            bean.setIndex(i);
            this.majors.add(bean);
        }
        resetMoveIndex(this.majors);
        // The bean is changed in place rather than swapped, so other references to this university
        // see the new values.
        activity.wishResult.getPlan().getList().get(0).getUniversity().get(wishId - 1).setMajor(this.majors);
        activity.wishResult.getPlan().getList().get(0).getUniversity().get(wishId - 1).setName(intent
                .getStringExtra("name"));
        activity.wishResult.getPlan().getList().get(0).getUniversity().get(wishId - 1).setCode(intent
                .getStringExtra("code"));
        activity.wishResult.getPlan().getList().get(0).getUniversity().get(wishId - 1).setProbability(intent
                .getIntExtra
                        ("probability", 0));
        activity.wishResult.getPlan().getList().get(0).getUniversity().get(wishId - 1).setUniversityId(intent
                .getStringExtra
                        ("universityId"));
        activity.wishResult.getPlan().getList().get(0).getUniversity().get(wishId - 1).setUniversityRelationshipId
                (intent.getStringExtra("refUniversityId"));
        majorAdapter.setItemList(this.majors);
        majorAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the dialog list's load-more footer; asks for the next page using the params that
     * are in effect.
     */
    @Override
    public void onLoadMore() {
        pageIndex++;
        loadSelectableSchools();
    }

    /**
     * Clears the collected alternatives and sets a new adapter, so the dialog starts at page 0
     * each time it is opened.
     */
    private void resetSelectableSchools() {
        pageIndex = 0;
        selectableSchools.clear();
        schoolAdapter = new RecommendSchoolAdapter3(getActivity(), R.layout.item_selectable_school,
                selectableSchools);
        schoolListView.setAdapter(schoolAdapter);
    }

    /**
     * Reads from universities, so it must be called after showPlan has run.
     */
    public String getUniversityId2() {
        return universities.get(wishId - 1).getUniversityId();
    }

    public String getLevelId() {
        return levelId;
    }

    /**
     * The concatenation returns the relationship id as a String whatever its declared type.
     */
    public String getRelationshipId() {
        return universities.get(wishId - 1).getUniversityRelationshipId() + "";
    }

    /**
     * The order is required: the activity reference is needed by every callback, initViews creates
     * the list that showPlan fills, and the dialog must exist before any load-more.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (WishModifyActivity) getActivity();
        initViews(getView());
        initSchoolDialog();
        if (activity.wishResult == null) {
            loadRecommendPlan();
        } else {
            showPlan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1001 replaces one major. The extra position is an index into majors, and only the
        // first entry of the returned list is used.
        if (requestCode == 1001 && resultCode == 1001) {
            int position = data.getIntExtra("position", -1);
            final ArrayList<MajorListInfo.MajorsBean> majors = (ArrayList<MajorListInfo.MajorsBean>) data
                    .getSerializableExtra("data");
            this.majors.get(position).setName(majors.get(0).getName());
            this.majors.get(position).setCode(majors.get(0).getCode());
            this.majors.get(position).setProbability(majors.get(0).getProbability());
            this.majors.get(position).setMajorId(majors.get(0).getId());
            majorAdapter.notifyDataSetChanged();
        }
        // Result 1002 comes from the college detail screen opened in onItemClick. It swaps this
        // wish's university for the returned id.
        if (requestCode == 1002 && resultCode == 1002) {
            final String universityId = data.getStringExtra("universityId");
            replaceUniversity(universityId);
        }
    }

    /**
     * The checks are separate if statements rather than an else chain, but each compares the same
     * id, so at most one branch runs.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_school_modify) {
            resetSelectableSchools();
            loadSelectableSchools();
            // The mode is set after the request starts; because the response arrives
            // asynchronously, it is already set by the time rows can be tapped.
            modifyMode = true;
        }
        if (id == R.id.tv_more_selectable_school) {
            resetSelectableSchools();
            loadSelectableSchools();
            modifyMode = false;
        }
        if (id == R.id.tv_school_name) {
            Intent intent = new Intent(activity, VolunteerCollegeDetailActivity.class);
            // Integer.parseInt throws NumberFormatException if levelId is not a number.
            intent.putExtra("levelId", Integer.parseInt(levelId));
            intent.putExtra("code", universities.get(wishId - 1).getCode());
            intent.putExtra("enroll", universities.get(wishId - 1).getEnrollment());
            intent.putExtra("name", universities.get(wishId - 1).getName());
            intent.putExtra("logo", universities.get(wishId - 1).getLogo());
            intent.putExtra("universityId", universities.get(wishId - 1).getUniversityId());
            startActivity(intent);
        }
        if (id == R.id.ll_search_more_school) {
            Intent intent = new Intent(getActivity(), OtherCollegeSearchActivity.class);
            startActivity(intent);
            schoolDialog.dismiss();
        }
    }

    /**
     * Reads the required arguments before inflating. A missing arguments Bundle would fail here,
     * and missing int keys read as 0.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        Bundle bundle = getArguments();
        wishId = bundle.getInt("wishId");
        levelId = bundle.getString("level");
        majorNum = bundle.getInt("majorNum");
        View v = inflater.inflate(R.layout.fragment_wish_modify, container, false);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In modify mode the tapped school replaces this slot at once. Otherwise its detail screen
        // opens, and a confirmation there comes back as result 1002.
        if (modifyMode) {
            Intent intent = new Intent(activity, MajorListActivity.class);
            selectedSchool = selectableSchools.get(position - 1);
            schoolDialog.dismiss();
            replaceUniversity(selectedSchool.getUniversityId());
        } else {
            Intent intent = new Intent(activity, CollegeDetailActivity.class);
            intent.putExtra("collegeId", selectableSchools.get(position - 1).getRefUniversityId());
            intent.putExtra("universityId", selectableSchools.get(position - 1).getUniversityId());
            intent.putExtra("outer", "0");
            schoolDialog.dismiss();
            startActivityForResult(intent, 1002);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The floating view shown while a major is dragged.
     */
    private static class MajorDragItem extends DragItem {
        MajorDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.tv_major_name)).getText();
            ((TextView) dragView.findViewById(R.id.tv_major_name)).setText(text);
            dragView.findViewById(R.id.ll_major_layout).setBackgroundColor(dragView.getResources().getColor(R.color
                    .list_item_background));
        }
    }
}
