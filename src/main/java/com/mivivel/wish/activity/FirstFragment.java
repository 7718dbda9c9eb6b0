/*
 * Builds the home tab: a two-image auto-advancing banner, a grid of shortcuts that each start a
 * screen and log an analytics event, and a score area that shows the stored province, subject and
 * exam total. onCreateView fills the score area from preferences. When no nonzero score is stored,
 * loadScoreReport runs in the background on view creation and again on each resume until a nonzero
 * total arrives. A successful fetch caches its result in scoreInfo and scoreEditable. A tap on the
 * score reads that cache: it fetches first when nothing is cached, otherwise it opens the score
 * editor straight away. The host must be a MainActivity, since onAttach casts to it.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.a.b;
import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.model.GaoKaoScoreInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class FirstFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach by a cast, so any other host throws ClassCastException; used as the context
     * for intents and preferences, and for showLoading, hideLoading and finish.
     */
    private MainActivity mainActivity;
    private TextView provinceTv;
    private TextView subjectTv;
    private TextView scoreTv;
    private TextView scoreUnitTv;
    /**
     * The total as text; empty or "0" counts as no score and keeps onResume fetching. It is
     * updated from the server's total after a successful fetch.
     */
    private String score;
    private String provinceName;
    /**
     * Zero means no subject is stored, and subjectTv then keeps its layout text.
     */
    private int subjectId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = ((MainActivity) context);
    }

    private ConvenientBanner banner;

    /**
     * Stays null until a response arrives with status 1 and a non-null result. Once it is set,
     * score taps open the editor without fetching again.
     */
    private GaoKaoScoreInfo scoreInfo;

    /**
     * True when the last parsed response carried no report card and false when it did; it is sent
     * to the editor as the isEdit extra.
     */
    private volatile boolean scoreEditable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the view is not attached here; the fragment framework
        // adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_first, null);
        view.findViewById(R.id.action_right).setOnClickListener(this);

        banner = (ConvenientBanner) view.findViewById(R.id.firstBanner);
        initBanner();

        provinceTv = (TextView) view.findViewById(R.id.province);
        subjectTv = (TextView) view.findViewById(R.id.subject);
        scoreTv = (TextView) view.findViewById(R.id.scrore);
        scoreTv.setOnClickListener(this);
        scoreUnitTv = (TextView) view.findViewById(R.id.scrore_unit);
        view.findViewById(R.id.scrore_unit).setOnClickListener(this);

        provinceName = WishPreferences.getArea(mainActivity);
        if (!TextUtils.isEmpty(provinceName)) {
            provinceTv.setText(provinceName);
        }

        subjectId = WishPreferences.getSubjectType(mainActivity);
        if (subjectId != 0) {
            subjectTv.setText(AppInfo.getEnrollTypeName(mainActivity, subjectId));
        }

        score = WishPreferences.getUserScoreOrZero(mainActivity);
        // Example: a stored "0" clears the score text, shows the score_tip hint and starts a fetch
        // without the loading indicator.
        if (TextUtils.isEmpty(score) || score.equals("0")) {
            scoreTv.setText("");
            scoreUnitTv.setHint(R.string.score_tip);
            loadScoreReport(false);
        } else {
            scoreTv.setText(score);
            scoreUnitTv.setHint(R.string.score_unit_tip);
        }

        view.findViewById(R.id.plan_lay).setOnClickListener(this);
        view.findViewById(R.id.probability_lay).setOnClickListener(this);
        view.findViewById(R.id.zhiyuan_lay).setOnClickListener(this);
        view.findViewById(R.id.college_tv).setOnClickListener(this);
        view.findViewById(R.id.major_tv).setOnClickListener(this);
        view.findViewById(R.id.college_probability_tv).setOnClickListener(this);
        view.findViewById(R.id.major_probability_tv).setOnClickListener(this);
        view.findViewById(R.id.chongshouwenbao_tv).setOnClickListener(this);
        view.findViewById(R.id.enroll_tv).setOnClickListener(this);
        view.findViewById(R.id.wish_shenhe_tv).setOnClickListener(this);
        view.findViewById(R.id.wish_canbao_tv).setOnClickListener(this);
        view.findViewById(R.id.wish_guanli_tv).setOnClickListener(this);
        view.findViewById(R.id.job_test_tv).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // score changes only when a fetch succeeds, so once a nonzero total has arrived, later
        // resumes no longer contact the server.
        if (TextUtils.isEmpty(score) || score.equals("0")) {
            loadScoreReport(false);
        }
    }

    private void initBanner() {
        // The order here sets the page positions that BannerImageHolder and the click listener
        // test: 0 is the VIP banner, 1 is the intelligent-submit banner.
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.banner_buy_vip);
        list.add(R.drawable.banner_intelligent_wish);

        //本地图片
        banner.a(new int[] {R.drawable.play_banner_round_indicator_focus,
                        R.drawable.play_banner_round_indicator})
                .a(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .a(new com.bigkoo.convenientbanner.a.a() {
                    @Override
                    public Object a() {
                        return createHolder();
                    }

                    public BannerImageHolder createHolder() {
                        return new BannerImageHolder();
                    }
                }, list);

        //设置监听
        banner.a(new com.bigkoo.convenientbanner.listener.a() {
            @Override
            public void a(int position) {
                // The "banner" label on each event tells these taps apart from the same targets
                // reached elsewhere, such as the "midbtn" label in onClick. Positions other than 0
                // and 1 do nothing.
                if (position == 0) {
                    Intent intent = new Intent(mainActivity, VIPOpenActivity.class);
                    intent.putExtra("from", 25);
                    startActivity(intent);

                    AVAnalytics.onEvent(mainActivity, "1FirstVipService", "banner");
                } else if (position == 1) {
                    Intent intent = new Intent(mainActivity, IntelligentSubmitActivity.class);
                    startActivity(intent);

                    AVAnalytics.onEvent(mainActivity, "1FirstIntelligentSubmit", "banner");
                }
            }
        });
        banner.a(3000L);
    }

    @Override
    public void onClick(View view) {
        // Each case starts its screen and then logs one event. probability_lay and
        // major_probability_tv open the same activity but log different event names, so the two
        // entry points can be counted separately.
        switch (view.getId()) {
            case R.id.action_right:
                MainActivity.openConsultService(mainActivity, null, null, null);
                AVAnalytics.onEvent(mainActivity, "1FirstKefu");
                break;
            case R.id.plan_lay:
                startActivity(new Intent(mainActivity, PlanActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstPlan");
                break;
            case R.id.probability_lay:
                startActivity(new Intent(mainActivity, MajorProbabilityActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstProbability");
                break;
            case R.id.zhiyuan_lay:
                startActivity(new Intent(mainActivity, IntelligentSubmitActivity.class));

                AVAnalytics.onEvent(mainActivity, "1FirstIntelligentSubmit", "midbtn");
                break;
            case R.id.college_tv:
                startActivity(new Intent(mainActivity, CollegeActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstCollege");
                break;
            case R.id.major_tv:
                startActivity(new Intent(mainActivity, MajorActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstMajor");
                break;
            case R.id.college_probability_tv:
                startActivity(new Intent(mainActivity, CollegeProbabilityActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstCollegeProbability");
                break;
            case R.id.major_probability_tv:
                startActivity(new Intent(mainActivity, MajorProbabilityActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstMajorProbability");
                break;
            case R.id.chongshouwenbao_tv:
                startActivity(new Intent(mainActivity, GradeActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstGrade");
                break;
            case R.id.enroll_tv:
                startActivity(new Intent(mainActivity, EnrollActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstEnroll");
                break;
            case R.id.wish_shenhe_tv:
                startActivity(new Intent(mainActivity, AuditingActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstAudit");
                break;
            case R.id.wish_canbao_tv:
                startActivity(new Intent(mainActivity, BaoZhangActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstBaoZhang");
                break;
            case R.id.wish_guanli_tv:
                startActivity(new Intent(mainActivity, VolunteerTableActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstVolunteerTable");
                break;
            case R.id.job_test_tv:
                startActivity(new Intent(mainActivity, EvaluateActivity.class));
                AVAnalytics.onEvent(mainActivity, "1FirstEvaluate");
                break;
            case R.id.scrore:
            case R.id.scrore_unit:
                // A null scoreInfo means no successful fetch has happened yet. The fetch then runs
                // with the loading indicator on. If the server has no report card, the editor
                // opens with isEdit true once the fetch succeeds.
                if (scoreInfo == null) {
                    loadScoreReport(true);
                } else {
                    // Uses the cached fetch result. If that fetch found no report card, userScore
                    // is put as null and isEdit is true, so the editor opens empty and in edit
                    // mode.
                    Intent intent = new Intent(mainActivity, CompleteGaoKaoScoreActivity.class);

                    Bundle bundle = new Bundle();
                    if (scoreInfo != null) {
                        bundle.putParcelable("userScore", scoreInfo.nceeReportCard);
                        intent.putExtras(bundle);
                        intent.putExtra("isEdit", scoreEditable);
                    }
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each holder owns one ImageView: the first method creates it and the second fills it. The
     * second method must therefore run on the same instance after the first, or imageView is still
     * null. The drawable is picked by position rather than taken from the data argument.
     */
    private class BannerImageHolder implements b<Integer> {
        private ImageView imageView;

        @Override
        public View a(Context context) {
            imageView = new ImageView(context);
            // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void a(Context context, int position, Integer data) {
            // Only positions 0 and 1 load an image; any other position leaves the view blank.
            if (position == 0) {
                Picasso.with(context).load(R.drawable.banner_buy_vip).into(imageView);
            } else if (position == 1) {
                Picasso.with(context).load(R.drawable.banner_intelligent_wish).into(imageView);
            }
        }
    }

    /**
     * Fetches the user's exam report. Without an sn it opens login and finishes the host activity.
     * openEdit shows the loading indicator and opens the score editor after a successful fetch.
     * With openEdit false the fetch only refreshes the score display.
     */
    private void loadScoreReport(final boolean openEdit) {
        // An empty sn is treated as logged out. Finishing mainActivity closes the home screen, so
        // the user continues through the login screen.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(mainActivity, LoginActivity.class);
            startActivity(intent);
            mainActivity.finish();
            return;
        }

        // The POST carries no form fields: the user is identified by the sn header, and AppInfo's
        // JSON goes in the custom-agent header.
        HttpUtils.post()
                .url("https://api.app.example/api/2.0/biz/ncee/report/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .build()
                .execute(new JsonCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);

                        // The indicator is shown only for a fetch the user started by tapping.
                        // onAfter hides it under the same condition, so the background fetch never
                        // touches it.
                        if (openEdit) {
                            mainActivity.showLoading();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (openEdit) {
                            mainActivity.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // A null response, a status other than 1 or a null result returns without
                        // any change. scoreInfo then stays as it was, so the next tap fetches
                        // again if it is still null.
                        if (null == response || response.status != 1 || null == response.result) {
                            return;
                        }
                        // The result is converted to JSON text and parsed into GaoKaoScoreInfo. It
                        // replaces any earlier cached value.
                        scoreInfo = JSONObject.parseObject(response.result.toString(), GaoKaoScoreInfo.class);

                        // With no report card, the stored score and the display stay as they were,
                        // and the editor opens in edit mode.
                        if (scoreInfo == null || scoreInfo.nceeReportCard == null) {
                            scoreEditable = true;
                            if (openEdit) {
                                Intent intent = new Intent(mainActivity, CompleteGaoKaoScoreActivity.class);
                                intent.putExtra("isEdit", scoreEditable);
                                startActivity(intent);
                            }
                        } else {
                            // Storing the total lets the next onCreateView show it from
                            // preferences without waiting for the network.
                            WishPreferences.setGaoKaoScore(mainActivity, String.valueOf(scoreInfo.nceeReportCard.total));
                            scoreEditable = false;

                            // Example: a total that prints as 0 gives "0". The text is cleared,
                            // the score_tip hint returns, and resumes keep fetching. A total of
                            // 580 shows "580" with the unit hint.
                            score = scoreInfo.nceeReportCard.total + "";
                            if (TextUtils.isEmpty(score) || score.equals("0")) {
                                scoreTv.setText("");
                                scoreUnitTv.setHint(R.string.score_tip);
                            } else {
                                scoreTv.setText(score);
                                scoreUnitTv.setHint(R.string.score_unit_tip);
                            }

                            // The display has already been updated before the editor is started,
                            // so the home screen shows the new total when the user comes back.
                            if (openEdit) {
                                Intent intent = new Intent(mainActivity, CompleteGaoKaoScoreActivity.class);

                                Bundle bundle = new Bundle();
                                if (scoreInfo != null) {
                                    bundle.putParcelable("userScore", scoreInfo.nceeReportCard);
                                    intent.putExtras(bundle);
                                    intent.putExtra("isEdit", scoreEditable);
                                }
                                startActivity(intent);
                            }

                        }
                    }
                });
    }
}
