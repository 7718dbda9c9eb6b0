/*
 * Shows the signed-in user's home screen: a score circle, four animated count bars, an image
 * carousel and buttons that open other screens. On creation it reads the area, name and school
 * from WishPreferences and starts up to three POST requests, each sending the stored sn as a
 * header. The compete response fills the circle and bars, the banner response fills the carousel,
 * and the enrollment response is kept as JSON text in AppInfo. The bar fractions are kept in
 * fields so a click on the detail area can pass them to AnalyseActivity. Between onActivityCreated
 * and onDestroy the fragment listens on EventBus2, and a PersonMsg with update set reruns the
 * compete and enrollment requests.
 */
package com.mivivel.wish.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.AnalyseActivity;
import com.mivivel.wish.activity.CollegeDataActivity;
import com.mivivel.wish.activity.CollegeProbabilityActivity;
import com.mivivel.wish.activity.CompleteScoreActivity;
import com.mivivel.wish.activity.EvaluateActivity;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.MainActivity;
import com.mivivel.wish.activity.VolunteerTableActivity;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.GlideImageLoader;
import com.mivivel.wish.listener.ObjectListener;
import com.mivivel.wish.model.BannerInfo;
import com.mivivel.wish.model.CompeteDataInfo;
import com.mivivel.wish.model.PersonMsg;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CircleProgress;
import com.mivivel.library.MagicProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class HomeFragment extends Fragment implements View.OnClickListener, ObjectListener {
    private CircleProgress circleProgress;
    private TextView locationText;
    private ImageView locationIcon;
    private MagicProgressBar progress1;
    private MagicProgressBar progress2;
    private MagicProgressBar progress3;
    private MagicProgressBar progress4;
    /**
     * The last fractions passed to animateProgress. They stay 0 until the first compete response
     * arrives, and onClick sends them as the extras f1 to f4.
     */
    private float highPercent;
    private float directPercent;
    private float equalPercent;
    private float advantagePercent;
    private Banner banner;
    /**
     * Reused for every banner load: it is cleared and refilled rather than replaced, so the list
     * object stays the same.
     */
    private List<String> bannerImages = new ArrayList<>();
    /**
     * Scratch array for the four counts. It is sorted in place, so after showCompeteData its order
     * no longer follows the high, direct, equal, advantage order.
     */
    private int[] scores = new int[4];
    /**
     * Text form of the score from the latest compete response. It is null until that response
     * arrives.
     */
    public String scoreText;
    private View shareView;
    private TextView userNameText;
    private TextView schoolNameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        circleProgress = (CircleProgress) view.findViewById(R.id.score_circle);
        locationText = (TextView) view.findViewById(R.id.action_back_txt);
        // The area is read once here, when the view is created; nothing in this class sets the
        // label again.
        locationText.setText(WishPreferences.getArea(getActivity()));
        locationIcon = (ImageView) view.findViewById(R.id.action_back);
        locationIcon.setImageResource(R.drawable.icon_location);

        progress1 = (MagicProgressBar) view.findViewById(R.id.magic_progress1);
        progress2 = (MagicProgressBar) view.findViewById(R.id.magic_progress2);
        progress3 = (MagicProgressBar) view.findViewById(R.id.magic_progress3);
        progress4 = (MagicProgressBar) view.findViewById(R.id.magic_progress4);

        // All seven clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        view.findViewById(R.id.detail_layout).setOnClickListener(this);
        view.findViewById(R.id.tv_modify_score).setOnClickListener(this);
        view.findViewById(R.id.btn_college_data).setOnClickListener(this);
        view.findViewById(R.id.btn_college_test).setOnClickListener(this);
        view.findViewById(R.id.btn_college_analyse).setOnClickListener(this);
        view.findViewById(R.id.btn_college_service).setOnClickListener(this);
        view.findViewById(R.id.tv_my_wishform).setOnClickListener(this);

        // The share layout and the two text views are kept as fields because onClick pairs them as
        // shared elements for the detail transition.
        shareView = view.findViewById(R.id.rl_share);
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        schoolNameText = (TextView) view.findViewById(R.id.tv_school_name);

        banner = (Banner) view.findViewById(R.id.banner);
        String name = WishPreferences.getUserName(getActivity());
        String school = WishPreferences.getSchool(getActivity());
        userNameText.setText(name);
        schoolNameText.setText(school);

        // loadCompeteData runs every time and handles a missing sn itself by opening LoginActivity
        // and finishing MainActivity. The other two loads are guarded, so that redirect happens
        // only once.
        loadCompeteData();
        if (!TextUtils.isEmpty(WishPreferences.getSn())) {
            loadBanners();
            loadEnrollment();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy; between the two calls, PersonMsg events reach
        // onEvent.
        EventBus2.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unregister(this);
    }

    /**
     * Posts type 2 with the sn header. When the response has status 1 and a non-null result, it
     * converts the result into CompeteDataInfo and hands it to showCompeteData. The cast means the
     * host must be MainActivity, whose showLoading and hideLoading bracket the request.
     */
    private void loadCompeteData() {
        final MainActivity activity = (MainActivity) getActivity();
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            activity.finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("type", "2");
            HttpUtils.post()
                    .url("https://api.school-app.example/api/2.0/home/analyse/compete.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .params(params)
                    .build().execute(new JsonCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    activity.showLoading();
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    activity.hideLoading();
                }

                @Override
                public void onResponse(Object response, int id) {
                    // The callback delivers a plain Object, cast here to ResultInfo. handleResult
                    // ignores a null response and any status other than 1.
                    handleResult((ResultInfo) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // NetworkErrorHandler gets the first chance to report the exception, and the
                    // generic other_error toast appears only when it returns false.
                    if (!NetworkErrorHandler.handle(activity, e)) {
                        TipUtils.showToast(activity, getString(R.string.other_error));
                    }
                }

                public void handleResult(ResultInfo resultInfo, int id) {
                    if (resultInfo != null) {
                        if (resultInfo.status == 1 && resultInfo.result != null) {
                            // Going through toJSONString lets fastjson bind the generic result
                            // object to the typed CompeteDataInfo model.
                            CompeteDataInfo competeDataInfo = JSONObject.parseObject(resultInfo.result.toJSONString(), CompeteDataInfo.class);
                            showCompeteData(competeDataInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the circle's value and its maximum from the score and total, then hands four fractions
     * to animateProgress. Each fraction is one count divided by a unit derived from the largest
     * count.
     */
    private void showCompeteData(CompeteDataInfo competeDataInfo) {
        // The score passes through String.valueOf and back through Float.parseFloat, which leaves
        // its text form in scoreText.
        scoreText = String.valueOf(competeDataInfo.getScore());
        circleProgress.setValue(Float.parseFloat(scoreText));
        circleProgress.setMaxValue(competeDataInfo.getTotalScore());
        scores[0] = competeDataInfo.getAdvantage();
        scores[1] = competeDataInfo.getDirect();
        scores[2] = competeDataInfo.getEqual();
        scores[3] = competeDataInfo.getHigh();
        // The same four counts are also written to static AppInfo fields under the field names
        // shown, so they stay readable after this fragment is gone.
        AppInfo.selectedYear = competeDataInfo.getAdvantage();
        AppInfo.enrollYear = competeDataInfo.getDirect();
        AppInfo.gradeIndex = competeDataInfo.getEqual();
        AppInfo.enrollType = competeDataInfo.getHigh();
        // After the ascending sort, scores[3] holds the largest count. That is why the fractions
        // below read the getters and not the array.
        Arrays.sort(scores);

        // 最大值占进度条的三分之二
        float unit = (float) (scores[3] * 1.5);
        if (unit == 0) {
            unit = 1;
        }

        // Bar mapping: progress1 is high, progress2 is direct, progress3 is equal, progress4 is
        // advantage. For example, with a max of 30, unit is 45, so a count of 30 gives 0.667 and a
        // count of 15 gives 0.333. If all four counts are 0, unit is set to 1 so each fraction is 0.
        float f1 = (competeDataInfo.getHigh()) / unit;
        float f2 = (competeDataInfo.getDirect()) / unit;
        float f3 = (competeDataInfo.getEqual()) / unit;
        float f4 = (competeDataInfo.getAdvantage()) / unit;
        animateProgress(f1, f2, f3, f4);
    }

    /**
     * Records the four fractions for the detail click, then animates all four bars together from 0
     * to their targets over 500 ms on an accelerating curve. ObjectAnimator drives each
     * MagicProgressBar through its setter for the property named percent, so every call starts
     * every bar again from empty.
     */
    private void animateProgress(float f1, float f2, float f3, float f4) {
        highPercent = f1;
        directPercent = f2;
        equalPercent = f3;
        advantagePercent = f4;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(progress1, "percent", 0, f1),
                ObjectAnimator.ofFloat(progress2, "percent", 0, f2),
                ObjectAnimator.ofFloat(progress3, "percent", 0, f3),
                ObjectAnimator.ofFloat(progress4, "percent", 0, f4)
        );
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The carousel plays on its own only between onStart and onStop, so it pauses while the
        // fragment is stopped.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    /**
     * Sends position as 10 with the sn header. A status 1 result is bound to BannerInfo and shown
     * by setupBanner. Code 10001 instead opens LoginActivity, shows a toast and finishes
     * MainActivity. Any other status or code leaves the screen unchanged.
     */
    private void loadBanners() {
        final MainActivity activity = (MainActivity) getActivity();
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            activity.finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("position", "10");
            HttpUtils.post()
                    .url("https://api.school-app.example/api/2.0/home/banners.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .params(params)
                    .build().execute(new JsonCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    activity.showLoading();
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    activity.hideLoading();
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResult((ResultInfo) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handle(activity, e)) {
                        TipUtils.showToast(activity, getString(R.string.other_error));
                    }
                }

                public void handleResult(ResultInfo resultInfo, int id) {
                    if (resultInfo != null) {
                        if (resultInfo.status == 1 && resultInfo.result != null) {
                            BannerInfo bannerInfo = JSONObject.parseObject(resultInfo.result.toJSONString(), BannerInfo.class);
                            setupBanner(bannerInfo);
                        } else if (resultInfo.code == 10001) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            TipUtils.showToast(activity, "登录日期失效，请重新登录");
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Expects banners to be non-null. bannerImages is cleared and refilled with the picture URLs
     * on each successful load.
     */
    private void setupBanner(BannerInfo bannerInfo) {
        bannerImages.clear();
        for (int i = 0; i < bannerInfo.banners.size(); i++) {
            bannerImages.add(bannerInfo.banners.get(i).pic);
        }
        banner.setBannerStyle(1);//设置指示器样式
        banner.setImageLoader(new GlideImageLoader());//设置图片加载器
        banner.setImages(bannerImages);//设置图片集合
        banner.setBannerAnimation(Transformer.Default);//设置banner动画效果
        banner.isAutoPlay(true);//设置自动轮播
        banner.setDelayTime(3000);//设置轮播时间
        banner.setIndicatorGravity(6);//设置指示器位置
        // start applies the style, loader, images, animation and timing set above, so it has to
        // come last. The carousel is rebuilt on each successful load.
        banner.start();
    }

    /**
     * Each id has its own if. View ids are distinct, so at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.detail_layout) {
            Intent intent = new Intent(getActivity(), AnalyseActivity.class);
            TextView schoolView = schoolNameText;
            TextView nameView = userNameText;

            // Before the first compete response these fields are still 0, so AnalyseActivity then
            // receives four zero fractions.
            intent.putExtra("f1", highPercent);
            intent.putExtra("f2", directPercent);
            intent.putExtra("f3", equalPercent);
            intent.putExtra("f4", advantagePercent);
            // Shared-element transitions exist from API 21. On those devices the share layout,
            // school text and name text are paired with the transition names share, shareSchool
            // and shareName, which the target layout must also use for the views to carry across.
            // Older devices open the activity with no transition.
            if (Build.VERSION.SDK_INT >= 21) {
                ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                        Pair.create(shareView, "share"),
                        Pair.create(schoolView, "shareSchool"),
                        Pair.create(nameView, "shareName"));
                startActivity(intent, activityOptions.toBundle());
            } else {
                startActivity(intent);
            }
        }
        if (id == R.id.tv_modify_score) {
            startActivity(new Intent(getActivity(), CompleteScoreActivity.class));
        }
        if (id == R.id.btn_college_data) {
            startActivity(new Intent(getActivity(), CollegeDataActivity.class));
        }
        if (id == R.id.btn_college_test) {
            startActivity(new Intent(getActivity(), EvaluateActivity.class));
        }
        if (id == R.id.btn_college_analyse) {
            startActivity(new Intent(getActivity(), CollegeProbabilityActivity.class));
        }
        if (id == R.id.btn_college_service) {
            // This button only shows a toast; it opens no screen.
            TipUtils.showToast(getActivity(), "功能正在完善中...");
        }
        if (id == R.id.tv_my_wishform) {
            startActivity(new Intent(getActivity(), VolunteerTableActivity.class));
        }
    }

    /**
     * Reacts only to a PersonMsg whose update is true. It shows the locally saved score at once,
     * then reruns the compete and enrollment requests. When the compete response arrives, it
     * replaces the circle value with the server's score. Banners are not reloaded.
     */
    @Override
    public void onEvent(Object paramObject) {
        if (paramObject instanceof PersonMsg) {
            if (((PersonMsg) paramObject).update) {
                String score = com.mivivel.wish.utils.WishPreferences.getUserScore(getActivity());
                // Float.parseFloat needs the saved score to be a numeric string; a null or empty
                // value throws here.
                circleProgress.setValue(Float.parseFloat(score));
                loadCompeteData();
                loadEnrollment();
            }
        }
    }

    /**
     * Built like loadCompeteData but sent to the enrollment path. A status 1 result is not parsed;
     * it is stored whole as JSON text in AppInfo.selectedGrade, replacing any earlier value. A
     * missing sn leads to LoginActivity in the same way as the other loads.
     */
    private void loadEnrollment() {
        final MainActivity activity = (MainActivity) getActivity();
        String sn = com.mivivel.wish.utils.WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            activity.finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("type", "2");
            HttpUtils.post()
                    .url("https://api.school-app.example/api/2.0/home/analyse/enrollment.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .params(params)
                    .build().execute(new JsonCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    activity.showLoading();
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    activity.hideLoading();
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResult((com.mivivel.wish.model.ResultInfo) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handle(activity, e)) {
                        TipUtils.showToast(activity, getString(R.string.other_error));
                    }
                }

                public void handleResult(ResultInfo resultInfo, int id) {
                    if (resultInfo != null) {
                        if (resultInfo.status == 1 && resultInfo.result != null) {
                            AppInfo.selectedGrade = resultInfo.result.toJSONString();
                        }
                    }
                }
            });
        }

    }
}
