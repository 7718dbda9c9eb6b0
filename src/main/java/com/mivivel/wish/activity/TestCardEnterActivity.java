/*
 * Shows four assessment cards, opens a detail screen for each one, and submits all answers once
 * every card is done. onResume reads a completion list per card from preferences, creating four
 * zeros if none exists, and colors each card and its indicator from it; the commit button then
 * checks that same list. Submitting compares the JSON of the current answer map with the last one
 * sent. An unchanged map opens the result screen at once, while a changed one is posted first and
 * stored as the last map on success.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class TestCardEnterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private CardView preferenceCard, specialtyCard, interestCard, abilityCard;
    private View viewOne;
    private View viewTwo;
    private View viewThree;
    private View viewFour;
    private TextView commitView;

    /**
     * Completion flag per card, in card order, where 0 means not yet done; it is read in onResume,
     * so it is set before any click.
     */
    private List<Integer> answerStatus;
    private String[] normalColors;
    private String[] doneColors;
    private CardView[] cards;
    private View[] indicators;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_card_enter);

        backView = findViewById(R.id.action_back);
        titleView = findViewById(R.id.action_title);
        backView.setOnClickListener(this);
        titleView.setText("测评");

        preferenceCard = findViewById(R.id.card_preference);
        specialtyCard = findViewById(R.id.card_specialty);
        interestCard = findViewById(R.id.card_interest);
        abilityCard = findViewById(R.id.card_ability);

        preferenceCard.setOnClickListener(this);
        specialtyCard.setOnClickListener(this);
        interestCard.setOnClickListener(this);
        abilityCard.setOnClickListener(this);

        viewOne = findViewById(R.id.view_one);
        viewTwo = findViewById(R.id.view_two);
        viewThree = findViewById(R.id.view_three);
        viewFour = findViewById(R.id.view_four);

        commitView = findViewById(R.id.tv_commit);
        commitView.setOnClickListener(this);

        // These four arrays are index-aligned: entry i of answerStatus picks cards[i], its two
        // colors and indicators[i].
        cards = new CardView[]{preferenceCard, specialtyCard, interestCard, abilityCard};
        normalColors = new String[]{"#7f4d05", "#18527c", "#326b7f", "#776206"};
        doneColors = new String[]{"#FE990A", "#2DA5F7", "#62D4FF", "#EDC30E"};
        indicators = new View[]{viewOne, viewTwo, viewThree, viewFour};
    }

    @Override
    protected void onResume() {
        super.onResume();
        answerStatus = WishPreferences.getTestResultIds();
        //设置卡片背景颜色
        if (answerStatus == null) {
            answerStatus = new ArrayList<>();
            // On first run, four zeros are saved back so later reads find a list.
            for (int i = 0; i < 4; i++) {
                answerStatus.add(i, 0);
            }
            WishPreferences.setTestResultIds(answerStatus);
        }
        // The loop walks the stored list, so that list needs at most four entries to stay within
        // the arrays.
        for (int i = 0; i < answerStatus.size(); i++) {
            if (answerStatus.get(i) == 0) {
                cards[i].setCardBackgroundColor(Color.parseColor(normalColors[i]));
                indicators[i].setVisibility(View.VISIBLE);
            } else {
                cards[i].setCardBackgroundColor(Color.parseColor(doneColors[i]));
                indicators[i].setVisibility(View.GONE);
            }
        }
    }

    private void submitAnswers() {
        // Final so the callback stores exactly the string that was sent.
        final String currentMap = JSONObject.toJSONString(WishPreferences.getTestResultMap(this));
        String lastMap = WishPreferences.getTestTestLastMap(this);
        //如果两个map一样
        if (lastMap.equals(currentMap)) {
            Intent intent = new Intent(this, TestResultActivity.class);
            startActivity(intent);
            finish();
        } else {
            String sn = WishPreferences.getSn();
            if (TextUtils.isEmpty(sn)) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("answer", currentMap);
                HttpUtils.post()
                        .url("https://api.college-plan.example/api/2.0/exam/submit.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("sn", sn)
                        .addHeader("custom-agent", AppInfo.getAppInfoJson())
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {
                            public void handleResult(ResultInfo result, int id) {
                                if (result != null && result.status == 1 && result.result != null) {
                                    // Stored only on success, so a failed or rejected submit is
                                    // sent again on the next try.
                                    WishPreferences.setTestTestLastMap(TestCardEnterActivity.this, currentMap);
                                    Intent intent = new Intent(TestCardEnterActivity.this, TestResultActivity.class);
                                    startActivity(intent);
                                    AVAnalytics.onEvent(TestCardEnterActivity.this, "3TestCardEnterSubmit");
                                    finish();
                                } else if (result != null && result.status == 0) {
                                    TipUtils.showToast(TestCardEnterActivity.this, result.msg);
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                hideLoading();
                            }

                            @Override
                            public void onBefore(Request request, int id) {
                                showLoading();
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                if (!NetworkErrorHandler.handle(TestCardEnterActivity.this, e)) {
                                    TipUtils.showToast(TestCardEnterActivity.this, getString(R.string.commit_test_question_answer_failure));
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

    /**
     * themeType and pos come from the card: themeType runs from 2 to 5 and pos from 0 to 3, in
     * card order.
     */
    private void openDetail(int themeType, String title, int position) {
        Intent intent = new Intent(this, TestDetailActivity.class);
        intent.putExtra("themeType", themeType);
        intent.putExtra("title", title);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    private void showIncompleteDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.dialog_title)
                .setMessage(getString(R.string.please_complete));
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.card_preference:
                openDetail(2, getString(R.string.test_preference), 0);
                break;
            case R.id.card_specialty:
                openDetail(3, getString(R.string.test_specialty), 1);
                break;
            case R.id.card_interest:
                openDetail(4, getString(R.string.test_test), 2);
                break;
            case R.id.card_ability:
                openDetail(5, getString(R.string.test_ability), 3);
                break;
            case R.id.tv_commit:
                //提交答案
                if (!answerStatus.contains(0)) {
                    submitAnswers();
                } else {
                    showIncompleteDialog();
                }
                break;
        }
    }
}
