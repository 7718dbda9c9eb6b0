/*
 * Shows the signed-in user's profile panel and routes taps to the other account screens.
 * onCreateView fills name, province and subject from stored preferences, registers for events and
 * requests the unread-message flag. onResume fetches the account summary with the stored sn, and
 * updateMineInfo puts the parsed user, membership and balance into the views and back into
 * WishPreferences. A missing sn or a response code 10001 sends the user to the login screen, and a
 * missing province or subject id sends them to the info-completion screen, each time finishing the
 * host activity. A PersonMsg event with update set triggers a reload.
 */
package com.mivivel.wish.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.mivivel.library.ImageRoundView;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.AboutActivity;
import com.mivivel.wish.activity.CollectionActivity;
import com.mivivel.wish.activity.CompletePersonInfoActivity;
import com.mivivel.wish.activity.HelpCenterActivity;
import com.mivivel.wish.activity.InsureListActivity;
import com.mivivel.wish.activity.KefuActivity;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.MainActivity;
import com.mivivel.wish.activity.PersonActivity;
import com.mivivel.wish.activity.PushMsgActivity;
import com.mivivel.wish.activity.SettingActivity;
import com.mivivel.wish.activity.ShareMoneyActivity;
import com.mivivel.wish.activity.UniversityBoughtListActivity;
import com.mivivel.wish.activity.VIPActivity;
import com.mivivel.wish.activity.VolunteerTableActivity;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.ObjectListener;
import com.mivivel.wish.model.MineInfo;
import com.mivivel.wish.model.PersonMsg;
import com.mivivel.wish.model.PushMsgInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UserInfo;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 个人中心
 */
public class MineNewFragment extends Fragment implements View.OnClickListener, ObjectListener {

    /**
     * Host activity, cast in onAttach; attaching to any other activity type throws
     * ClassCastException there.
     */
    private MainActivity activity;
    private ImageRoundView avatarView;
    private TextView provinceText;
    private TextView nameText;
    private ImageView levelIcon;
    private TextView subjectText;
    /**
     * Last user parsed from the server, passed as a parcelable to the person and settings screens;
     * it is null until the first successful load.
     */
    private UserInfo user;
    private String province;
    private int subjectId;
    private String mobile;
    /**
     * Only set when the server returns a non-empty picture, so it can be null when the help screen
     * is opened.
     */
    private String profilePicUrl;
    private RelativeLayout settingLayout;
    private ImageView newMsgIcon;

    /**
     * Membership fields kept from the last load so the VIP screen can be opened with the current
     * level and trial flag.
     */
    private UserScore userScore;
    private int level;
    private boolean experience;
    private TextView moneyText;
    /**
     * Set by a failed or rejected account load and cleared in onResume, which then requests the
     * data once more.
     */
    private boolean refreshPending = false;

    /**
     * Copies a parsed account summary into the views and preferences; nothing happens when user is
     * null, and each optional field only overwrites the view or stored value when it is non-empty.
     */
    private void updateMineInfo(MineInfo mineInfo) {
        userScore = mineInfo.reportCard;
        if (userScore != null) {
            int rankLevelId = userScore.rank;
        }
        user = mineInfo.user;
        if (user != null) {
            WishPreferences.setUserId(user.id);
            experience = mineInfo.memberShip.experience;
            level = mineInfo.memberShip.level;
            // The amount is turned into a String before it reaches the label, so it is shown as
            // text.
            moneyText.setText("" + mineInfo.deductibleMoney.amount);
            if (!TextUtils.isEmpty(user.name)) {
                nameText.setText(user.name);
                WishPreferences.setUserName(getActivity(),user.name);
            }else if (!TextUtils.isEmpty(user.mobile)) {
                // With no name, an 11-digit mobile is masked in the middle, e.g. 12345678901
                // becomes 123****8901; a number that does not match the pattern is shown
                // unchanged.
                String sensitiveMobile = user.mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                nameText.setText(sensitiveMobile);

            }
            if (!TextUtils.isEmpty(user.schoolName))
                WishPreferences.setSchool(user.schoolName);

            // Level 2 shows the VIP icon only when it is not a trial, level 3 always shows the
            // SVIP icon, and every other case hides the icon.
            if (mineInfo.memberShip.level == 2
                    && !mineInfo.memberShip.experience) {
                levelIcon.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(R.drawable.icon_vip).into(levelIcon);
            } else if (mineInfo.memberShip.level == 3) {
                levelIcon.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(R.drawable.icon_svip).into(levelIcon);
            } else {
                levelIcon.setVisibility(View.GONE);//体验vip也不显示背景
                levelIcon.setBackgroundResource(0);
            }

            // Without a picture the default avatar is loaded, and profilePicUrl keeps whatever it
            // held before.
            if (!TextUtils.isEmpty(user.profilePic)) {
                Picasso.with(activity).load(user.profilePic).into(avatarView);
                profilePicUrl = user.profilePic;
            } else {
                Picasso.with(activity).load(R.drawable.person_default_big_icon).into(avatarView);
            }

            if (!TextUtils.isEmpty(user.province)) {
                provinceText.setText(user.province);
                province = user.province;
                WishPreferences.setAreaInfo(activity, province, user.provinceId);
            }
            if (!TextUtils.isEmpty(user.subject)) {
                subjectText.setText(user.subject);
                subjectId = user.subjectId;
                WishPreferences.setKeySubject(activity, user.subject);
            }
            // Unlike the subject name, the subject type is stored on every load, even when the
            // subject text is empty.
            WishPreferences.setSubjectType(activity,user.subjectId);

        }
    }
    /**
     * 加载推送消息
     */
    private void loadPushMessages() {
        // Sends the stored sn as a header with an empty form body and uses the reply only to
        // toggle the new-message badge.
        String sn = WishPreferences.getSn();
        HashMap<String, String> params = new HashMap<>();
        PostFormBuilder postForm = (PostFormBuilder) HttpUtils.post().url("https://api.wish.example/api/3.0/msg/msgAll.json").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn);
        postForm.params(params).build().execute(new JsonCallback<ResultInfo>() {

            @Override
            public void onResponse(ResultInfo response, int id) {
                if (response == null || response.status != 1) {
                    return;
                }
                if (response.result == null) {
                    return;
                }
                PushMsgInfo info = JSON.parseObject(response.result.toJSONString(), PushMsgInfo.class);
                List<PushMsgInfo.DatasBean> datas = info.getDatas();
                // Only the first message decides the badge: readed 0 shows it, any other value
                // hides it, and an empty or missing list leaves it as it was.
                if (datas != null && datas.size() > 0) {
                    int isRead = datas.get(0).getReaded();
                    if (isRead == 0) {
                        newMsgIcon.setVisibility(View.VISIBLE);
                    } else {
                        newMsgIcon.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The generic toast is shown only when NetworkErrorHandler reports that it did not
                // handle the exception.
                if (!NetworkErrorHandler.handle(getActivity(), e)) {
                    TipUtils.showToast(getActivity(),getString(R.string.other_error));
                }
            }
        });
    }

    /**
     * Finishing the host activity after starting the completion screen removes the profile panel
     * from the back stack.
     */
    private void openCompleteInfo() {
        // 如果省份缺失，或者科目缺失，则前往补全信息界面
        Intent intent = new Intent(activity, CompletePersonInfoActivity.class);
        startActivity(intent);
        activity.finish();
    }

    @Override
    public void onEvent(Object event) {
        // Only PersonMsg events with update set cause a reload; other events are ignored.
        if (event instanceof PersonMsg) {
            if (((PersonMsg) event).update)
                loadMineInfo();
        }

    }

    /**
     * Fetches the account summary; without a stored sn it goes to login and returns before any
     * request is made.
     */
    public void loadMineInfo() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
            activity.finish();
            return;
        }
        // The sn header carries the session and custom-agent carries the JSON from
        // AppInfo.getAppInfoJson.
        HttpUtils.post().url("https://api.wish.example/api/3.0/account/mine.json").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson())
                .build().execute(new JsonCallback<ResultInfo>() {

            @Override
            public void onResponse(ResultInfo response, int id) {
                if (response != null && response.status == 1 && response.result != null) {
                    MineInfo mineInfo = JSON.parseObject(response.result.toString(), MineInfo.class);
                    if (mineInfo != null) {
                        // The views are filled before the completeness check, so they are already
                        // updated when the completion screen opens.
                        updateMineInfo(mineInfo);
                        if (mineInfo.user != null) {
                            if (!TextUtils.isEmpty(mineInfo.user.mobile)) {
                                // A non-empty mobile is saved as both the device id and the stored
                                // phone, and a non-empty user id as both the access token and the
                                // stored user id.
                                AppInfo.setDeviceId(mineInfo.user.mobile);
                                WishPreferences.setUserPhone(mineInfo.user.mobile);
                            }
                            if (!TextUtils.isEmpty(mineInfo.user.id)) {
                                AppInfo.setAccessToken(mineInfo.user.id);
                                WishPreferences.setUserId(mineInfo.user.id);
                            }
                            // Either id being zero or negative is enough, e.g. provinceId 0 with
                            // subjectId 5 still opens the completion screen.
                            if (mineInfo.user.provinceId <= 0 || mineInfo.user.subjectId <= 0) {
                                // 省份或科目缺失，需要完成信息
                                openCompleteInfo();
                            }
                        }
                    }

                } else {
                    // Any response that is null, not status 1, or has no result marks a pending
                    // refresh for the next onResume.
                    refreshPending = true;
                    if (response != null && response.status == 0) {
                        if (!TextUtils.isEmpty(response.msg)) {
                            TipUtils.showToast(activity, response.msg);
                        }
                        // Code 10001 on a status-0 reply sends the user to login and finishes the
                        // host activity, after any server message has been toasted.
                        if (response.code == 10001) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                            activity.finish();
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Network failures also mark a pending refresh, and a generic profile error is
                // toasted if the handler does not take the exception.
                refreshPending = true;

                if (!NetworkErrorHandler.handle(activity, e)) {
                    TipUtils.showToast(activity, getString(R.string.get_person_info));
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // user_icon and mine_info_lay share one case and both open the person screen with the
        // current user.
        switch (v.getId()) {
            case R.id.user_icon:
            case R.id.mine_info_lay: {
                Intent intent;
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", user);
                intent = new Intent(activity, PersonActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.mine_vip_lay: {
                Intent intent = new Intent(activity, VIPActivity.class);
                intent.putExtra("vipLevel", level);
                intent.putExtra("isExperince", experience);
                startActivity(intent);
                break;
            }
            case R.id.setting_iv: {  //跳转设置页面
                Intent intent;
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", user);
                intent = new Intent(activity, SettingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.buy_school_lay: {
                Intent intent = new Intent(activity, UniversityBoughtListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.consume_lay: { //收到的推送消息
                Intent intent = new Intent(activity, PushMsgActivity.class);
                //更新消息状态,未读变已读
                startActivity(intent);
                // The badge is hidden here as soon as the message list is opened, without asking
                // the server.
                newMsgIcon.setVisibility(View.GONE);
                break;
            }

            case R.id.collection_lay: { //收藏
                Intent intent = new Intent(activity, CollectionActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.wish_lay: { //志愿表
                Intent intent = new Intent(activity, VolunteerTableActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.share_money_lay: { //分享赚钱
                Intent intent = new Intent(activity, ShareMoneyActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.canbao_lay: { //参保
                Intent intent = new Intent(activity, InsureListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.kefu_lay: { //客服中心
                Intent intent = new Intent(activity, KefuActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.help_lay: { //帮助中心
                Intent intent = new Intent(activity, HelpCenterActivity.class);
                // Passes the avatar URL saved by the last load that returned a picture, which may
                // be null.
                intent.putExtra("userIcon", profilePicUrl);
                startActivity(intent);
                break;
            }
            case R.id.about_lay: { //关于
                Intent intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);
                break;
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_mine_new, null);

        avatarView = (ImageRoundView) view.findViewById(R.id.user_icon);
        avatarView.setOnClickListener(this);
        nameText = (TextView) view.findViewById(R.id.user_name);
        provinceText = (TextView) view.findViewById(R.id.province);
        subjectText = (TextView) view.findViewById(R.id.cate);
        levelIcon = (ImageView) view.findViewById(R.id.user_level);
        settingLayout = (RelativeLayout) view.findViewById(R.id.setting_iv);
        moneyText = (TextView) view.findViewById(R.id.tv_money);

        settingLayout.setOnClickListener(this);

        newMsgIcon = (ImageView) view.findViewById(R.id.iv_new_msg);

        view.findViewById(R.id.mine_info_lay).setOnClickListener(this);
        view.findViewById(R.id.mine_vip_lay).setOnClickListener(this);
        view.findViewById(R.id.buy_school_lay).setOnClickListener(this);
        view.findViewById(R.id.consume_lay).setOnClickListener(this);
        view.findViewById(R.id.collection_lay).setOnClickListener(this);
        view.findViewById(R.id.share_money_lay).setOnClickListener(this);
        view.findViewById(R.id.kefu_lay).setOnClickListener(this);
        view.findViewById(R.id.canbao_lay).setOnClickListener(this);
        // Cached preferences fill province, subject and masked phone right away, before the
        // network load replaces them.
        if (!TextUtils.isEmpty((province = WishPreferences.getArea(activity)))) {
            provinceText.setText(province);
        }
        // A stored subject type of 0 leaves the subject label as it is in the layout.
        subjectId = WishPreferences.getSubjectType(activity);
        if (subjectId != 0){
            subjectText.setText(AppInfo.getEnrollTypeName(activity, subjectId));
        }

        mobile = WishPreferences.getUserPhone();
        if (!TextUtils.isEmpty(mobile)) {
            String sensitiveMobile = mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            nameText.setText(sensitiveMobile);

        }
        // Registration here is paired with the unregister in onDestroy, so events can arrive only
        // while the fragment exists.
        EventBus2.getInstance().register(this);
        loadPushMessages();//加载推送消息
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus2.getInstance().unregister(this);

        super.onDestroy();
    }
    @Override
    public void onResume() {
        // Every resume starts one load; if an earlier load left refreshPending set, a second load
        // is started at once.
        this.loadMineInfo();
        super.onResume();
        if (refreshPending) {
            refreshPending = false;
            this.loadMineInfo();
        }
    }
}
