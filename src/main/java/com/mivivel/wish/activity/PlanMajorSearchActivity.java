/*
 * Lets the user pick a major, either by typing a name and pressing the keyboard's search action or
 * by tapping an entry in a list of hot majors fetched from the server. Both paths end the same
 * way: they start PlanSelectCollegeActivity with the chosen majorName and the projectId taken from
 * the launching intent, then finish this screen. The hot list is requested once, at the end of
 * onCreate. Without a stored sn the screen opens LoginActivity and closes instead of making the
 * request. The clear button's visibility follows whether the search box holds text.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.RecommendAdapter;
import com.mivivel.wish.model.RecommendHotInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class PlanMajorSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    private ImageView clearButton;

    /**
     * Prefilled from the launching intent, and overwritten with the trimmed query just before that
     * query is forwarded to the next screen.
     */
    private volatile String majorName = null;
    /**
     * Passed on unchanged to PlanSelectCollegeActivity; it is 0 when the intent carries no
     * projectId extra.
     */
    private int projectId;

    // recommend
    private RelativeLayout headerLayout;
    private ListView majorList;
    private RecommendAdapter majorAdapter;

    private LinearLayout noDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_major_search);

        ImageView backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);

        noDataLayout = (LinearLayout) findViewById(R.id.no_data);

        Intent intent = getIntent();
        projectId = intent.getIntExtra("projectId", 0);
        String majorValue = intent.getStringExtra("majorName");
        // The text is set before the TextWatcher below is registered, so the clear button must be
        // shown by hand here. The cursor is then moved to the end of the prefilled name.
        if (!TextUtils.isEmpty(majorValue)) {
            clearButton.setVisibility(View.VISIBLE);
            majorName = majorValue;
            searchEdit.setText(majorName);
            // 设置光标位置
            searchEdit.setSelection(majorName.length());
        }

        majorList = (ListView) findViewById(R.id.major_recommend_list);
        // The header is inflated without a parent and added before setAdapter. List positions are
        // therefore shifted by the header count, which the item click handler subtracts.
        headerLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.enroll_header_recommend, null);
        majorAdapter = new RecommendAdapter(this);

        majorList.addHeaderView(headerLayout);
        majorList.setAdapter(majorAdapter);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is trimmed before the check, so a query of only spaces does nothing.
                // The listener returns true for every editor action, so none falls through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence majorCharSequence = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(majorCharSequence)) {
                        hideKeyboard();
                        majorName = majorCharSequence.toString().trim();
                        Intent intent = new Intent(PlanMajorSearchActivity.this, PlanSelectCollegeActivity.class);
                        intent.putExtra("majorName", majorName);
                        intent.putExtra("projectId", projectId);
                        startActivity(intent);

                        // Finishing here takes the search screen off the back stack, so going back
                        // from the college list skips it.
                        finish();
                    }
                }
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        majorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, a tap on list position 1 becomes adapter index 0; a tap on the
                // header itself gives -1 and is ignored.
                position = position - majorList.getHeaderViewsCount();
                if (position >= 0) {
                    String majorName = majorAdapter.getRecommendName(position);
                    Intent intent = new Intent(PlanMajorSearchActivity.this, PlanSelectCollegeActivity.class);
                    intent.putExtra("majorName", majorName);
                    intent.putExtra("projectId", projectId);
                    startActivity(intent);

                    finish();
                }
            }
        });

        loadHotMajors();
    }

    private void loadHotMajors() {
        String sn = WishPreferences.getSn();
        // Without a stored sn no request is sent: the user is sent to LoginActivity and this
        // screen closes.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // The hot list is asked for with type 2 as a form field.
            params.put("type", String.valueOf(2));
            HttpUtils
                    .post()
                    .url("https://api.planner.example/api/2.0/admission/hot/major/index.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo result, int id) {
                            // Status 1 fills the adapter only when the parsed list is non-empty,
                            // so an empty answer leaves the list as it was. Status 0 shows the
                            // server message if there is one.
                            if (result != null && result.status == 1) {
                                if (result.result != null) {
                                    RecommendHotInfo itemInfo = JSONObject.parseObject(result.result.toString(), RecommendHotInfo.class);
                                    if (itemInfo != null && itemInfo.list != null && itemInfo.list.size() > 0) {
                                        majorAdapter.setItems(itemInfo.list);
                                        majorList.setVisibility(View.VISIBLE);
                                        majorAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (result != null && result.status == 0) {
                                if (!TextUtils.isEmpty(result.msg)) {
                                    TipUtils.showToast(PlanMajorSearchActivity.this, result.msg);
                                }

                                // Result code 10001 additionally sends the user to login and
                                // closes this screen.
                                if (result.code == 10001) {
                                    Intent intent = new Intent(PlanMajorSearchActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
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
                            // Every parsed response is cast to ResultInfo and handled in
                            // handleResult.
                            handleResult((ResultInfo) response, id);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            // Clearing empties the box, hides the button and reopens the soft keyboard on the
            // field, so a new query can be typed at once.
            case R.id.search_clear:
                searchEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                showSoftKeyBoard(searchEdit);
                break;
            default:
                break;
        }
    }
}
