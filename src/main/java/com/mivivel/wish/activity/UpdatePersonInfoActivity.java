/*
 * Lets the user review and change the stored province and subject type, then save both locally and
 * on the server. onCreate fills the area and category rows from WishPreferences, builds the
 * category bottom sheet, and takes the province list from the shared AppInfo cache or from a
 * request. Every tap goes through the one onClick. The area row opens a province picker, the
 * category row opens the sheet, and commit asks for confirmation before it writes preferences and
 * posts the values. The two row tags are the state these paths share, and commit reads them rather
 * than the fields.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ProvinceInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Screen for changing province and exam subject type. The category row's tag is the working
 * choice: 1 art, 2 science, 3 comprehensive. The area row's tag holds the picked ProvinceItem, or
 * stays null when no named province was stored.
 */
public class UpdatePersonInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView titleText;
    private ImageView backButton;
    private RelativeLayout sourceLayout;
    /**
     * Category chooser, built once by initBottomSheet and reused on every tap of the category row,
     * so its checked state carries over between openings until cate_lay re-syncs it.
     */
    private com.mivivel.wish.view.BottomSheetDialog2 bottomSheet;

    private RelativeLayout categoryLayout;
    private TextView areaText;
    private TextView categoryText;
    private ImageView categoryArrow;
    private Button commitButton;
    /**
     * These views come from the sheet layout and are assigned in initBottomSheet, so they stay
     * null until onCreate has called it.
     */
    public TextView sureButton;
    public CheckedTextView scienceOption;
    public CheckedTextView artOption;
    public ImageView scienceIcon;
    public ImageView artIcon;
    /**
     * Id of the province the area row last switched to. The picker compares against it to ignore a
     * repeat pick. It starts from the stored item, with -1 replaced by 63.
     */
    private int provinceId;
    //枚举类型,高考类型,1：文科，2：理科
    private int enrollType = 1;
    /**
     * Subject type as loaded in onCreate. Any stored value outside 1 to 3 is recorded here as 1.
     */
    private int initialEnrollType;

    /**
     * Options for the province picker. It stays null until the cache or fetchProvinces supplies a
     * list.
     */
    private List<ProvinceItem> provinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_personinfo);

        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(getString(R.string.title_update_personinfo));
        backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.ensure_right);
        sourceLayout = (RelativeLayout) findViewById(R.id.source_lay);
        sourceLayout.setOnClickListener(this);

        categoryLayout = (RelativeLayout) findViewById(R.id.cate_lay);
        categoryLayout.setOnClickListener(this);

        areaText = (TextView) findViewById(R.id.area);
        categoryText = (TextView) findViewById(R.id.cate);
        categoryArrow = (ImageView) findViewById(R.id.iv_cate);
        commitButton = (Button) findViewById(R.id.commit_btn);
        commitButton.setOnClickListener(this);
        // The returned item is dereferenced at once, so getProvinceItem must return an object
        // here.
        ProvinceItem item = WishPreferences.getProvinceItem(this);
        if(!TextUtils.isEmpty(item.name)){
            areaText.setText(item.name);
            areaText.setTag(item);
        }
        // -1 means no province is stored, so the screen falls back to 63 with its label. When the
        // stored item also has no name, areaText gets no tag, and commit then sends 63 as well.
        if(item.id == -1){
            // This mutates the same object that may already be the area tag. A stored item with a
            // name but id -1 shows the default label, yet commit later saves it under its own name
            // with id 63.
            item.id = 63;
            areaText.setText(R.string.gui_zhou);
        }
        provinceId = item.id;

        // 根据高考类型显示
        enrollType = WishPreferences.getSubjectType(this);
        initialEnrollType = enrollType;
        // Each known type gets its label and tag. Type 3 also disables the category row and hides
        // its arrow, and only picking a province other than 50 turns them back on.
        if (enrollType == 1) {
            categoryText.setText(getString(R.string.enroll_type_art));
            categoryText.setTag(1);

        } else if (enrollType == 2) {
            categoryText.setText(getString(R.string.enroll_type_science));
            categoryText.setTag(2);

        } else if (enrollType == 3) {
            categoryText.setText(getString(R.string.enroll_type_colligate));
            categoryText.setTag(3);
            categoryLayout.setEnabled(false);
            categoryArrow.setVisibility(View.GONE);
        } else {
            categoryText.setText(getString(R.string.enroll_type_art));
            categoryText.setTag(1);
            initialEnrollType = 1;
        }

        initBottomSheet();
        loadProvinces();

    }

    // 优先使用缓存的省份列表，否则从服务器获取
    private void loadProvinces() {
        // An empty cached list counts as no cache. Until a fetch fills provinces, tapping the area
        // row does nothing.
        if( AppInfo.provinces != null && AppInfo.provinces.size() > 0){
            provinces = AppInfo.provinces;
        }else{
            fetchProvinces();
        }
    }

    /**
     * The type sent can differ from the enrollType field. For example, province 50 always passes 3
     * here.
     */
    private void submitPersonInfo(int enrollType, int provinceId) {
        // Both values travel as decimal strings in a form-encoded body. For example, science in
        // province 63 sends subjectId=2 and provinceId=63.
        Map<String,String> params = new HashMap<>();
        params.put("subjectId",""+enrollType);
        params.put("provinceId",""+provinceId);
        String sn = WishPreferences.getSn();
        HttpUtils.post().url("https://api.volunteer-app.example/api/2.0/account/supplement.json")
                .addHeader("Content-Type","application/x-www-form-urlencoded")
                .addHeader("sn",sn).params(params).build().execute(
                new JsonCallback(){
                    // Called from onResponse below after the cast. A null response or other status
                    // falls through with no toast.
                    public void handleResponse(ResultInfo response, int id) {
                        // Only status 1 with a result counts as success. Status 0 shows the server
                        // message, and any other status gives no feedback.
                        if (response != null && response.status == 1 && response.result != null) {
                            LogConfig.parseCode("========commitData=" + response.toString());
                            // A successful update resets the first four stored test result ids to
                            // 0. The list must hold at least four entries, or set() throws.
                            List<Integer> resultIds = WishPreferences.getTestResultIds();
                            if(resultIds!=null){
                                for(int i = 0;i < 4;i++){
                                    resultIds.set(i,0);
                                }
                            }
                            // This runs even when the list is null, so a null list is passed back
                            // unchanged.
                            WishPreferences.setTestResultIds(resultIds);
                            // The screen closes only on success. On any other outcome the user
                            // stays here, and onAfter re-enables commit.
                            finish();
                        } else if (response != null && response.status == 0) {
                            //保存失败
                            TipUtils.showToast(UpdatePersonInfoActivity.this, response.msg);
                        }

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                        commitButton.setEnabled(true);
                    }

                    @Override
                    public void onBefore(okhttp3.Request request, int id) {
                        super.onBefore(request, id);
                        // Commit stays disabled while the request runs, which blocks duplicate
                        // submits. onAfter re-enables it and hides the loading state, so a failed
                        // request can be retried.
                        showLoading();
                        commitButton.setEnabled(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // When handle returns false, a generic error toast is shown instead.
                        if (!NetworkErrorHandler.handle(UpdatePersonInfoActivity.this, e)) {
                            TipUtils.showToast(UpdatePersonInfoActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The response arrives as Object. The cast relies on JsonCallback having
                        // produced a ResultInfo.
                        handleResponse((ResultInfo) response, id);
                    }
                }
        );
    }

    /**
     * Inflates the sheet once and routes its confirm button and both options to this activity's
     * onClick.
     */
    private void initBottomSheet() {
        bottomSheet = new com.mivivel.wish.view.BottomSheetDialog2(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_complete_info, null);
        sureButton = (TextView) sheetView.findViewById(R.id.tv_sure);
        scienceOption = (CheckedTextView) sheetView.findViewById(R.id.tv_science);
        artOption = (CheckedTextView) sheetView.findViewById(R.id.tv_art);

        scienceIcon = (ImageView) sheetView.findViewById(R.id.iv_science);
        artIcon = (ImageView) sheetView.findViewById(R.id.iv_art);

        sureButton.setOnClickListener(this);
        scienceOption.setOnClickListener(this);
        artOption.setOnClickListener(this);
        bottomSheet.setContentView(sheetView);
        // Runs after the view is attached to the dialog through setContentView.
        CommonUtils.setupBottomSheet(sheetView);
    }


    /**
     * Same request and callback shape as submitPersonInfo, but with no loading indicator and no
     * disabled button, so the screen stays usable while the list loads.
     */
    private void fetchProvinces() {
        String sn = WishPreferences.getSn();
        // The request needs an sn. Without one, the user is sent to log in and this screen closes.
        if(TextUtils.isEmpty(sn)){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }else{
            HttpUtils.post().url("https://api.volunteer-app.example/api/2.0/biz/province.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn",sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                                 public void handleResponse(ResultInfo response, int id) {

                                     if (response != null && response.status == 1 && response.result != null) {
                                         LogConfig.parseCode("========commitData=" + response.toString());
                                         // The result is turned back into text and parsed as
                                         // ProvinceInfo. When it has no provinces list, nothing is
                                         // stored and the area row stays inert.
                                         ProvinceInfo info = JSONObject.parseObject(response.result.toString(), ProvinceInfo.class);
                                         if(info != null && info.provinces != null){
                                             provinces = info.provinces;
                                             // The result also goes into the shared cache, so
                                             // later visits skip this request.
                                             AppInfo.provinces = info.provinces;
                                         }

                                     } else if (response != null && response.status == 0) {
                                         TipUtils.showToast(UpdatePersonInfoActivity.this, response.msg);

                                     }

                                 }

                                 @Override
                                 public void onAfter(int id) {
                                     super.onAfter(id);

                                 }

                                 @Override
                                 public void onBefore(okhttp3.Request request, int id) {
                                     super.onBefore(request, id);

                                 }

                                 @Override
                                 public void onError(Call call, Exception e, int id) {

                                     if (!NetworkErrorHandler.handle(UpdatePersonInfoActivity.this, e)) {
                                         TipUtils.showToast(UpdatePersonInfoActivity.this, getString(R.string.other_error));
                                     }
                                 }

                                 @Override
                                 public void onResponse(Object response, int id) {
                                     handleResponse((ResultInfo) response, id);
                                 }
                             }
                    );
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;

            case R.id.source_lay:
                hideKeyboard();
                // The picker opens only after provinces are loaded.
                if (provinces != null && provinces.size() > 0) {
                    // A new picker is built on each tap of the area row.
                    com.bruce.pickerview.a.a pwOptions = new com.bruce.pickerview.a.a.a_2<ProvinceItem>(this)
                            .a(getString(R.string.btn_sure))
                            .b(20)
                            .c(20)
                            .a(Color.parseColor("#009900"))
                            .a();
                    pwOptions.a(provinces, 0);
                    pwOptions.a(new com.bruce.pickerview.a.a.b<ProvinceItem>() {
                        @Override
                        public void a(int optionsIndex1, ProvinceItem item) {
                            // The toast shows the picked name every time, even when the same
                            // province is picked again.
                            Toast.makeText(UpdatePersonInfoActivity.this, item.name, Toast.LENGTH_SHORT).show();
                            // Picking the current province again changes nothing, so the chosen
                            // category is kept.
                            if (provinceId != item.id) {
                                provinceId = item.id;
                                // 省份50只有综合类
                                if (item.id == 50) {
                                    categoryText.setText(getString(R.string.enroll_type_colligate));
                                    categoryText.setTag(3);
                                    categoryLayout.setEnabled(false);
                                    categoryLayout.setClickable(false);
                                    categoryArrow.setVisibility(View.GONE);
                                    // Text and tag change only when the id differs, so re-picking
                                    // the current province leaves both untouched.
                                    areaText.setText(item.name);
                                    areaText.setTag(item);
                                } else {
                                    // Both enabled and clickable are restored, undoing the lock
                                    // set for province 50 here or by type 3 in onCreate.
                                    categoryLayout.setEnabled(true);
                                    categoryLayout.setClickable(true);
                                    categoryArrow.setVisibility(View.VISIBLE);
                                    // Leaving province 50 re-enables the category row and resets
                                    // comprehensive (3) to art (1). Otherwise art stays 1 and any
                                    // other value becomes science (2).
                                    if ((int) categoryText.getTag() == 3) {
                                        categoryText.setText(getString(R.string.enroll_type_art));
                                        categoryText.setTag(1);
                                    } else {
                                        categoryText.setText((int) categoryText.getTag() == 1 ? R.string.enroll_type_art : R.string.enroll_type_science);
                                        categoryText.setTag((int) categoryText.getTag() == 1 ? 1 : 2);
                                    }
                                    areaText.setText(item.name);
                                    areaText.setTag(item);
                                }

                            }
                        }
                    });
                    pwOptions.a(this);
                }
                break;
            case R.id.cate_lay:
                // The sheet is pre-checked from the current tag. Every tag except 1 shows science
                // as checked.
                if ((int) categoryText.getTag() == 1) {
                    scienceIcon.setVisibility(View.GONE);
                    artIcon.setVisibility(View.VISIBLE);
                    scienceOption.setChecked(false);
                    artOption.setChecked(true);
                } else {
                    scienceIcon.setVisibility(View.VISIBLE);
                    artIcon.setVisibility(View.GONE);
                    scienceOption.setChecked(true);
                    artOption.setChecked(false);
                }
                bottomSheet.show();
                break;
            case R.id.commit_btn:
                    // Nothing is saved before the positive button. Cancel only closes the dialog
                    // and keeps the edited rows.
                    com.mivivel.wish.view.CommonDialog.Builder builder = new com.mivivel.wish.view.CommonDialog.Builder(this);
                    // Updating clears the stored test results, hence the confirmation step.
                    builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.remove_test_data));
                    builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Preferences are written before the request is sent, so they keep the
                            // new values even if the server call fails.
                            int type = (int) categoryText.getTag();
                            WishPreferences.setSubjectType(UpdatePersonInfoActivity.this,type);
                            ProvinceItem item = (ProvinceItem) areaText.getTag();
                            if(item == null){
                                // The default label text is stored as the area name with id 63,
                                // matching what onCreate showed for a missing province.
                                WishPreferences.setAreaInfo(UpdatePersonInfoActivity.this,getString(R.string.gui_zhou),63);
                                submitPersonInfo(type,63);
                            }else{
                                // Province 50 always submits and stores type 3, whatever the
                                // category tag says.
                                if (item.id == 50) {
                                    WishPreferences.setAreaInfo(UpdatePersonInfoActivity.this, item.name, item.id);
                                    WishPreferences.setSubjectType(UpdatePersonInfoActivity.this, 3);
                                    submitPersonInfo(3, item.id);
                                } else {
                                    // Any province other than 50 sends the category tag as it is.
                                    // For example, tag 2 in province 63 stores and submits type 2.
                                    WishPreferences.setAreaInfo(UpdatePersonInfoActivity.this, item.name, item.id);
                                    submitPersonInfo(type, item.id);
                                }
                            }

                        }
                    });
                    builder.create().show();

                break;

            case R.id.tv_sure:
                // Tapping an option has already updated the category text and tag. Confirming only
                // re-applies the checked option and closes the sheet. Dismissing the sheet another
                // way still keeps the tapped choice.
                if (scienceOption.isChecked()) {
                    categoryText.setText(getString(R.string.enroll_type_science));
                    categoryText.setTag(2);
                } else {
                    categoryText.setText(getString(R.string.enroll_type_art));
                    categoryText.setTag(1);
                }
                bottomSheet.dismiss();
                break;

            // Tapping science while the tag is already 2 does nothing. Otherwise the sheet's
            // checks, icons and the category row switch together.
            case R.id.tv_science:
                // The choice applies on tap, not on confirm.
                if ((int) categoryText.getTag() != 2) {
                    scienceIcon.setVisibility(View.VISIBLE);
                    artIcon.setVisibility(View.GONE);
                    scienceOption.setChecked(true);
                    artOption.setChecked(false);
                    categoryText.setText(getString(R.string.enroll_type_science));
                    categoryText.setTag(2);
                }
                break;

            case R.id.tv_art:
                // Same as the science case, mirrored: a tag already at 1 leaves everything as it
                // is.
                if ((int) categoryText.getTag() != 1) {
                    scienceIcon.setVisibility(View.GONE);
                    artIcon.setVisibility(View.VISIBLE);
                    scienceOption.setChecked(false);
                    artOption.setChecked(true);
                    categoryText.setText(getString(R.string.enroll_type_art));
                    categoryText.setTag(1);
                }
                break;

            default:
                break;
        }
    }
}
