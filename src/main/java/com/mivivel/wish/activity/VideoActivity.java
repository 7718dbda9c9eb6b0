/*
 * Shows one video, named by the "videoId" extra, and offers to buy it when it is not yet bought.
 * onCreate builds a clickable line that leads to the VIP page and creates the player, or finishes
 * when the extra is missing. Each onResume calls loadVideo. That method requires a stored sn
 * (otherwise it opens login), posts the id, and passes the parsed VideoInfo to showVideo.
 * showVideo fills in the title, summary and buy button, and passes a URL to the player only when
 * the video is bought. Lifecycle callbacks are passed on to the player when it exists.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.VideoInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import tcking.github.com.giraffeplayer.a;

public class VideoActivity extends BaseFragmentActivity {


    /**
     * Stays null when the videoId extra is missing; every lifecycle method checks for null before
     * using it.
     */
    private a player;
    private TextView descriptionView;
    private RelativeLayout buyLayout;
    private Button buyButton;
    /**
     * Read once in onCreate and sent again on every resume.
     */
    private String videoId;
    private TextView vipOpenText;

    @Override
    public void onBackPressed() {
        // The back press reaches super only when there is no player or its d() returns false;
        // otherwise it is consumed.
        if (player == null || !player.d()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (player != null) {
            // The new configuration is handed to the player after super has handled it.
            player.a(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.c();
        }
    }

    @Override
    protected void onPause() {
        // The fade transition is set before super.onPause.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onPause();

        if (player != null) {
            player.a();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (player != null) {
            player.b();
        }
        // Runs on every resume, including the first one after onCreate, so the bought state is
        // requested again after returning from the pay screen.
        loadVideo(videoId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);
        descriptionView = (TextView) findViewById(R.id.video_description);
        buyLayout = (RelativeLayout)findViewById(R.id.buy_lay);
        buyButton = (Button)findViewById(R.id.buy);
        vipOpenText = (TextView)findViewById(R.id.vip_open);
        // The color span and the click span both cover index 16 to the end. The string resource
        // must be at least 16 characters long, or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.video_open_vip));
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tab_txt_color_check));
        builder.setSpan(foregroundColorSpan, 16, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(VideoActivity.this,VIPOpenActivity.class);
                // 51 is the same "from" value the buy button sends to the pay screen.
                intent.putExtra("from", 51);
                startActivity(intent);
                AVAnalytics.onEvent(VideoActivity.this, "2VideoVip");
            }
        };
        builder.setSpan(clickableSpan, 16, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vipOpenText.setText(builder);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the span is
        // only colored.
        vipOpenText.setMovementMethod(LinkMovementMethod.getInstance());
        videoId = getIntent().getStringExtra("videoId");
        // Without the extra the screen finishes and no player is created.
        if (videoId == null) {
            finish();
        } else {


            player = new a(this);
            player.b("fitParent");
            player
                    .a(new Runnable() {
                        @Override
                        public void run() {
                        }
                    })
                    .a(new a.c() {

                        @Override
                        public void a(int w, int h) {
                            switch (w) {
                            }
                        }
                    }).
                    a(new a.b() {
                        @Override
                        public void a(int what, int extra) {

                            // Shows the same short toast for any what and extra values.
                            Toast.makeText(getApplicationContext(),"视频播放出错",Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

    /**
     * Sets the screen from one reply. It may run again on each resume, and each run replaces the
     * buy listener.
     */
    private void showVideo(final VideoInfo videoInfo){
        // A negative price leaves the button's layout text. Otherwise the price is divided by 100,
        // e.g. 990 gives 9.9f, before moneyFormat formats it.
        if(videoInfo.getPrice() >= 0){
            String btnStr = String.format(getResources().getString(R.string.video_price_buy), WXPayEntryActivity.moneyFormat.format(videoInfo.getPrice()*1.0f/100));
            buyButton.setText(btnStr);
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoActivity.this,WXPayEntryActivity.class);
                intent.putExtra("type", 10);
                // The id must be a decimal number, or Long.parseLong throws NumberFormatException
                // when tapped. Price is cast to long for the money extra.
                intent.putExtra("cardId", Long.parseLong(videoInfo.getId()));
                intent.putExtra("money", (long) videoInfo.getPrice());
                intent.putExtra("from", 51);
                startActivity(intent);
                AVAnalytics.onEvent(VideoActivity.this,"2VideoBuybtn");
            }
        });

        // An empty title leaves the player title unchanged, while an empty summary gets the
        // placeholder text.
        if(!TextUtils.isEmpty(videoInfo.getTitle())){
            player.a((CharSequence) videoInfo.getTitle());
        }
        if(!TextUtils.isEmpty(videoInfo.getSummary())){
            descriptionView.setText(videoInfo.getSummary());
        }else{
            descriptionView.setText("内容介绍为空");
        }

        // A bought video hides the buy panel and plays the cut URL if there is one, otherwise the
        // source URL. If both are empty, nothing is started.
        if(videoInfo.isBought()){
            buyLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(videoInfo.getCutUrl())) {
                // 播放裁剪过的视频
                player.a(videoInfo.getCutUrl());
            } else if(!TextUtils.isEmpty(videoInfo.getSrcUrl())){
                player.a(videoInfo.getSrcUrl());
            }
        }else{
            // An unbought video shows the buy panel and gives the player no URL.
            buyLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Has the same login check as the VIP screen; an empty sn opens login and finishes without a
     * request.
     */
    private void loadVideo(String videoId){
        String sn = WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }else {
            Map<String,String> params = new HashMap<>();
            // String concatenation turns a null id into the text "null" rather than leaving the
            // parameter out.
            params.put("id", "" + videoId);
            HttpUtils.post().url("https://api.volunteer.example/api/2.0/biz/video.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params).build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo response, int id) {
                            // Replies without status 1 and a result show the server message, and
                            // code 10001 hands over to login.
                            if(response != null && response.status == 1 && response.result != null){
                                // Parsing from toJSONString; a null parse result skips showVideo
                                // and leaves the screen as it was.
                                VideoInfo videoInfo = JSONObject.parseObject(response.result.toJSONString(), VideoInfo.class);
                                if(videoInfo != null){
                                    showVideo(videoInfo);
                                }
                            }else{
                                if(response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)){
                                    TipUtils.showToast(VideoActivity.this, response.msg);
                                }
                                if(response != null && response.code == 10001){
                                    Intent intent = new Intent(VideoActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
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
                        public void onError(Call call, Exception exception, int id) {
                            // A false result means the handler did not show anything, so the
                            // generic error toast is used.
                            if(!NetworkErrorHandler.handle(VideoActivity.this,exception)){
                                TipUtils.showToast(VideoActivity.this,getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // Casts to ResultInfo; any other type would throw ClassCastException.
                            handleResult((ResultInfo) response, id);
                        }
                    });
        }
    }
}
