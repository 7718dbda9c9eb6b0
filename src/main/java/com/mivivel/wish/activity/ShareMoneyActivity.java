/*
 * Shows the signed-in user's reward amounts and a paged list of invited users, and lets the user
 * share an invite link to earn a reward. onCreate builds the views, then requests the amounts
 * (loadAmount) and the first invite page (loadInvites). Tapping the share area fetches a link from
 * the server and opens the one-key share sheet. When the sheet reports completion,
 * reportShareSuccess informs the server, and a positive reward refreshes the amounts and shows the
 * success dialog. Every request reads the session token from WishPreferences and sends the user to
 * LoginActivity when it is empty.
 */
package com.mivivel.wish.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.InviteListAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.InviteInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.ShareMoneyInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 分享赚奖励
 */
public class ShareMoneyActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh list of invited users; its load-more and refresh callbacks both go through
     * loadInvites.
     */
    private XListView inviteListView;
    /**
     * Page number sent as "P". It starts at 0, advances only when a response says another page
     * exists, and is reset to 0 on refresh.
     */
    private int pageIndex = 0;
    /**
     * Number of rows asked for per page, sent as "s".
     */
    private int pageSize = 10;
    /**
     * Holds every page loaded since the last refresh; after each append the adapter is handed this
     * same list.
     */
    private List<InviteInfo.DatasBean> inviteUsers = new ArrayList<>();
    private InviteListAdapter inviteAdapter;
    private TextView emptyView;
    private TextView inviteMoneyView;
    private TextView shareMoneyView;
    private TextView consumeMoneyView;
    private TextView shareStatusView;
    private TextView totalShareView;
    private TextView actionTitle;
    private TextView actionRightText;
    /**
     * Built once in initViews from dialog_share_success and shown only when a reported share earns
     * money greater than zero; its iv_close button dismisses it through onClick.
     */
    private Dialog successDialog;
    /**
     * Link returned by doShare.json. The share customizer appends "&a=1&b=" plus the share type to
     * it each time a platform is chosen, so it grows with every customization.
     */
    private String shareUrl = "";
    /**
     * Code for the chosen platform, set in the share customizer and sent as "b" when the share is
     * reported.
     */
    int shareType;
    /**
     * Copy of shareUrl taken the moment it arrives, before any suffix is appended, so the report
     * is built from the server's link as received.
     */
    private String shareLink;

    /**
     * Asks doShare.json, with shareItemType 8, for the user's share link and opens the share sheet
     * once it arrives. Without a token it opens the login screen but keeps this activity open,
     * unlike the other requests here, which also call finish().
     */
    private void requestShareUrl() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(ShareMoneyActivity.this, LoginActivity.class));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("shareItemType", "8");
            HttpUtils.post()
                    .url("https://api.service.example/api/3.0/biz/doShare.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback<ResultInfo>() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }

                        @Override
                        public void onResponse(ResultInfo response, int id) {
                            // Only status 1 with a non-null result counts as success; every other
                            // response falls through to the "请求失败" toast.
                            if (response != null && response.status == 1) {
                                JSON result = response.result;
                                if (result != null) {
                                    // Round-trips the result through its JSON text so it can be
                                    // read as an object and its shareUrl string taken.
                                    JSONObject assessmentJo = JSON.parseObject(result.toJSONString());
                                    shareUrl = assessmentJo.getString("shareUrl");
                                    shareLink = shareUrl;
                                    // The sheet opens only after the link is stored, because the
                                    // share customizer builds the shared text and links from
                                    // shareUrl.
                                    showShareDialog();
                                    return;
                                }
                            }
                            TipUtils.showToast(ShareMoneyActivity.this, "请求失败");
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The generic other_error toast appears only when
                            // NetworkErrorHandler.handle returns false for this exception.
                            boolean isNetworkError = NetworkErrorHandler.handle(ShareMoneyActivity.this, e);
                            if (!isNetworkError) {
                                TipUtils.showToast(ShareMoneyActivity.this, getString(R.string.other_error));
                            }
                        }
                    });
        }
    }

    /**
     * Tells doShareSuccess.json that a share finished. It sends the link's token as "share", "a"
     * fixed at 1, and "b" as the platform code in shareType. It runs from the share sheet's
     * completion callback, so shareLink and shareType are already set by then.
     */
    private void reportShareSuccess() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(ShareMoneyActivity.this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            // Takes the piece between the first and second '=' of the link as received; for
            // example "x?code=abc" gives "abc".
            params.put("share", shareLink.split("=")[1]);
            params.put("a", "1");
            params.put("b", shareType + "");
            HttpUtils.post()
                    .url("https://api.service.example/api/3.0/biz/doShareSuccess.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .params(params)
                    .build()
                    .execute(new JsonCallback<ResultInfo>() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // The loading indicator covers the whole request; onAfter hides it
                            // whether the call succeeded or failed.
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                        }

                        @Override
                        public void onResponse(ResultInfo response, int id) {
                            if (response != null && response.status == 1) {
                                JSON result = response.result;
                                if (result != null) {
                                    JSONObject assessmentJo = JSON.parseObject(result.toJSONString());
                                    // Only a reward above zero refreshes the amounts and shows the
                                    // success dialog. Zero or less ends quietly, with no toast.
                                    if (assessmentJo.getDouble("money") > 0) {
                                        loadAmount();
                                        successDialog.show();
                                    }
                                    return;
                                }
                            }
                            TipUtils.showToast(ShareMoneyActivity.this, "返回失败");
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            boolean isNetworkError = NetworkErrorHandler.handle(ShareMoneyActivity.this, e);
                            if (!isNetworkError) {
                                TipUtils.showToast(ShareMoneyActivity.this, getString(R.string.other_error));
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the user's reward totals from getAmount.json with no body parameters and hands them
     * to showShareInfo. It is called on create and again after a rewarded share.
     */
    private void loadAmount() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(ShareMoneyActivity.this, LoginActivity.class));
            finish();
        } else {
            HttpUtils.post()
                    .url("https://api.service.example/api/3.0/deduction/getAmount.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .build()
                    .execute(new JsonCallback<ResultInfo>() {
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
                        public void onResponse(ResultInfo response, int id) {
                            if (response != null && response.status == 1) {
                                JSON result = response.result;
                                if (result != null) {
                                    // Maps the result directly onto ShareMoneyInfo through its
                                    // JSON text.
                                    ShareMoneyInfo shareMoneyInfo = JSON.parseObject(result.toJSONString(), ShareMoneyInfo.class);
                                    showShareInfo(shareMoneyInfo);
                                    return;
                                }
                            }
                            Toast.makeText(ShareMoneyActivity.this, "网路传输存在问题", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            boolean isNetworkError = NetworkErrorHandler.handle(ShareMoneyActivity.this, e);
                            if (!isNetworkError) {
                                TipUtils.showToast(ShareMoneyActivity.this, getString(R.string.other_error));
                            }
                        }
                    });
        }

    }

    /**
     * Requests one page of invited users, numbered pageIndex and sized pageSize, and appends it to
     * inviteUsers. The same method serves the first load, load-more and refresh; refresh clears
     * the list and resets the page before calling it.
     */
    private void loadInvites() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(ShareMoneyActivity.this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("P", pageIndex + "");
            params.put("s", pageSize + "");
            HttpUtils.post()
                    .url("https://api.service.example/api/3.0/deduction/getMyInviteUser.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .params(params)
                    .build()
                    .execute(new JsonCallback<ResultInfo>() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                            // Ends both list animations whatever the outcome, since either gesture
                            // may have started this request.
                            inviteListView.stopLoadMore();
                            inviteListView.stopRefresh();
                        }

                        @Override
                        public void onResponse(ResultInfo response, int id) {
                            if (response != null && response.status == 1) {
                                JSON result = response.result;
                                if (result != null) {
                                    InviteInfo inviteInfo = JSON.parseObject(result.toJSONString(), InviteInfo.class);
                                    // pageIndex moves forward only when the server reports another
                                    // page, so the next load-more asks for the following page;
                                    // otherwise load-more is turned off. Example: the first call
                                    // sends P=0, and hasNext true makes the next call send P=1.
                                    if (inviteInfo.isHasNext()) {
                                        pageIndex++;
                                        inviteListView.setPullLoadEnable(true);
                                    } else {
                                        inviteListView.setPullLoadEnable(false);
                                    }
                                    if (inviteInfo.getDatas().size() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                        inviteUsers.addAll(inviteInfo.getDatas());
                                        // The adapter receives the whole accumulated list, not
                                        // just the new page, before being told to redraw.
                                        inviteAdapter.setData(inviteUsers);
                                        inviteAdapter.notifyDataSetChanged();
                                    } else {
                                        // For an empty page, the empty view appears only while
                                        // pageIndex is still 0. Because pageIndex has already
                                        // advanced when hasNext was true, an empty first page that
                                        // reports hasNext true leaves the empty view hidden.
                                        if (pageIndex == 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    return;
                                }
                            }
                            Toast.makeText(ShareMoneyActivity.this, "网路传输存在问题", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            boolean isNetworkError = NetworkErrorHandler.handle(ShareMoneyActivity.this, e);
                            if (!isNetworkError) {
                                TipUtils.showToast(ShareMoneyActivity.this, getString(R.string.other_error));
                            }
                        }
                    });
        }
    }

    /**
     * Binds the views, routes the back, share, rules and dialog-close clicks to onClick, builds
     * the success dialog and configures the invite list. It must run before loadAmount and
     * loadInvites, whose callbacks write to these views.
     */
    private void initViews() {
        emptyView = (TextView) findViewById(R.id.empty);
        actionTitle = (TextView) findViewById(R.id.action_title);
        actionRightText = (TextView) findViewById(R.id.action_right_txt);
        actionTitle.setText("我的奖励金");
        actionRightText.setText("使用规则");
        actionRightText.setVisibility(View.VISIBLE);
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        actionRightText.setOnClickListener(this);
        inviteMoneyView = (TextView) findViewById(R.id.tv_invite_money);
        shareMoneyView = (TextView) findViewById(R.id.tv_share_money);
        consumeMoneyView = (TextView) findViewById(R.id.tv_consume_money);
        shareStatusView = (TextView) findViewById(R.id.tv_share_status);
        totalShareView = (TextView) findViewById(R.id.tv_total_share);
        inviteListView = (XListView) findViewById(R.id.lv_invite);
        successDialog = new Dialog(ShareMoneyActivity.this);
        final View m_vPersonalMsg = LayoutInflater.from(ShareMoneyActivity.this).inflate(R.layout.dialog_share_success, null);
        successDialog.setContentView(m_vPersonalMsg);
        m_vPersonalMsg.findViewById(R.id.iv_close).setOnClickListener(this);
        // Load-more starts disabled; loadInvites turns it on only when a response reports another
        // page.
        inviteListView.setPullLoadEnable(false);
        inviteListView.setPullRefreshEnable(true);
        inviteListView.setXListViewListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                loadInvites();
            }

            @Override
            public void onRefresh() {
                // Refresh discards the loaded rows and restarts from page 0, so earlier pages are
                // not appended a second time.
                inviteUsers.clear();
                pageIndex = 0;
                loadInvites();
            }
        });
        inviteAdapter = new InviteListAdapter(ShareMoneyActivity.this, R.layout.item_invite_list);
        inviteListView.setAdapter(inviteAdapter);
    }

    /**
     * Fills in the summary: invite and share amounts prefixed with "+", the deducted amount
     * prefixed with "-", a line saying whether the user shared today, and the total share count.
     */
    private void showShareInfo(ShareMoneyInfo shareMoneyInfo) {
        inviteMoneyView.setText("+" + shareMoneyInfo.getInviteAmount());
        shareMoneyView.setText("+" + shareMoneyInfo.getShareAmount());
        consumeMoneyView.setText("-" + shareMoneyInfo.getDeductiedAmount());
        if (shareMoneyInfo.isTodayShare()) {
            shareStatusView.setText("今日已分享");
        } else {
            shareStatusView.setText("点击分享赚奖励");
        }
        totalShareView.setText("共分享" + shareMoneyInfo.getShareTime() + "次");

    }

    /**
     * Dispatches on view id. iv_close belongs to the success dialog's layout, which registered
     * this activity as its click listener.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.action_back) {
            finish();
        }
        if (vid == R.id.ll_share) {
            requestShareUrl();
        }
        if (vid == R.id.iv_close) {
            successDialog.dismiss();
        }
        if (vid == R.id.action_right_txt) {
            startActivity(new Intent(ShareMoneyActivity.this,ExplainActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_money);
        initViews();
        // Both requests start together, and each one shows and hides the loading indicator around
        // itself.
        loadAmount();
        loadInvites();
    }

    /**
     * 分享(使用一键分享)
     */
    private void showShareDialog() {
        // Sets up a OnekeyShare sheet: SSO is disabled during authorization, a customizer fills in
        // the content for each platform, and a listener reacts to the outcome.
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Every platform shares as a web page.
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                // Each handled sort id sets shareType to its own code (6, 5, 1, 2 or 4) and
                // appends "&a=1&b=" with that code to shareUrl before using it in the text or
                // links. Any other sort id leaves the parameters with only the web-page type set.
                switch (platform.getSortId()) {
                    case 1:
                        shareType = 6;
                        // For this platform the link goes inside the text body rather than being
                        // set as a URL.
                        shareUrl = shareUrl + "&a=1&b=" + shareType;
                        paramsToShare.setText("志愿助手邀请你填志愿" + shareUrl);
                        break;
                    case 3:
                        shareType = 5;
                        shareUrl = shareUrl + "&a=1&b=" + shareType;
                        paramsToShare.setTitle("志愿助手邀请你填志愿");
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.service.example/share.png");
                        paramsToShare.setTitleUrl(shareUrl); // 标题的超链接
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setSiteUrl(shareUrl);
                        break;
                    case 4:
                        shareType = 1;
                        shareUrl = shareUrl + "&a=1&b=" + shareType;
                        paramsToShare.setTitle("志愿助手邀请你填志愿");
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.service.example/share.png");
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        break;
                    case 5:
                        shareType = 2;
                        shareUrl = shareUrl + "&a=1&b=" + shareType;
                        paramsToShare.setTitle("志愿助手邀请你填志愿");
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.service.example/share.png");
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        break;
                    case 7:
                        shareType = 4;
                        shareUrl = shareUrl + "&a=1&b=" + shareType;
                        paramsToShare.setTitle("志愿助手邀请你填志愿");
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.service.example/share.png");
                        paramsToShare.setTitleUrl(shareUrl); // 标题的超链接
                        break;
                }
            }
        });
        // Only onComplete reports the share to the server; error and cancel just show a toast.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                TipUtils.showToast(ShareMoneyActivity.this, "分享成功");
                reportShareSuccess();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                TipUtils.showToast(ShareMoneyActivity.this, "分享错误");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                TipUtils.showToast(ShareMoneyActivity.this, "取消分享");
            }
        });
        // 启动分享GUI
        oks.show(ShareMoneyActivity.this);
    }
}
