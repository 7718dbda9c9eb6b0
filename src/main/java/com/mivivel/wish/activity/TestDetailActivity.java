/*
 * Runs one test as a paged questionnaire: the questions for a theme and subject type are fetched
 * by a form POST, shown one per page in a pager the user cannot swipe, and answered by tapping an
 * option. Each tap on the current page's option stores the chosen option under the question's id
 * and moves to the next page. After the last question, the result layout replaces the questions
 * and the test's flag in the shared completion list becomes 1. Leaving the screen saves the flags
 * and, for theme types 2 to 5, the answers as JSON in the preferences. The retry dialog clears the
 * answers and restarts at the first page.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.Answer;
import com.mivivel.wish.model.ExamInfo;
import com.mivivel.wish.model.ExamItem;
import com.mivivel.wish.model.ExamItemOption;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.UnScrollViewPager;
import com.mivivel.wish.view.CommonDialog;
import com.mivivel.wish.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 测评题目详情界面
 */
public class TestDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView testTypeText;

    private UnScrollViewPager pager;//viewpager控件
    private ViewPagerAdapter adapter;//viewpager适配器

    private List<ExamItem> exams;//所有测评的题目
    /**
     * Keyed by the question id, so answering the same question again replaces the earlier option
     * instead of adding a second one.
     */
    private Map<Integer, ExamItemOption> selectedOptions;//每个问题回答的答案
    private List<Answer> answers;//保存的答案，每个类型的答案JSON字符串保存到测评题对应的类型中

    private TextView currentPageText;//页标
    private TextView totalPageText;
    private TextView rightButton;
    private TextView lastButton;
    private TextView backButton;
    private RelativeLayout noResultLayout;
    private LinearLayout yesResultLayout;
    private FrameLayout backgroundLayout;

    /**
     * Ranges from 0 to examCount: values below examCount are the page being shown, and examCount
     * itself means all questions are answered and the result layout is visible.
     */
    private int currentIndex = 0;//当前选择的问题的index,从0开始
    private int examCount;//问题总数

    private int themeType;//问题所属的考试类型
    private String title;//每次考试的标题
    private int position;//当前测评在完成标记列表中的位置
    /**
     * Indexed by the position field; changes are kept in memory and only written back to the
     * preferences in saveAndFinish.
     */
    private List<Integer> finishedFlags;//各测评的完成标记，1为已完成，0为未完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_detail);

        findViewById(R.id.action_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.action_title);
        rightButton = (TextView) findViewById(R.id.action_right_txt);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.retry);
        rightButton.setOnClickListener(this);
        // Retry stays disabled until the user moves past the first question or reopens a finished
        // test.
        rightButton.setEnabled(false);
        currentPageText = (TextView) findViewById(R.id.tv_page_current);
        totalPageText = (TextView) findViewById(R.id.tv_page_total);
        lastButton = (TextView) findViewById(R.id.tv_last);
        testTypeText = (TextView) findViewById(R.id.tv_test_type);
        backButton = (TextView) findViewById(R.id.tv_back);
        noResultLayout = (RelativeLayout) findViewById(R.id.rl_test_no);
        yesResultLayout = (LinearLayout) findViewById(R.id.ll_test_yes);
        backgroundLayout = (FrameLayout) findViewById(R.id.fl_bg);
        pager = (UnScrollViewPager) findViewById(R.id.view_pager);
        // Replaces the pager's private scroller by reflection, so that page changes animate in 300
        // ms with a decelerating curve; if any step fails, the trace is printed and the pager
        // keeps its default scroll speed.
        try {
            Class<?> ViewPager = Class.forName("android.support.v4.view.ViewPager");
            Field mScroller = ViewPager.getDeclaredField("mScroller");
            FixedSpeedScroller mScroll = new FixedSpeedScroller(TestDetailActivity.this, new LinearOutSlowInInterpolator());
            mScroll.setScrollDuration(300);//滑动的时间
            mScroller.setAccessible(true);
            mScroller.set(pager, mScroll);

        } catch (Exception e) {
            e.printStackTrace();
        }
        lastButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        //初始化
        selectedOptions = Collections.synchronizedMap(new HashMap<Integer, ExamItemOption>());//线程安全，而且无序
        answers = new ArrayList<>();//保存的答案对象列表
        finishedFlags = WishPreferences.getTestResultIds();//读取各测评的完成标记

        // A subject type of 0 skips the intent reading and the request, so the pager stays without
        // an adapter and the title stays unset.
        int subjectType = WishPreferences.getSubjectType(this);
        if (subjectType != 0) {
            Intent data = getIntent();
            themeType = data.getIntExtra("themeType", 1);
            title = data.getStringExtra("title");
            // Falls back to theme type 1 and position -1 when the caller passes no extras.
            position = data.getIntExtra("pos", -1);
            titleText.setText(title);
            // This text belongs to the result layout that becomes visible once the test is
            // finished.
            testTypeText.setText(title + "测评已完成!");
            loadExams(themeType, subjectType);
        }
    }

    /**
     * 根据问题类型获取测评问题
     *
     * @param themeType 测评类型
     */
    //试题都是这样，题干+两个或者三个答案
    private void loadExams(int themeType, int subjectType) {
        // Without a stored sn no request is sent; the user is sent to login and this screen
        // closes.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent loginIntent = new Intent(TestDetailActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        } else {
            Map<String, String> params = new HashMap<>();//请求的参数
            params.put("themeType", String.valueOf(themeType));
            params.put("subjectType", String.valueOf(subjectType));
            // The sn and the app info JSON travel as headers, while the theme and subject type are
            // sent as form parameters.
            PostFormBuilder postFormBuilder = HttpUtils.post()
                    .url("https://api.example/api/2.0/exam/exams.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            postFormBuilder.params(params).build().execute(new JsonCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    //显示加载动画
                    showLoading();
                }

                @Override
                public void onAfter(int id) {
                    //隐藏加载动画
                    hideLoading();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // The generic "failed to load questions" toast is shown only when the shared
                    // error handler returns false for this exception.
                    if (!NetworkErrorHandler.handleError(TestDetailActivity.this, e)) {
                        TipUtils.showToast(TestDetailActivity.this, TestDetailActivity.this.getString(R.string.get_test_problems_failure));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResult((ResultInfo) response, id);
                }

                // Only status 1 with a non-null result fills the pager; status 0 may show the
                // server message and force a new login; any other status or a null result leaves
                // the screen unchanged.
                public void handleResult(ResultInfo resultInfo, int id) {
                    if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {//成功
                        // The result object is turned back into a JSON string and parsed again
                        // into ExamInfo.
                        ExamInfo examInfo = JSONObject.parseObject(resultInfo.result.toString(), ExamInfo.class);
                        if (examInfo != null && examInfo.exams != null) {
                            exams = examInfo.exams;
                            //需要设置当前的viewpager界面
                            adapter = new ViewPagerAdapter(TestDetailActivity.this, exams);
                            pager.setAdapter(adapter);
                            examCount = examInfo.exams.size();
                            totalPageText.setText(String.valueOf(examCount));//显示题目的总数
                            currentPageText.setText(String.valueOf(currentIndex + 1));
                            // A test already marked finished opens straight on the result layout
                            // with retry enabled, while the pager still holds every question
                            // behind it.
                            if (finishedFlags.get(position) == 1) {//如果已经完成了问题
                                rightButton.setEnabled(true);
                                noResultLayout.setVisibility(View.GONE);
                                yesResultLayout.setVisibility(View.VISIBLE);
                                backButton.setVisibility(View.VISIBLE);
                                backgroundLayout.setBackgroundColor(Color.WHITE);
                            } else {
                                rightButton.setEnabled(false);
                                noResultLayout.setVisibility(View.VISIBLE);
                                yesResultLayout.setVisibility(View.GONE);
                                backButton.setVisibility(View.GONE);
                                backgroundLayout.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));
                            }
                        }
                    } else if (resultInfo != null && resultInfo.status == 0) {//请求失败
                        String msg = resultInfo.msg;
                        if (!TextUtils.isEmpty(msg))
                            TipUtils.showToast(TestDetailActivity.this, msg);
                        // Code 10001 marks an expired sn, so the user must log in again.
                        if (resultInfo.code == 10001) {
                            //sn信息失效,直接跳转到登录界面
                            Intent loginIntent = new Intent(TestDetailActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            finish();
                        }
                    }
                }
            });
        }
    }

    //保存数据并结束
    private void saveAndFinish() {
        // Rebuilds the answer list from scratch on each call, so repeated calls never duplicate
        // entries; its order follows the map's iteration order, not the question order.
        answers.clear();//清空，对所有答过的答案的处理
        for (Map.Entry<Integer, ExamItemOption> entry : selectedOptions.entrySet()) {
            Answer answer = new Answer();
            ExamItemOption item = entry.getValue();
            answer.examId = item.examId;
            answer.examType = item.examType;
            answer.id = item.id;
            answer.score = item.score;
            answer.themeType = item.themeType;
            answers.add(answer);
        }
        // The flags are stored before the early return below, so a finish or a reset made in this
        // visit is persisted even when no answers are written.
        WishPreferences.setTestResultIds(finishedFlags);//存储完成情况
        // A test reopened without new selections keeps its stored answers.
        if (selectedOptions.isEmpty() && (exams == null || finishedFlags.get(position) == 1)) {
            finish();
            return;
        }
        // Only theme types 2 to 5 have a storage slot; for any other value, including the default
        // 1, the answers are dropped. An unfinished test with no selections writes an empty JSON
        // array here.
        switch (themeType) {
            case 2:
                WishPreferences.setTestResultTwo(JSONObject.toJSONString(answers));//保存2号题答案
                break;
            case 3:
                WishPreferences.setTestResultThree(JSONObject.toJSONString(answers));
                break;
            case 4:
                WishPreferences.setTestResultFour(JSONObject.toJSONString(answers));
                break;
            case 5:
                WishPreferences.setTestResultFive(JSONObject.toJSONString(answers));
                break;
        }
        finish();
    }

    //确认后清空答案，回到第一题重新测评
    private void showRestartDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(R.string.dialog_title)
                .setMessage(getString(R.string.over_complete));
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Clears the completion mark only in memory; it reaches the preferences when the
                // screen is left through saveAndFinish.
                finishedFlags.set(position, 0);
                currentIndex = 0;//返回第一个界面
                rightButton.setEnabled(false);
                lastButton.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
                yesResultLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                backgroundLayout.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));
                selectedOptions.clear();
                currentPageText.setText(String.valueOf(currentIndex + 1));
                // Scrolls smoothly back to the first page; the previous-question button is hidden
                // and retry disabled, matching the state of a fresh test.
                pager.setCurrentItem(0, true);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same save path as the two back buttons.
        saveAndFinish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
            case R.id.tv_back:
                saveAndFinish();
                break;
            case R.id.action_right_txt:
                showRestartDialog();
                break;
            case R.id.tv_last:
                // Stepping back from the result screen first restores the question layout. For
                // example, with 3 questions currentIndex is 3, the layouts swap, and the decrement
                // below shows page 3 at pager item 2, where the pager stayed while the result was
                // shown.
                if (currentIndex == examCount) {
                    noResultLayout.setVisibility(View.VISIBLE);
                    yesResultLayout.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    backgroundLayout.setBackgroundColor(getResources().getColor(R.color.light_gray_bg));
                }
                currentIndex--;
                // A value of -1 skips the page update; the button is hidden at index 0, so this is
                // normally not reached.
                if (currentIndex != -1) {
                    currentPageText.setText(String.valueOf(currentIndex + 1));
                    pager.setCurrentItem(currentIndex);
                    if (currentIndex == 0) {
                        lastButton.setVisibility(View.GONE);
                        rightButton.setEnabled(false);
                    }
                }

                break;
            default:
        }
    }


    /**
     * Builds one page per question from the fetched list and sends option taps back to the
     * activity's answer state.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<ExamItem> examItems;
        private Context context;
        private LayoutInflater inflater;

        ViewPagerAdapter(Context context, List<ExamItem> examItems) {
            this.context = context;
            this.examItems = examItems;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return examItems == null ? 0 : examItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and added to the container by hand, because the pager
            // expects instantiateItem to attach the page itself.
            View view = inflater.inflate(R.layout.item_test_detail, null);
            TextView titleText = (TextView) view.findViewById(R.id.tv_title);
            CheckedTextView optionOne = (CheckedTextView) view.findViewById(R.id.tv_one);//第一个选项
            CheckedTextView optionTwo = (CheckedTextView) view.findViewById(R.id.tv_two);//第二个选项
            CheckedTextView optionThree = (CheckedTextView) view.findViewById(R.id.tv_three);//第三个选项

            final ExamItem item = examItems.get(position);
            titleText.setText((position + 1) + "." + item.title);//显示第几个问题
            List<ExamItemOption> items = item.optionVOs;
            //需要设置标题和答案选项
            optionOne.setText(items.get(0).content);
            // Every question needs at least two options; the third is shown only when a third
            // option exists, and any option after the third is never shown.
            optionTwo.setText(items.get(1).content);
            if (items.size() >= 3) {
                optionThree.setText(items.get(2).content);
                optionThree.setVisibility(View.VISIBLE);
            } else {
                optionThree.setVisibility(View.GONE);
            }

            // Each listener captures this page's index, so recordAnswer can tell whether the tap
            // came from the page being shown.
            optionOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordAnswer(position, 0);
                }
            });

            optionTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordAnswer(position, 1);
                }
            });

            optionThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordAnswer(position, 2);
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * 保存选择的答案
         *
         * @param questionIndex 第几个问题
         * @param index         选择的是第几个选项
         */
        private void recordAnswer(int questionIndex, int index) {
            // Only an answer to the current question advances by one. When the index reaches
            // examCount, the result layout replaces the questions and the pager is not moved.
            if (questionIndex != currentIndex) {
                // Taps on a page other than the current one are ignored, including taps on every
                // page once the result layout is shown, because currentIndex then equals
                // examCount.
                return;
            }
            currentIndex++;
            if (currentIndex == examCount) {
                noResultLayout.setVisibility(View.GONE);
                yesResultLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                lastButton.setVisibility(View.GONE);
                backgroundLayout.setBackgroundColor(Color.WHITE);
                // position here is the activity's field, the test's slot in the completion list,
                // not a page index.
                finishedFlags.set(position, 1);
            } else {
                currentPageText.setText(String.valueOf(currentIndex + 1));
                pager.setCurrentItem(currentIndex);
                // Reaching any page after the first enables retry and shows the previous-question
                // button; both go back only through the retry dialog or by stepping back to the
                // first page.
                if (currentIndex > 0) {
                    rightButton.setEnabled(true);
                    lastButton.setVisibility(View.VISIBLE);
                }
            }
            // Stored after the page change with the tapped page's own index. For example, tapping
            // the second option on page 0 saves optionVOs index 1 under question 0's id, while
            // currentIndex is already 1.
            selectedOptions.put(exams.get(questionIndex).id, exams.get(questionIndex).optionVOs.get(index));
        }
    }
}
