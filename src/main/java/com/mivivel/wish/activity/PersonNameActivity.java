/*
 * Edits one text value: the user's name by default, or a class string when the screen is started
 * with extra from == 1. The value is posted to the account endpoint. Save is enabled only while
 * the text is non-empty and differs from the passed-in name. A successful save returns the value
 * with result code 2004 (class) or 2000 (name, also stored in preferences), posts a PersonMsg
 * update when isFirst was set, and finishes. Without a stored sn the screen goes to login instead.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.model.PersonMsg;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class PersonNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImg;
    private TextView mTitleTxt;
    private EditText mEditVideoName;
    private ImageView mImgClear;
    private TextView mTtvSave;

    private String originalName;
    private int fromSource; //1 from banji
    /**
     * Set from the isFirst extra; when true, a successful save also posts a PersonMsg update
     * event.
     */
    private boolean firstLaunch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_name);
        mBackImg = (ImageView) findViewById(R.id.action_back);
        mBackImg.setOnClickListener(this);
        mTitleTxt = (TextView) findViewById(R.id.action_title);
        mTitleTxt.setText(getString(R.string.title_person_name));
        mTtvSave = (TextView) findViewById(R.id.action_right_txt);
        mTtvSave.setVisibility(View.VISIBLE);
        mTtvSave.setText(getString(R.string.button_save));
        mTtvSave.setOnClickListener(this);
        // Save starts disabled and is enabled only by an edit in the text watcher.
        mTtvSave.setEnabled(false);
        mEditVideoName = (EditText) findViewById(R.id.video_name);
        mImgClear = (ImageView) findViewById(R.id.clear);
        mImgClear.setOnClickListener(this);

        Intent intent = getIntent();
        // A missing extra gives 0, which selects name mode.
        fromSource = intent.getIntExtra("from", 0);
        firstLaunch = intent.getBooleanExtra("isFirst", false);

        if (fromSource == 1) {
            mTitleTxt.setText(getString(R.string.banji));
            mEditVideoName.setHint(getString(R.string.please_input_banji));
        }
        originalName = intent.getStringExtra("name");
        if (!TextUtils.isEmpty(originalName)) {
            mEditVideoName.setText(originalName);
            mEditVideoName.setSelection(originalName.length());
            mImgClear.setVisibility(View.VISIBLE);
        } else if (fromSource == 1) {
            // In class mode with no name passed in, the editor is pre-filled with a template for
            // the user to complete.
            mEditVideoName.setText("高三()班");
            mImgClear.setVisibility(View.VISIBLE);
        }

        if (fromSource == 1) {
            String originalText = mEditVideoName.getText().toString();
            // Places the caret just before the first ")". For example, in the template "高三()班" the
            // ")" is at index 3, so the caret lands between the parentheses. An index of 0 puts
            // the caret at the end instead.
            if (originalText.contains(")")) {
                int pos = originalText.indexOf(")");
                if (pos >= 1) {
                    mEditVideoName.setSelection(pos);
                } else {
                    mEditVideoName.setSelection(originalText.length());
                }
            }
        }

        mEditVideoName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Text equal to the original disables save. The clear icon is not changed in
                    // that branch; it is already visible from onCreate when a name was passed.
                    if (!TextUtils.isEmpty(originalName) && s.toString().equals(originalName)) {
                        mTtvSave.setEnabled(false);
                    } else {
                        mTtvSave.setEnabled(true);
                        mImgClear.setVisibility(View.VISIBLE);
                    }
                    // The warning appears once the trimmed length reaches 15, but typing is not
                    // blocked here.
                    if (mEditVideoName.getText().toString().trim().length() >= 15) {
                        TipUtils.showToast(PersonNameActivity.this, getString(R.string.at_most_text));
                    }
                } else {
                    mTtvSave.setEnabled(false);
                    mImgClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_right_txt:
                CharSequence text = mEditVideoName.getText();
                // An empty editor makes the save click do nothing.
                if (!TextUtils.isEmpty(text))
                    saveName(text.toString());
                break;
            case R.id.clear:
                mEditVideoName.setText("");
                mEditVideoName.requestFocus();
                mImgClear.setVisibility(View.GONE);
                break;
        }
    }

    //保存姓名
    private void saveName(final String name) {
        Map<String, String> params = new HashMap<>();
        // The same endpoint is used for both modes; only the form key differs: grade for class
        // mode, name otherwise.
        if (!TextUtils.isEmpty(name)) {
            if (fromSource == 1) {
                params.put("grade", name);
            } else {
                params.put("name", name);
            }
        }
        String sn = WishPreferences.getSn();
        // Without a stored sn nothing is sent; the user goes to login and this screen finishes.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(PersonNameActivity.this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            PostFormBuilder builder = HttpUtils.post().url("https://api.service.example/api/2.0/account/supplement.json").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(params).build().execute(new JsonCallback() {
                public void onResult(ResultInfo response, int id) {
                    // Success needs status 1 and a non-null result; the saved text goes back to
                    // the caller under the "name" extra.
                    if (response != null && response.status == 1 && response.result != null) {
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        if (fromSource == 1) {
                            // Only name mode also writes the value to WishPreferences.
                            setResult(2004, intent);
                        } else {
                            setResult(2000, intent);
                            WishPreferences.setUserName(PersonNameActivity.this, name);
                        }
                        if (firstLaunch) {
                            PersonMsg personMsg = new PersonMsg();
                            personMsg.update = true;
                            EventBus2.getInstance().post(personMsg);
                        }
                        finish();
                    } else if (response != null && response.status == 0) {
                        // A status-0 reply shows its message and keeps the screen open so the user
                        // can edit and retry.
                        TipUtils.showToast(PersonNameActivity.this, response.msg);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {//网络出错
                    if (!NetworkErrorHandler.handleError(PersonNameActivity.this, e)) {
                        TipUtils.showToast(PersonNameActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    // Save is disabled while the request runs so it cannot be sent twice.
                    mTtvSave.setEnabled(false);
                    showLoading();
                }

                @Override
                public void onAfter(int id) {
                    // Save is re-enabled after every request, whatever the outcome.
                    mTtvSave.setEnabled(true);
                    hideLoading();
                }

                @Override
                public void onResponse(Object o, int id) {
                    // Every response object is cast to ResultInfo and handled in onResult.
                    onResult((ResultInfo) o, id);
                }
            });
        }
    }
}
