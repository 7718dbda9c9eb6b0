/*
 * Lets the signed-in user view and edit a profile: avatar, name, nation, school and class.
 * onCreate fills the views from the UserInfo passed in the intent, builds the school bottom sheet
 * and starts loading the nation list. The sheet walks city, then district, then school through
 * chained requests whose lists feed SchoolViewPagerAdapter. Edits to the avatar, nation and school
 * end in saveProfile, which posts only the fields given and broadcasts a PersonMsg on success. An
 * avatar goes from camera or gallery to a crop activity, then to a JPEG on disk, then to
 * uploadIcon for a token, then to uploadFile for the storage upload, and finally to saveProfile
 * with the resulting URL.
 */
package com.mivivel.wish.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.slidetab.PagerSlidingMenuTab;
import com.squareup.picasso.Picasso;
import com.mivivel.library.ImageRoundView;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.SchoolViewPagerAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.LocationSelectListener;
import com.mivivel.wish.model.CityInfo;
import com.mivivel.wish.model.CityItem;
import com.mivivel.wish.model.DistrictInfo;
import com.mivivel.wish.model.DistrictItem;
import com.mivivel.wish.model.NationInfo;
import com.mivivel.wish.model.NationItem;
import com.mivivel.wish.model.PersonMsg;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.SchoolInfo;
import com.mivivel.wish.model.SchoolItem;
import com.mivivel.wish.model.UserInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.Callback;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.task.TaskExecutor;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.FileUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.ActionSheet;
import com.mivivel.wish.view.BottomSheetDialog2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageRoundView userIcon;
    /**
     * Path of the cropped image when the crop result carries a URI instead of a bitmap. It is set
     * only in the fallback branches of request codes 1003 and 1004.
     */
    private volatile String iconPath;
    /**
     * Filled from the stored user phone at the end of onCreate. It is used only as a prefix of the
     * image file names built in onActivityResult, so each user gets separate temp and icon files.
     */
    private String userDir;
    private RelativeLayout iconLayout;
    private RelativeLayout nameLayout;
    private TextView nameText;
    private RelativeLayout nationLayout;
    private TextView nationText;
    private RelativeLayout collegeLayout;
    private TextView collegeText;
    private RelativeLayout classLayout;
    private TextView classText;
    /**
     * Read from the "user" intent extra and possibly null. When it is null, no fields are
     * prefilled and the school sheet starts without any preloaded city, district or school lists.
     */
    private UserInfo userInfo;
    /**
     * Starts as the stored avatar URL. It is replaced by the uploaded URL in uploadFile's
     * completion handler before that URL is saved.
     */
    private volatile String profilePicUrl;
    /**
     * Stays null until loadNations succeeds. While it is null or empty, tapping the nation row
     * does nothing.
     */
    private List<NationItem> nations;

    private BottomSheetDialog2 schoolDialog;//选择学校面板
    private SchoolViewPagerAdapter schoolAdapter;
    private PagerSlidingMenuTab tabIndicator; //选择城市，区域和学校的tab
    private TextView okButton;
    private ViewPager viewPager;

    /**
     * These lists hold the latest successful response of each loader and are replaced whole on
     * every load. They are not cleared when a parent level changes, because clearing is done on
     * the adapter side instead.
     */
    private ArrayList<CityItem> cities;
    private ArrayList<DistrictItem> districts;
    private ArrayList<SchoolItem> schools;
    /**
     * These names feed the tab titles built in the selection listeners. They start as empty
     * strings and are seeded in onCreate from userInfo when those values are present.
     */
    private String schoolName = "";
    private String cityName = "";
    private String districtName = "";
    /**
     * The school chosen in the sheet. It is reset to "" whenever a city or district is picked. If
     * OK is then pressed before a school is chosen, saveProfile skips the empty id and the request
     * carries no schoolId.
     */
    private String schoolId;
    /**
     * Each flag allows the user's stored code to be preselected only on the first successful load
     * of its list. The loader clears the flag even when no entry matches, so later loads triggered
     * by taps pass -1 (no selection) to the adapter.
     */
    private boolean citySelectPending = true;
    private boolean districtSelectPending = true;
    private boolean schoolSelectPending = true;
    /**
     * True from the moment a save request is sent until its onAfter runs. It makes saveProfile
     * return at once while a save is in flight.
     */
    private boolean submitting = false;


    /**
     * Fetches an upload token for the "app-bucket" bucket, then uploads the file with it. Without
     * a stored sn the user is sent to login and this screen finishes. Token request errors show
     * an error message.
     */
    private void uploadIcon(final File file) {
        // The stored sn goes into the request header. Every network method in this class repeats
        // the same check: an empty sn opens login and finishes the screen.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("bucket", "app-bucket");
            HttpUtils.post().url("https://api.app.example/api/2.0/qiniu/token.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws IOException, JSONException {
                    if (response != null && response.body() != null) {
                        String res = response.body().string();
                        if (!TextUtils.isEmpty(res)) {
                            LogConfig.parseCode("===========getQiNiuToken======");
                            JSONObject jsonObject = new JSONObject(res);
                            // getString throws JSONException when "uptoken" is absent. In that
                            // case uploadFile is never reached and no upload starts.
                            String upToken = jsonObject.getString("uptoken");
                            uploadFile(file, upToken);
                        }
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A generic error toast is shown only when NetworkErrorHandler.handle returns
                    // false for the exception.
                    if (!NetworkErrorHandler.handle(PersonActivity.this, e)) {
                        TipUtils.showToast(PersonActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                }
            });
        }
    }


    /**
     * 获取所有城市数据
     */
    private void loadCities(String provinceId) {
        // Loads the cities of one province into the sheet's first page. It is called only from
        // initSchoolSheet, with userInfo.provinceId converted to a string.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils.post().url("https://api.app.example/api/2.0/biz/cities.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .addParams("id", provinceId)
                    .build().execute(new JsonCallback() {
                @Override
                public void onResponse(ResultInfo result, int id) {
                    if (result == null) {
                        return;
                    }
                    // Status 1 with a payload counts as success, and status 0 shows the server's
                    // message. Any other status, or status 1 without a payload, is ignored without
                    // any feedback.
                    if (result.status == 1 && result.result != null) {
                        LogConfig.parseCode("========getCityData=" + result.toString());
                        // The payload is turned back into a JSON string and parsed by fastjson
                        // into the model. When the resulting list is empty or missing, the adapter
                        // keeps whatever it showed before.
                        CityInfo cityInfo = com.alibaba.fastjson.JSONObject.parseObject(result.result.toString(), CityInfo.class);
                        if (cityInfo != null && cityInfo.cities != null && cityInfo.cities.size() > 0) {
                            cities = cityInfo.cities;
                            int index = -1;
                            // For example, with a stored cityCode "X" and "X" as the code of the
                            // fourth city, index becomes 3 and the adapter preselects it. With no
                            // stored code or no match, index stays -1.
                            if (citySelectPending && !TextUtils.isEmpty(userInfo.cityCode)) {
                                for (int i = 0; i < cities.size(); i++) {
                                    if (cities.get(i).code.equals(userInfo.cityCode)) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                            citySelectPending = false;
                            schoolAdapter.setCities(cities, index);
                        }
                    } else if (result.status == 0) {
                        TipUtils.showToast(PersonActivity.this, result.msg);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handle(PersonActivity.this, e)) {
                        TipUtils.showToast(PersonActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }
            });
        }
    }

    /**
     * 保存用户资料
     */
    private void saveProfile(String familyName, String profilePic, int nationId, String schoolId, String grade, int subject) {
        // A call made while another save is in flight returns without sending. Nothing is queued,
        // so only the first of two quick edits reaches the server.
        if (submitting) {
            return;
        }
        // Only the fields the caller set are sent. Callers pass null for strings and -1 for ids
        // they are not changing. For example, a nation pick sends just nationId, and the avatar
        // upload sends just profilePic.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(familyName)) {
            // The name, when it is given, is sent under the key "value" and not under a field name
            // of its own.
            map.put("value", familyName);
        }
        if (!TextUtils.isEmpty(profilePic)) {
            map.put("profilePic", profilePic);
        }
        if (nationId > 0) {
            map.put("nationId", nationId + "");
        }
        if (!TextUtils.isEmpty(schoolId)) {
            map.put("schoolId", schoolId);
        }
        if (!TextUtils.isEmpty(grade)) {
            map.put("grade", grade);
        }
        if (subject > 0) {
            map.put("subjectId", subject + "");
        }
        // The sn is checked after the map is built. An empty sn opens login without setting
        // submitting, so a later call is still accepted.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The flag is set right before the request is sent and cleared in onAfter, which runs
            // after either onResponse or onError.
            submitting = true;
            HttpUtils.post().url("https://api.app.example/api/2.0/account/supplement.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(map)
                    .build().execute(new JsonCallback() {
                @Override
                public void onResponse(ResultInfo result, int id) {
                    // On success no view is changed here, because the callers have already updated
                    // the text. The posted PersonMsg with update=true tells EventBus2 subscribers
                    // that the profile changed.
                    if (result != null && result.status == 1 && result.result != null) {
                        PersonMsg msg = new PersonMsg();
                        msg.update = true;
                        EventBus2.getInstance().post(msg);
                    } else if (result != null && result.status == 0) {
                        TipUtils.showToast(PersonActivity.this, result.msg);
                    } else {
                        TipUtils.showToast(PersonActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handle(PersonActivity.this, e)) {
                        TipUtils.showToast(PersonActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    submitting = false;
                }
            });
        }
    }


    /**
     * Builds the city, district and school picker once per activity. It must run after userInfo is
     * read, because the preload at the end depends on it. It must also run before onCreate sets
     * the tab titles, since that step needs schoolAdapter and tabIndicator.
     */
    private void initSchoolSheet() {
        schoolDialog = new BottomSheetDialog2(this);
        View bottomSheetView = LayoutInflater.from(PersonActivity.this).inflate(R.layout.bottom_sheet_school, null);
        tabIndicator = (PagerSlidingMenuTab) bottomSheetView.findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) bottomSheetView.findViewById(R.id.viewPager);
        okButton = (TextView) bottomSheetView.findViewById(R.id.tv_ok);
        schoolDialog.setContentView(bottomSheetView);
        CommonUtils.setupBottomSheet(bottomSheetView);
        schoolAdapter = new SchoolViewPagerAdapter(this);
        viewPager.setAdapter(schoolAdapter);
        tabIndicator.setViewPager(viewPager);
        // A limit of 2 keeps all three pages (city, district, school) alive, so lists already set
        // on the adapter are not rebuilt when the user swipes between pages.
        viewPager.setOffscreenPageLimit(2);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is hidden and not dismissed, so later taps on the college row can
                // reuse it. onDestroy dismisses it.
                schoolDialog.hide();
                collegeText.setText(schoolName);
                // Saves only the school id. collegeText is updated first, even though the save may
                // still fail.
                saveProfile(null, null, -1, schoolId, null, -1);
            }
        });
        schoolAdapter.setSelectListener(new LocationSelectListener() {
            @Override
            public void onCitySelected(final int position, final CityItem city) {
                // Choosing a city invalidates any earlier school choice. The tabs shrink to the
                // city name plus a prompt for the district, and both lower lists are cleared
                // before the district request is made.
                schoolId = "";
                cityName = city.name;
                schoolAdapter.setTitles(new String[]{city.name, "请选择区县"});
                schoolAdapter.notifyDataSetChanged();
                tabIndicator.notifyDataSetChanged();//重set一下indicator
                schoolAdapter.selectCity(position);
                schoolAdapter.setDistricts(null, -1);
                schoolAdapter.setSchools(null, -1);
                // The page switch and district request run about 300 ms after the tap. The delay
                // is spent on a TaskExecutor thread, and runOnUiThread brings the view work back
                // to the main thread.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An interrupt only logs and cuts the delay short. The page switch and
                            // load still happen.
                            Thread.sleep(300);
                        } catch (InterruptedException ignored) {
                            ignored.printStackTrace();
                        }
                        PersonActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(1);
                                loadDistricts(city.code);
                            }
                        });

                    }
                });
            }

            @Override
            public void onDistrictSelected(final int position, final DistrictItem district) {

                // This mirrors onCitySelected one level down: the school id and list are cleared,
                // three tabs are shown, and the school request follows on page index 2 after the
                // same delay.
                schoolId = "";
                districtName = district.name;
                schoolAdapter.setTitles(new String[]{cityName, district.name, "请选择学校"});
                schoolAdapter.notifyDataSetChanged();
                tabIndicator.notifyDataSetChanged();//重set一下indicator
                schoolAdapter.selectDistrict(position);
                schoolAdapter.setSchools(null, -1);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException ignored) {
                            ignored.printStackTrace();
                        }
                        PersonActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(2);
                                loadSchools(district.code);
                            }
                        });

                    }
                });
            }

            @Override
            public void onSchoolSelected(int position, SchoolItem school) {
                // Picking a school only records the choice and updates the tabs. Nothing is saved
                // until OK is pressed.
                schoolId = school.id;
                schoolName = school.name;
                schoolAdapter.setTitles(new String[]{cityName, districtName, school.name});
                schoolAdapter.notifyDataSetChanged();
                tabIndicator.notifyDataSetChanged();//重set一下indicator
                schoolAdapter.selectSchool(position);
            }
        });
        // Starts all three loads at once from the stored codes, without waiting for each level to
        // finish first. Each response then preselects the stored entry through its pending flag,
        // so a returning user sees the full path already chosen.
        if (userInfo != null) {
            loadCities(String.valueOf(userInfo.provinceId));
            if (!TextUtils.isEmpty(userInfo.cityCode)) {
                loadDistricts(userInfo.cityCode);
            }
            if (!TextUtils.isEmpty(userInfo.districtCode)) {
                loadSchools(userInfo.districtCode);
            }
        }
    }


    /**
     * 获取相关区域数据
     *
     * @param id 城市编码
     */
    private void loadDistricts(String id) {
        // Loads the districts of the given city code into the sheet's second page. It is called
        // both by the initial preload and by each city pick.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils.post().url("https://api.app.example/api/2.0/biz/districts.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .addParams("id", id)
                    .build().execute(new JsonCallback() {
                @Override
                public void onResponse(ResultInfo result, int id) {
                    if (result == null) {
                        return;
                    }
                    if (result.status == 1 && result.result != null) {
                        LogConfig.parseCode("========getDisdrictData=" + result.toString());
                        // Here the variable holds a DistrictInfo. As with cities, an empty list
                        // leaves the adapter unchanged.
                        DistrictInfo cityInfo = com.alibaba.fastjson.JSONObject.parseObject(result.result.toString(), DistrictInfo.class);
                        if (cityInfo != null && cityInfo.districts != null && cityInfo.districts.size() > 0) {
                            districts = cityInfo.districts;
                            int index = -1;

                            // For example, a stored districtCode matching the second entry gives
                            // index 1. After this first load, district picks made by tapping a
                            // city arrive with index -1.
                            if (districtSelectPending && !TextUtils.isEmpty(userInfo.districtCode)) {
                                for (int i = 0; i < districts.size(); i++) {
                                    if (districts.get(i).code.equals(userInfo.districtCode)) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                            districtSelectPending = false;
                            schoolAdapter.setDistricts(districts, index);
                        }
                    } else if (result.status == 0) {
                        TipUtils.showToast(PersonActivity.this, result.msg);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handle(PersonActivity.this, e)) {
                        TipUtils.showToast(PersonActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }
            });
        }
    }


    /**
     * 获取学校数据
     *
     * @param id 区县编码
     */
    private void loadSchools(String id) {
        // Loads the schools of the given district code into the third page. It is called by the
        // preload and by each district pick.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils.post().url("https://api.app.example/api/2.0/biz/school.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .addParams("id", id)
                    .build().execute(new JsonCallback() {
                @Override
                public void onResponse(ResultInfo result, int id) {
                    if (result == null) {
                        return;
                    }
                    if (result.status == 1 && result.result != null) {
                        LogConfig.parseCode("========getSchoolData=" + result.toString());
                        SchoolInfo cityInfo = com.alibaba.fastjson.JSONObject.parseObject(result.result.toString(), SchoolInfo.class);
                        if (cityInfo != null && cityInfo.schools != null && cityInfo.schools.size() > 0) {
                            schools = cityInfo.schools;

                            int index = -1;
                            // Unlike the city and district loaders, the check for an empty stored
                            // schoolId sits inside the loop. The result is the same: with no
                            // stored id, index stays -1.
                            if (schoolSelectPending) {
                                for (int i = 0; i < schools.size(); i++) {
                                    if (!TextUtils.isEmpty(userInfo.schoolId) && schools.get(i).id.equals(userInfo.schoolId)) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                            schoolSelectPending = false;
                            schoolAdapter.setSchools(cityInfo.schools, index);
                        }
                    } else if (result.status == 0) {
                        TipUtils.showToast(PersonActivity.this, result.msg);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handle(PersonActivity.this, e)) {
                        TipUtils.showToast(PersonActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }
            });
        }
    }


    /**
     * 获取国家数据列表
     */
    private void loadNations() {
        // Fills the nations list used by the nation picker. It runs once, at the end of onCreate,
        // with no parameters.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils.post().url("https://api.app.example/api/2.0/biz/nations.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build().execute(new JsonCallback() {
                @Override
                public void onResponse(ResultInfo result, int id) {
                    if (result == null) {
                        return;
                    }
                    if (result.status == 1 && result.result != null) {
                        NationInfo nationInfo = com.alibaba.fastjson.JSONObject.parseObject(result.result.toString(), NationInfo.class);
                        // Any non-null list is accepted here, even an empty one. The nation row
                        // then checks the size before it opens the picker.
                        if (nationInfo != null && nationInfo.nations != null) {
                            nations = nationInfo.nations;
                        }
                    } else if (result.status == 0) {
                        TipUtils.showToast(PersonActivity.this, result.msg);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handle(PersonActivity.this, e)) {
                        TipUtils.showToast(PersonActivity.this, getString(R.string.other_error));
                    }
                }
            });
        }
    }


    /**
     * Opens a two-item action sheet. Index 0 starts the camera with request code 1001, and index 1
     * starts the image picker with request code 1002. Cancel does nothing.
     */
    public void showPhotoSourceSheet() {
        ActionSheet.createBuilder(this).setTheme(R.style.ActionSheetStyleIOS7).setOtherButtonTitles(getString(R.string.menu_camera), getString(R.string.menu_photo)).setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    //使用Intent打开照相机
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // No EXTRA_OUTPUT is supplied, so the camera returns only a small bitmap in
                    // the "data" extra. Case 1001 of onActivityResult reads that bitmap.
                    startActivityForResult(intent, 1001);
                } else if (index == 1) {
                    //从系统库中选择图片
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1002);
                }
            }
        }).setCancelButtonTitle(getString(R.string.button_cancel)).show();
    }

    /**
     * 上传头像文件到七牛，完成后保存头像地址
     */
    public void uploadFile(final File file, String token) {
        // Builds a storage key from the file name. A timestamp is inserted before the extension,
        // the part before the last dot is MD5-hashed, and the extension is added back. For
        // example, "user_icon.jpg" becomes "user_icon" plus the stamp, then md5 of that plus
        // ".jpg". The files written in onActivityResult all end in .jpg.
        StringBuilder sb = new StringBuilder(file.getName());
        int dot = file.getName().lastIndexOf(".");
        if (dot > 0) {
            sb.insert(dot, CommonUtils.formatDateMinute(System.currentTimeMillis()));
        }
        int dot1 = sb.lastIndexOf(".");
        String fileName = sb.substring(0, dot1);
        fileName = CommonUtils.md5(fileName);
        String fileSuffix = sb.substring(dot1);
        fileName += fileSuffix;
        // AppInfo.uploadManager is the shared upload manager of the storage library. The
        // completion handler gets the stored key, which becomes the last path segment of
        // profilePicUrl.
        AppInfo.uploadManager.put(file, fileName, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // A missing or failed ResponseInfo ends with a toast. The avatar already
                        // shown on screen is left as it is.
                        if (info == null || !info.isOK()) {
                            TipUtils.showToast(PersonActivity.this, getString(R.string.other_error));
                            return;
                        }
                        profilePicUrl = "https://res.app.example//" + key;

                        saveProfile(null, profilePicUrl, -1, null, null, -1);
                    }
                }, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes work as follows. 1001 and 1002 are camera and gallery picks that both lead
        // to a crop activity. 1003 and 1004 are the crops after camera and gallery. 2000 and 2004
        // are the name and class editors. Only 1001 checks resultCode, while the other cases go on
        // whenever data is non-null.
        switch (requestCode) {
            case 1001: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap bitmap = (Bitmap) extras.get("data");
                            if (bitmap != null) {
                                FileOutputStream fos = null;
                                try {
                                    // The camera thumbnail is written to a per-user temp file so
                                    // the crop activity can read it. Any earlier file is deleted
                                    // first, so each capture starts from an empty file.
                                    String photoPath = FileUtils.getImageDir() + "/" + userDir + "tempIcon.jpg";
                                    File file = new File(photoPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    file.createNewFile();
                                    fos = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                                    // An empty target file is created and passed as the crop
                                    // output. The crop result is still read mainly from the
                                    // returned "data" bitmap in case 1003.
                                    String iconPaht = FileUtils.getImageDir() + "/" + userDir + "icon1.jpg";
                                    File finalFile = new File(iconPaht);
                                    if (finalFile.exists()) {
                                        finalFile.delete();
                                    }
                                    finalFile.createNewFile();

                                    Uri uri = Uri.fromFile(file);
                                    Uri finalUri = Uri.fromFile(finalFile);
                                    // 启动裁剪
                                    Intent intent = new Intent("com.android.camera.action.CROP");
                                    intent.setDataAndType(uri, "image/*");
                                    intent.putExtra("crop", "true");
                                    // aspectX aspectY 是宽高的比例
                                    intent.putExtra("aspectX", 1);
                                    intent.putExtra("aspectY", 1);
                                    // outputX, outputY 是裁剪图片宽高
                                    intent.putExtra("outputX", 480);
                                    intent.putExtra("outputY", 480);
                                    intent.putExtra("scale", true);
                                    intent.putExtra("return-data", true);
                                    intent.putExtra("output", finalUri);
                                    intent.putExtra("outputFormat",
                                            Bitmap.CompressFormat.JPEG.toString());
                                    startActivityForResult(intent, 1003);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                } finally {//关键代码，使用finally块关闭流
                                    if (fos != null) {
                                        try {
                                            fos.flush();
                                            fos.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        } // 关闭文件流
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break;
            case 1002:
                //跳转到调整照片界面
                if (data != null) {
                    Uri imageUri = data.getData();
                    try {
                        // A gallery pick is cropped straight from the picked content URI. This
                        // file is only the output target, with a smaller 360×360 size than the
                        // camera path.
                        String photoPath = FileUtils.getImageDir() + "/" + userDir + "icon2.jpg";
                        File file = new File(photoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        Uri uri = Uri.fromFile(file);
                        // 启动裁剪
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("crop", "true");
                        // aspectX aspectY 是宽高的比例
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        // outputX, outputY 是裁剪图片宽高
                        intent.putExtra("outputX", 360);
                        intent.putExtra("outputY", 360);
                        intent.putExtra("noFaceDetection", true);// 去除人脸检测
                        intent.putExtra("return-data", true);
                        intent.putExtra("output", uri);
                        intent.putExtra("outputFormat",
                                Bitmap.CompressFormat.JPEG.toString());
                        startActivityForResult(intent, 1004);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1003:
                if (data != null) {
                    // The cropped bitmap comes back in the "data" extra when "return-data" was
                    // honoured. Otherwise the else branch falls back to the result URI.
                    Bitmap photo = data.getParcelableExtra("data");
                    if (photo != null) {
                        // Case 1003 and case 1004 both write to the same per-user user_icon.jpg.
                        // FileOutputStream truncates any previous content, so the upload always
                        // reads the latest crop.
                        String photoPath = FileUtils.getImageDir() + "/" + userDir + "user_icon.jpg";
                        LogConfig.parseCode("==============iconPaht=" + photoPath);
                        File fileIcon = new File(photoPath);
                        FileOutputStream fos = null;
                        try {
                            fileIcon.createNewFile();
                            fos = new FileOutputStream(photoPath);
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {//关键代码，使用finally块关闭流
                            if (fos != null) {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                } // 关闭文件流
                            }
                        }
                        // The new avatar is shown before the upload finishes, and nothing here
                        // reverts it if the upload or the save fails.
                        userIcon.setImageBitmap(photo);
                        int width = photo.getWidth();
                        int height = photo.getHeight();

                        if (fileIcon.exists()) {
                            //上传服务器
                            uploadIcon(fileIcon);
                        }

                    } else {
                        // In the fallback, the URI's path is used as a file path. The upload runs
                        // only when that path names an existing file.
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
                            userIcon.setImageBitmap(bitmap);
                            iconPath = imageUri.getPath();
                            //拿到图片的宽度高度
                            int width = options.outWidth;
                            int height = options.outHeight;
                            File fileIcon = new File(iconPath);
                            if (fileIcon.exists()) {
                                uploadIcon(fileIcon);
                            }
                        }
                    }
                }
                break;
            case 1004:
                if (data != null) {
                    Bitmap photo = data.getParcelableExtra("data");
                    if (photo != null) {
                        String photoPath = FileUtils.getImageDir() + "/" + userDir + "user_icon.jpg";
                        File fileIcon = new File(photoPath);
                        FileOutputStream fos = null;
                        try {
                            fileIcon.createNewFile();
                            fos = new FileOutputStream(photoPath);
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {//关键代码，使用finally块关闭流
                            if (fos != null) {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                } // 关闭文件流
                            }
                        }
                        userIcon.setImageBitmap(photo);
                        int width = photo.getWidth();
                        int height = photo.getHeight();

                        if (fileIcon.exists()) {
                            //上传服务器
                            uploadIcon(fileIcon);
                        }

                    } else {
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
                            userIcon.setImageBitmap(bitmap);
                            iconPath = imageUri.getPath();
                            //拿到图片的宽度高度
                            int width = options.outWidth;
                            int height = options.outHeight;
                            File fileIcon = new File(iconPath);
                            if (fileIcon.exists()) {
                                uploadIcon(fileIcon);
                            }
                        }

                    }
                }
                break;
            case 2000:
                if (data != null) {
                    // An empty or missing "name" clears the field. This result updates the screen
                    // and tells the listeners, as saveProfile does, but does not call saveProfile.
                    String englishName = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(englishName)) {
                        nameText.setText(englishName);
                    } else {
                        nameText.setText("");
                    }
                    PersonMsg msg = new PersonMsg();
                    msg.update = true;
                    EventBus2.getInstance().post(msg);
                }
                break;
            case 2004:
                if (data != null) {
                    // The class result only updates the text. Unlike case 2000, it posts no
                    // PersonMsg and does not call saveProfile.
                    String banji = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(banji)) {
                        classText.setText(banji);
                    } else {
                        classText.setText("");
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped row. onCreate registers this activity as the click
        // listener for the back button and all five rows.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.icon_lay://头像
                // On Marshmallow and later, both CAMERA and WRITE_EXTERNAL_STORAGE must be granted
                // before the sheet opens. If either is missing, both are requested with code 100,
                // and onRequestPermissionsResult continues from there.
                if (CommonUtils.isMarshmallowOrAbove()) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        showPhotoSourceSheet();
                    }
                } else {
                    showPhotoSourceSheet();
                }
                break;
            case R.id.name_lay://英文名

                Intent intent2 = new Intent(this, PersonNameActivity.class);
                // The current name is passed so the editor opens prefilled. An empty name sends no
                // extra.
                CharSequence englishName = nameText.getText();
                if (!TextUtils.isEmpty(englishName)) {
                    intent2.putExtra("name", englishName.toString());
                }
                startActivityForResult(intent2, 2000);
                break;
            case R.id.nation_lay://国家信息
                // The nation picker opens only after loadNations has returned a non-empty list.
                // Before that, tapping the row does nothing.
                if (nations != null && nations.size() > 0) {
                    com.bruce.pickerview.a.a<NationItem> pickerView = new com.bruce.pickerview.a.a.a_2<NationItem>(this)
                            .a(getString(R.string.btn_sure))
                            .b(20)
                            .c(22)
                            .a(Color.parseColor("#009900"))
                            .a();
                    pickerView.a(nations, 0);
                    pickerView.a(new com.bruce.pickerview.a.a.b<NationItem>() {
                        @Override
                        public void a(int position, NationItem nationItem) {
                            // The chosen item's nation name is shown, and only its id is saved.
                            nationText.setText(nationItem.nation);
                            saveProfile(null, null, nationItem.id, null, null, -1);
                        }
                    });
                    pickerView.a(this);
                }
                break;
            case R.id.college_lay://大学
                // The sheet is reused and set back to the first (city) page each time it is shown,
                // whatever page it was left on.
                schoolDialog.show();
                viewPager.setCurrentItem(0);
                break;
            case R.id.banji_lay://班级
                Intent intent3 = new Intent(this, PersonNameActivity.class);
                CharSequence banji = classText.getText();
                if (!TextUtils.isEmpty(banji)) {
                    intent3.putExtra("name", banji.toString());
                }
                // The class launch adds "from" set to 1. The name launch sends no "from", which
                // lets the same editor tell the two uses apart.
                intent3.putExtra("from", 1);
                startActivityForResult(intent3, 2004);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.action_title);
        titleText.setText(getString(R.string.title_person));
        userIcon = (ImageRoundView) findViewById(R.id.user_icon);
        iconLayout = (RelativeLayout) findViewById(R.id.icon_lay);
        nameLayout = (RelativeLayout) findViewById(R.id.name_lay);
        nameText = (TextView) findViewById(R.id.video_name);
        nationLayout = (RelativeLayout) findViewById(R.id.nation_lay);
        nationText = (TextView) findViewById(R.id.nation);
        collegeLayout = (RelativeLayout) findViewById(R.id.college_lay);
        collegeText = (TextView) findViewById(R.id.college);
        classLayout = (RelativeLayout) findViewById(R.id.banji_lay);
        classText = (TextView) findViewById(R.id.banji);
        iconLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        nationLayout.setOnClickListener(this);
        collegeLayout.setOnClickListener(this);
        classLayout.setOnClickListener(this);
        // The profile arrives as a Parcelable under "user". It may be null, and then only the
        // title, the listeners and the nation load are set up.
        userInfo = getIntent().getParcelableExtra("user");
        // This call must come after userInfo is read, because it preloads the lists from userInfo.
        // It must also come before the title code below, which uses the adapter it creates.
        initSchoolSheet();
        if (userInfo != null) {
            profilePicUrl = userInfo.profilePic;
            String surName = userInfo.name;
            String banji = userInfo.grade;
            String nationString = userInfo.nation;

            if (!TextUtils.isEmpty(profilePicUrl)) {
                // Picasso loads the stored avatar URL into the round image view asynchronously.
                Picasso.with(this).load(profilePicUrl).into(userIcon);
            }
            if (!TextUtils.isEmpty(surName)) {
                nameText.setText(surName);
            }
            if (!TextUtils.isEmpty(banji)) {
                classText.setText(banji);
            }
            if (!TextUtils.isEmpty(nationString)) {
                nationText.setText(nationString);
            }
            if (!TextUtils.isEmpty(userInfo.schoolName)) {
                collegeText.setText(userInfo.schoolName);
            }
            if (!TextUtils.isEmpty(userInfo.grade)) {
                classText.setText(userInfo.grade);
            }

            if (!TextUtils.isEmpty(userInfo.cityName)) {
                cityName = userInfo.cityName;
            }
            if (!TextUtils.isEmpty(userInfo.districtName)) {
                districtName = userInfo.districtName;
            }
            if (!TextUtils.isEmpty(userInfo.schoolName)) {
                schoolName = userInfo.schoolName;
            }
            // The sheet shows a single prompt tab unless the city, district and school names are
            // all present. When all three are present, the stored path is shown as three tabs.
            if (TextUtils.isEmpty(userInfo.cityName) || TextUtils.isEmpty(userInfo.districtName) || TextUtils.isEmpty(userInfo.schoolName)) {
                schoolAdapter.setTitles(new String[]{"请选择城市"});
                schoolAdapter.notifyDataSetChanged();
                tabIndicator.notifyDataSetChanged();//重set一下indicator
            } else {
                schoolAdapter.setTitles(new String[]{userInfo.cityName, userInfo.districtName, userInfo.schoolName});
                schoolAdapter.notifyDataSetChanged();
                tabIndicator.notifyDataSetChanged();//重set一下indicator
            }

        }
        // userDir is set only here, after initSchoolSheet. It is read later by onActivityResult
        // when image file paths are built.
        userDir = WishPreferences.getUserPhone();
        loadNations();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the sheet that the OK button only hides, before the activity window goes away.
        if (schoolDialog != null) {
            schoolDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Only the first result, for CAMERA, is checked. For example, grantResults of
                // [GRANTED, DENIED] still open the photo sheet, while a denied camera permission
                // leaves the screen unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoSourceSheet();
                }
                break;
            // Request codes other than 100 are passed to the superclass again.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
