/*
 * Shows one major as offered by one college: it reads ids and labels from the launching intent,
 * then fetches the major's description and, after a permission check, the college's admission rows
 * for that major. onCreate starts two independent request chains. loadRestrictions feeds
 * handlePermission, which calls loadUniversityMajor only when the check reports ready and a major
 * id exists; loadMajorDetail feeds showSummary. The summary is cut to three lines after layout,
 * and the remainder goes into a second text view whose height the expand and collapse buttons
 * animate. MajorAdapter renders the admission rows, and the flags set in setDetailInfo decide what
 * its chance column shows.
 */
package com.mivivel.wish.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeMajorDetailInfo;
import com.mivivel.wish.model.CollegeMajorItem;
import com.mivivel.wish.model.MajorDetailInfo;
import com.mivivel.wish.model.MajorDetailItem;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.NestListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class CollegeMajorActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView majorCodeView;
    private TextView majorNameView;
    private TextView collegeNameView;
    private TextView noDataView;
    private TextView profileBaseText;
    private TextView profileExpandText;
    private TextView completeInfoView;
    private ImageView showExpandView;
    private ImageView hideExpandView;
    private NestListView majorListView;
    private MajorAdapter adapter;
    private String majorId;
    private String collegeId;
    private String majorCode;
    private String majorName;
    private String collegeName;
    /**
     * Measured by the layout listener in showSummary. expandedHeight is the pixel height the
     * hidden part of the summary animates to, and it stays 0 until a summary longer than three
     * lines has been laid out.
     */
    private int lineCount;
    private int lineHeight;
    private int expandedHeight;
    /**
     * Last parsed admission response. onClick also reads it to choose which score screen to open,
     * so the complete-info button does nothing while it is null or has no project.
     */
    private CollegeMajorDetailInfo detailInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_major);

        backButton = (android.widget.ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(getString(R.string.title_college_major));
        majorCodeView = (TextView) findViewById(R.id.major_code);
        majorNameView = (TextView) findViewById(R.id.major_name);
        collegeNameView = (TextView) findViewById(R.id.college_name);
        noDataView = (TextView) findViewById(R.id.no_data);
        completeInfoView = (TextView) findViewById(R.id.complete_info);
        completeInfoView.setOnClickListener(this);

        profileBaseText = (TextView) findViewById(R.id.profile_base_txt);
        profileExpandText = (TextView) findViewById(R.id.profile_expand_txt);
        showExpandView = (ImageView) findViewById(R.id.show_expand);
        showExpandView.setOnClickListener(this);
        hideExpandView = (ImageView) findViewById(R.id.hide_expand);
        hideExpandView.setOnClickListener(this);
        // Made visible here; showSummary hides it again when the whole summary fits in three
        // lines.
        profileExpandText.setVisibility(View.VISIBLE);

        majorListView = (NestListView) findViewById(R.id.major_list);
        adapter = new MajorAdapter(this);
        majorListView.setAdapter(adapter);

        Intent intent = getIntent();
        majorId = intent.getStringExtra("majorId");
        LogConfig.parseCode("==========majorId==" + majorId);
        collegeId = intent.getStringExtra("collegeId");
        majorCode = intent.getStringExtra("majorCode");
        // Code and name labels are only overwritten when the extra is non-empty; otherwise the
        // layout's default text stays.
        if (!TextUtils.isEmpty(majorCode)) {
            majorCodeView.setText(getString(R.string.code_tip) + majorCode);
        }
        majorName = intent.getStringExtra("majorName");
        collegeName = intent.getStringExtra("collegeName");
        if (!TextUtils.isEmpty(majorName)) {
            majorNameView.setText(majorName);
        }
        if (!TextUtils.isEmpty(collegeName)) {
            collegeNameView.setText(collegeName + "开设");
        }
        // The list is disabled; its rows only display data.
        majorListView.setEnabled(false);

        // The two requests run in parallel and may finish in either order, because they update
        // separate views.
        loadRestrictions(1);
        loadMajorDetail(majorId);
    }

    /**
     * Posts the restriction check for type id (1 at every call in this class) with the stored sn
     * header. Without an sn it opens the login screen but, unlike the other two loaders, does not
     * finish this activity.
     */
    private void loadRestrictions(int id) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivity(login);
        } else {
            String path = "https://api.campus-choice.example/api/2.0/admission/vip/restrictions/show.json";
            Map<String, String> params = new HashMap<>();
            // The type is sent as its decimal string, e.g. 1 becomes "1".
            params.put("type", "" + id);

            HttpUtils.post()
                    .url(path)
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
                            // A failed request still goes through handlePermission(null), which
                            // shows the no-data view, before the error is reported.
                            handlePermission(null);
                            if (!NetworkErrorHandler.handle(CollegeMajorActivity.this, e)) {
                                TipUtils.showToast(CollegeMajorActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void handleResult(ResultInfo response, int id) {
                            // Only status 1 with a non-null result counts as success. The result
                            // is turned back into a JSON string and parsed into PermissionInfo.
                            if (response != null && response.status == 1 && response.result != null) {
                                PermissionInfo info = JSONObject.parseObject(response.result.toString(), PermissionInfo.class);
                                handlePermission(info);
                            } else {
                                handlePermission(null);
                                if (response != null && !TextUtils.isEmpty(response.msg)) {
                                    TipUtils.showToast(CollegeMajorActivity.this, response.msg);
                                }
                            }
                        }

                    });
        }
    }

    /**
     * Caches the four text views of one row. getView stores it as the row's tag so a recycled row
     * skips the findViewById lookups.
     */
    class ViewHolder {
        TextView yearText;
        TextView majorNameText;
        TextView enrollText;
        TextView chanceText;

        public ViewHolder(View view) {
            yearText = (TextView) view.findViewById(R.id.tv_year_name);
            majorNameText = (TextView) view.findViewById(R.id.major_name);
            enrollText = (TextView) view.findViewById(R.id.major_enroll_num);
            chanceText = (TextView) view.findViewById(R.id.major_enroll_chance);
        }
    }

    /**
     * Holds the admission rows plus three flags derived from the latest detail info; getView
     * combines the flags to decide the chance column.
     */
    private class MajorAdapter extends BaseAdapter {
        private List<CollegeMajorItem> items;
        private boolean vipAccess = false;
        private boolean scoreComplete = true;
        private boolean chargeFree = true;
        /**
         * Prefix of the per-row year text. It stays "--" until loadUniversityMajor finds a project
         * name at least four characters long.
         */
        private String yearLabel = "--";
        private Context context;
        private CollegeMajorDetailInfo detailInfo;

        public MajorAdapter(Context context) {
            this.context = context;
            items = new ArrayList<>();
        }

        public CollegeMajorItem getMajorItem(int groupPos) {
            // Returns null only when the list itself is null; the index must lie within 0..size-1.
            return items == null ? null : items.get(groupPos);
        }

        /**
         * Empties the current list, then takes info.list. With null info the list stays empty, so
         * getCount returns 0, and the three flags keep their previous values.
         */
        public void setDetailInfo(CollegeMajorDetailInfo info) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            this.detailInfo = info;
            if (detailInfo != null) {
                // A transcriptComplete of 100 or more counts as complete. For example, 80 sets
                // scoreComplete false, so every chance cell the viewer may see shows "?".
                if (this.detailInfo.transcriptComplete >= 100) {
                    scoreComplete = true;
                } else {
                    scoreComplete = false;
                }
                // A project with charging above 0 is paid; a missing project or a charge of 0 or
                // less counts as free.
                if (this.detailInfo.project != null && this.detailInfo.project.charging > 0) {
                    chargeFree = false;
                } else {
                    chargeFree = true;
                }
                // Membership level 2 or higher grants VIP access.
                if (this.detailInfo.membership != null && this.detailInfo.membership.level >= 2) {
                    vipAccess = true;
                }
                // info.list may be null here; getCount then returns 0 and no rows are drawn.
                items = info.list;
            }
        }

        public void setYearLabel(String year) {
            this.yearLabel = year;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return getMajorItem(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.college_major_recommend_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            CollegeMajorItem item = getMajorItem(i);
            // The year prefix comes first, e.g. a project name starting with four digits yields
            // those digits, else "--".
            holder.yearText.setText(String.format("%s年计划招", yearLabel));
            if (item != null) {
                // Free projects skip the VIP check, while paid ones show a VIP-only label to
                // non-VIP users. After that, an incomplete score shows "?". A percentage appears
                // only when predictedLineComplete is at least 100 and probability is non-null and
                // not negative: e.g. 65 shows "65%", while -1 or a null probability shows "-".
                if (chargeFree) {
                    if (!scoreComplete) {
                        holder.chanceText.setText("?");
                    } else {
                        if (item.predictedLineComplete >= 100 && item.probability != null) {
                            if (item.probability.intValue() < 0) {
                                holder.chanceText.setText("-");
                            } else {
                                holder.chanceText.setText(item.probability + "%");
                            }
                        } else {
                            holder.chanceText.setText("-");
                        }
                    }
                } else {
                    if (!vipAccess) {
                        holder.chanceText.setText("VIP可见");
                    } else {
                        if (!scoreComplete) {
                            holder.chanceText.setText("?");
                        } else {
                            if (item.predictedLineComplete >= 100 && item.probability != null) {
                                if (item.probability.intValue() < 0) {
                                    holder.chanceText.setText("-");
                                } else {
                                    holder.chanceText.setText(item.probability + "%");
                                }
                            } else {
                                holder.chanceText.setText("-");
                            }
                        }
                    }
                }
                // When a university name is present, it is appended in parentheses inside a
                // colored font span and rendered through Html.fromHtml.
                if (!TextUtils.isEmpty(item.majorName)) {
                    if (!TextUtils.isEmpty(item.universityName)) {
                        holder.majorNameText.setText(Html.fromHtml(item.majorName + "<font color='#5fcff7'>(" + item.universityName + ")</font>"));
                    } else {
                        holder.majorNameText.setText(item.majorName);
                    }
                }
                // A null enrollment is shown as "-".
                holder.enrollText.setText(item.enrollment != null ? String.valueOf(item.enrollment) : "-");
            } else {
                // A null item resets only the chance cell.
                holder.chanceText.setText("-");
            }

            return view;
        }
    }

    /**
     * Gate for the admission list: it needs admissionReady == 1 and a non-empty majorId. In every
     * other case, including a failed or rejected check, only the no-data view is shown and no list
     * request is made.
     */
    private void handlePermission(PermissionInfo info) {
        if (info != null && info.data != null && info.data.admissionReady == 1 && !TextUtils.isEmpty(majorId)) {
            loadUniversityMajor(majorId);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the major's description for majorId at collegeId. Without an sn it opens login and
     * closes this activity. The loading indicator spans the request through onBefore and onAfter.
     */
    private void loadMajorDetail(String majorId) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivity(login);
            finish();
        } else {
            String path = "https://api.campus-choice.example/api/2.0/biz/major.json";
            Map<String, String> params = new HashMap<>();
            params.put("id", majorId);
            params.put("universityId", collegeId);

            HttpUtils.post()
                    .url(path)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handle(CollegeMajorActivity.this, e)) {
                                TipUtils.showToast(CollegeMajorActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void handleResult(ResultInfo response, int id) {
                            if (response != null && response.status == 1 && response.result != null) {
                                MajorDetailInfo info = JSONObject.parseObject(response.result.toString(), MajorDetailInfo.class);
                                // Only a present majorDetail reaches showSummary; otherwise the
                                // summary views keep their layout text.
                                if (info != null && info.majorDetail != null) {
                                    MajorDetailItem detail = info.majorDetail;
                                    showSummary(detail);
                                }
                            }
                        }

                    });
        }
    }

    /**
     * Fills the profile text from item.summary. A non-empty summary is split after layout into a
     * three-line base and a collapsible remainder; an empty one shows a placeholder string.
     */
    private void showSummary(final MajorDetailItem item) {
        if (!TextUtils.isEmpty(item.summary)) {
            // The trimmed text is stored back before display, so the character offsets the layout
            // reports match the string that is later cut with substring.
            item.summary = item.summary.trim();
            profileBaseText.setText(item.summary);
            showExpandView.setVisibility(View.VISIBLE);
            // The line count is only known after layout, so the split runs in a global layout
            // listener that removes itself on its first call.
            profileBaseText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // API 16 introduced removeOnGlobalLayoutListener; older versions only have
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= 16) {
                        profileBaseText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        profileBaseText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    lineCount = profileBaseText.getLineCount();
                    lineHeight = profileBaseText.getLineHeight();
                    // Show three lines; the rest goes into the collapsible text below
                    if (lineCount > 3) {
                        // Example: with lineHeight 40 and lineCount 7, the base text is fixed at
                        // 120 px and expandedHeight becomes 40 * 4 = 160 px.
                        profileBaseText.setHeight(lineHeight * 3);
                        // getLineStart(3) is the character offset where the fourth line begins.
                        // Everything from there moves into the expand view, which starts collapsed
                        // at height 0.
                        int pos = profileBaseText.getLayout().getLineStart(3);
                        String expandText = item.summary.substring(pos);
                        profileExpandText.setText(expandText);
                        profileExpandText.setHeight(0);
                        expandedHeight = lineHeight * (lineCount - 3);
                        showExpandView.setVisibility(View.VISIBLE);
                        hideExpandView.setVisibility(View.GONE);
                    } else {
                        // When the summary fits in three lines, the expand view and both buttons
                        // are hidden.
                        profileExpandText.setVisibility(View.GONE);
                        showExpandView.setVisibility(View.GONE);
                        hideExpandView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            profileBaseText.setText(getString(R.string.no_major));
            showExpandView.setVisibility(View.GONE);
        }
    }

    /**
     * Animates only the expand text's height, from start to end pixels over duration ms; the base
     * text keeps its three-line height.
     */
    private void animateProfileHeight(int start, int end, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (int) valueAnimator.getAnimatedValue();
                profileExpandText.setHeight(height);
            }
        });
        animator.setDuration(duration).start();
    }

    /**
     * Fetches the admission rows for refMajorId at this college. Without an sn it opens login and
     * finishes. onAfter runs after both results and errors.
     */
    private void loadUniversityMajor(String refMajorId) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivity(login);
            finish();
        } else {
            String path = "https://api.campus-choice.example/api/2.0/data4college/university/major/detail.json";
            Map<String, String> params = new HashMap<>();
            params.put("refMajorId", refMajorId);
            params.put("refUniversityId", collegeId);

            HttpUtils.post()
                    .url(path)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                            // The no-data view follows the adapter's row count as handleResult
                            // left it; with no rows the complete-info button is hidden as well.
                            if (adapter.getCount() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                                completeInfoView.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handle(CollegeMajorActivity.this, e)) {
                                TipUtils.showToast(CollegeMajorActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void handleResult(ResultInfo response, int id) {
                            if (response != null && response.status == 1 && response.result != null) {
                                detailInfo = JSONObject.parseObject(response.result.toString(), CollegeMajorDetailInfo.class);
                                if (detailInfo != null) {
                                    // The year label is the first four characters of the project
                                    // name. A shorter or missing name keeps the previous label.
                                    if (detailInfo.project != null && !TextUtils.isEmpty(detailInfo.project.name) && detailInfo.project.name.length() >= 4) {
                                        String year = detailInfo.project.name.substring(0, 4);
                                        adapter.setYearLabel(year);
                                    }
                                    // 判断成绩完整度
                                    if (detailInfo.transcriptComplete >= 100) {
                                        completeInfoView.setVisibility(View.GONE);
                                    } else {
                                        // With an incomplete score the button appears whenever a
                                        // project exists, whatever collegeEntranceDatasource
                                        // holds; onClick uses that value to pick the target
                                        // screen.
                                        if (detailInfo.project != null) {
                                            if (detailInfo.project.collegeEntranceDatasource >= 1) {
                                                completeInfoView.setVisibility(View.VISIBLE);
                                            } else {
                                                completeInfoView.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            completeInfoView.setVisibility(View.GONE);
                                        }
                                    }
                                    // setDetailInfo recomputes the row flags before
                                    // notifyDataSetChanged redraws the list.
                                    adapter.setDetailInfo(detailInfo);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    completeInfoView.setVisibility(View.GONE);
                                    adapter.setDetailInfo(null);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Any unsuccessful response clears the rows; a toast is shown only
                                // for status 0 with a non-empty message.
                                completeInfoView.setVisibility(View.GONE);
                                adapter.setDetailInfo(null);
                                adapter.notifyDataSetChanged();
                                if (response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)) {
                                    TipUtils.showToast(CollegeMajorActivity.this, response.msg);
                                }
                            }
                        }

                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an intent are ignored.
        if (data != null) {
            switch (requestCode) {
                // Code 1000 comes from the score screens opened in onClick. A saved result re-runs
                // the whole chain from the permission check, so the chance column reflects the new
                // scores.
                case 1000:
                    boolean isSave = data.getBooleanExtra("isSave", false);
                    if (isSave) {
                        loadRestrictions(1);
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.show_expand:
                showExpandView.setVisibility(View.GONE);
                hideExpandView.setVisibility(View.VISIBLE);
                // Expands from 0 to expandedHeight over 1000 ms; collapsing runs the same range in
                // reverse.
                animateProfileHeight(0, expandedHeight, 1000);
                break;
            case R.id.hide_expand:
                hideExpandView.setVisibility(View.GONE);
                showExpandView.setVisibility(View.VISIBLE);
                animateProfileHeight(expandedHeight, 0, 1000);
                break;
            case R.id.complete_info:
                // collegeEntranceDatasource of 1 or more opens the entrance-score editor in edit
                // mode; otherwise it opens the general score screen. Both use request code 1000 so
                // onActivityResult can reload.
                if (detailInfo != null && detailInfo.project != null) {
                    if (detailInfo.project.collegeEntranceDatasource >= 1) {
                        Intent complete = new Intent(CollegeMajorActivity.this, CompleteGaoKaoScoreActivity.class);
                        complete.putExtra("isEdit", true);
                        startActivityForResult(complete, 1000);
                    } else {
                        Intent complete = new Intent(CollegeMajorActivity.this, CompleteScoreActivity.class);
                        startActivityForResult(complete, 1000);
                    }
                }
                break;
            default:
                break;
        }
    }
}
