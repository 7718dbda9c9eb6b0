/*
 * Shows a VIP purchase screen, pays for the chosen card through WeChat Pay or Alipay, and then
 * returns the user to the screen that opened it. onCreate reads the type, cardId, money and from
 * extras, fills the product and price views, and registers the WeChat API. The pay button calls
 * startPay, which picks a signing URL by vipType and channel and posts the card id to the server.
 * The signed order in the reply goes either to the WeChat client, whose result comes back through
 * onResp, or to an Alipay PayTask on a worker thread, whose result comes back through
 * handlePayResult on the UI thread. Both success paths end in hideStatusBarIfNeeded, which
 * broadcasts a profile update and starts the caller screen with isVIP set.
 */
package com.mivivel.wish.wxapi;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.AuditingActivity;
import com.mivivel.wish.activity.BaseActivity;
import com.mivivel.wish.activity.CollegeDetailActivity;
import com.mivivel.wish.activity.CollegeProbabilityActivity;
import com.mivivel.wish.activity.EnrollActivity;
import com.mivivel.wish.activity.IntelligentSubmitActivity;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.MainActivity;
import com.mivivel.wish.activity.PlanCollegeActivity;
import com.mivivel.wish.activity.PlanCollegeDetailActivity;
import com.mivivel.wish.activity.PlanMajorDetailActivity;
import com.mivivel.wish.activity.PlanSelectCollegeActivity;
import com.mivivel.wish.activity.PredictProbabilityActivity;
import com.mivivel.wish.activity.ProbabilitySelectCollegeActivity;
import com.mivivel.wish.activity.SelectProgramActivity;
import com.mivivel.wish.activity.StrategyActivity;
import com.mivivel.wish.activity.VideoActivity;
import com.mivivel.wish.activity.VolunteerCollegeDetailActivity;
import com.mivivel.wish.activity.VolunteerMajorDetailActivity;
import com.mivivel.wish.activity.VolunteerPlanActivity;
import com.mivivel.wish.activity.VolunteerZJPlanActivity;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.model.AliPayOrderInfo;
import com.mivivel.wish.model.PersonMsg;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WXPayOrderInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.utils.alipay.PayResult;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Also acts as the WeChat event handler: handleIntent, called both at creation and on each new
 * intent, dispatches pay results to onResp.
 */
public class WXPayEntryActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
	
	/**
	 * Prints at least one integer digit and exactly two decimals; for example, money 1990 divided
	 * by 100 prints as 19.90, and money 5 prints as 0.05.
	 */
	public static final DecimalFormat moneyFormat = new DecimalFormat("######0.00");
	
	private IWXAPI wxApi;
	
	private TextView productTypeView;
	private TextView productMoneyView;
	
	private RelativeLayout weixinPayLayout;
	private RelativeLayout aliPayLayout;
	private ImageView weixinSelectIcon;
	private ImageView aliSelectIcon;
	
	private Button payButton;
	/**
	 * Id of the card being bought, sent as the id form field to the signing endpoint.
	 */
	private long cardId;
	/**
	 * Price read from the money extra; here it is only divided by 100 for display and is never
	 * sent with the request.
	 */
	private long money;
	/**
	 * 1 is labelled gold, 2 green and 10 video; 10 also selects the video signing endpoints in
	 * startPay.
	 */
	private int vipType;
	/**
	 * Chooses the screen hideStatusBarIfNeeded returns to; unlisted values fall back to
	 * MainActivity.
	 */
	private int fromPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pay);
		
		findViewById(R.id.action_back).setOnClickListener(this);
		((TextView) findViewById(R.id.action_title)).setText(R.string.title_activity_pay);
		
		productTypeView = (TextView) findViewById(R.id.product_type);
		productMoneyView = (TextView) findViewById(R.id.product_money);
		
		weixinPayLayout = (RelativeLayout) findViewById(R.id.weixin_pay);
		aliPayLayout = (RelativeLayout) findViewById(R.id.ali_pay);
		weixinPayLayout.setOnClickListener(this);
		aliPayLayout.setOnClickListener(this);
		
		weixinSelectIcon = (ImageView) findViewById(R.id.weixin_select);
		aliSelectIcon = (ImageView) findViewById(R.id.zhifubao_select);
		// WeChat is the default channel. onClick keeps exactly one icon selected, and at pay time
		// the selected state of weixinSelectIcon alone decides the channel.
		weixinSelectIcon.setSelected(true);
		aliSelectIcon.setSelected(false);
		
		payButton = (Button) findViewById(R.id.pay_btn);
		payButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		// Missing extras give vipType 1, cardId 0, money 0 and fromPage 0, and fromPage 0 routes
		// to MainActivity after success.
		vipType = intent.getIntExtra("type", 1);
		cardId = intent.getLongExtra("cardId", 0);
		money = intent.getLongExtra("money", 0);
		fromPage = intent.getIntExtra("from", 0);
		
		// Any vipType other than 1, 2 or 10 leaves the product label as the layout defines it.
		if(vipType == 2) {
			productTypeView.setText(getString(R.string.vip_type_green));
		} else if(vipType == 1) {
			productTypeView.setText(getString(R.string.vip_type_gold));
		} else if (vipType == 10) {
			productTypeView.setText(getString(R.string.vip_type_video));
		}
		// 1.0f * money forces float division, so 1990 becomes 19.9 and the format renders it as
		// 19.90.
		String moneyMsg = getString(R.string.vip_product_pay_tip) + moneyFormat.format((1.0f * money / 100));
		SpannableString spStr = new SpannableString(moneyMsg);
		// Everything from character index 4 to the end is colored orange, so only the first four
		// characters of the tip keep the default color, and the rest of the tip plus the amount is
		// highlighted.
		spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9900"))
				, 4
				, moneyMsg.length()
				, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		productMoneyView.setText(spStr);
		
		// The app is registered before handleIntent runs, so when the activity is launched by the
		// WeChat client with a pay result, that result is dispatched to onResp immediately.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest launch; handleIntent then routes a
		// result delivered to the reused instance on to onResp.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
	
	/**
	 * Posts the card id as a form with the session sn and app info headers; when a signed order
	 * comes back, the Alipay SDK is run off the UI thread.
	 */
	private void requestAlipayOrder(long id, String requestUrl) {
		final String sn = WishPreferences.getSn();
		
		// Without a stored sn, the user is sent to LoginActivity, this screen closes, and no
		// request is made.
		if(TextUtils.isEmpty(sn)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id + "");
		
		((PostFormBuilder) HttpUtils.post().url(requestUrl)
						.addHeader("Content-Type", "application/x-www-form-urlencoded")
						.addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()))
						.params(params)
						.build()
						.execute(new JsonCallback() {
							public void handleResult(ResultInfo info, int requestId) {
								LogConfig.parseCode("===========alipay signer=" + info.result);
								// A reply that is missing, has a status other than 1, or has no
								// result ends here. The server message is shown only when status
								// is 0 and msg is non-empty; otherwise a generic failure toast
								// appears.
								if(info == null || info.status != 1 || info.result == null) {
									if (info != null && info.status == 0 && !TextUtils.isEmpty(info.msg)) {
										TipUtils.showToast(WXPayEntryActivity.this, info.msg);
									} else {
										Toast.makeText(WXPayEntryActivity.this, "开通失败，请重新尝试", Toast.LENGTH_SHORT).show();
									}
									return;
								}
								
								final AliPayOrderInfo orderInfo = JSONObject.parseObject(info.result.toString(), AliPayOrderInfo.class);
								// A result that does not parse or has an empty order string ends
								// without any toast.
								if(orderInfo == null || TextUtils.isEmpty(orderInfo.order)) {
									return;
								}
								
								// payV2 blocks while the Alipay flow runs, so it is called on a
								// new thread; the result map is posted back with runOnUiThread
								// because handlePayResult shows toasts and starts activities.
								Thread alipayThread = new Thread() {
									@Override
									public void run() {
										PayTask aliPay = new PayTask(WXPayEntryActivity.this);
										
										// 调用支付接口
										final Map<String, String> result = aliPay.payV2(orderInfo.order, true);
										runOnUiThread(new Runnable() {
											public void run() {
												handlePayResult(result);
											}
										});
									}
								};
								alipayThread.start();
							}
							@Override
							public void onError(Call call, Exception e, int requestId) {
								if(!NetworkErrorHandler.handleError(WXPayEntryActivity.this, e)) {
									TipUtils.showToast(WXPayEntryActivity.this, getString(R.string.other_error));
								}
							}
							@Override
							public void onResponse(Object outbean, int requestId) {
								// The callback delivers the parsed body as an Object, which is
								// cast to ResultInfo and handled in handleResult.
								handleResult((ResultInfo) outbean, requestId);
							}
							@Override
							public void onBefore(Request request, int requestId) {
								super.onBefore(request, requestId);
								// showLoading here and hideLoading in onAfter bracket the request.
								showLoading();
							}
							@Override
							public void onAfter(int requestId) {
								// Re-enables the pay button that onClick disabled before the
								// request was sent.
								super.onAfter(requestId);
								hideLoading();
								payButton.setEnabled(true);
							}
						});
	}
	
	/**
	 * Wraps the SDK map in PayResult. Only resultStatus 9000 leads to hideStatusBarIfNeeded; any
	 * other status, or a null map, shows the failure toast.
	 */
	private void handlePayResult(Map<String, String> result) {
		if(result != null) {
			PayResult payResult = new PayResult(result);
			payResult.parse();
			if(TextUtils.equals(payResult.getResultStatus(), "9000")) {
				hideStatusBarIfNeeded();
			} else {
				Toast.makeText(this, "开通失败，请重新尝试", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "开通失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Follows the same request flow as requestAlipayOrder, but copies the signed fields into a
	 * PayReq for the WeChat client; the payment outcome arrives later in onResp, not in this
	 * callback.
	 */
	private void requestWxOrder(long id, String requestUrl) {
		final String sn = WishPreferences.getSn();
		
		if(TextUtils.isEmpty(sn)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id + "");
		
		((PostFormBuilder) HttpUtils.post().url(requestUrl)
						.addHeader("Content-Type", "application/x-www-form-urlencoded")
						.addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()))
						.params(params)
						.build()
						.execute(new JsonCallback() {
							public void handleResult(ResultInfo info, int requestId) {
								LogConfig.parseCode("===========weixin pay signer=" + info.result);
								if(info == null || info.status != 1 || info.result == null) {
									if (info != null && info.status == 0 && !TextUtils.isEmpty(info.msg)) {
										Toast.makeText(WXPayEntryActivity.this, info.msg, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(WXPayEntryActivity.this, "开通失败，请重新尝试", Toast.LENGTH_SHORT).show();
									}
									return;
								}
								
								final WXPayOrderInfo orders = JSONObject.parseObject(info.result.toString(), WXPayOrderInfo.class);
								// Unlike the Alipay path, a missing order here shows a server
								// error toast.
								if(orders == null || orders.order == null) {
									Toast.makeText(WXPayEntryActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
									return;
								}
								
								// Each PayReq field is copied unchanged from the server-signed
								// order, with pkg mapped to packageValue; extData is a fixed label
								// carried through the WeChat round trip.
								PayReq request = new PayReq();
								request.appId = orders.order.appid;
								request.partnerId = orders.order.partnerid;
								request.prepayId = orders.order.prepayid;
								request.nonceStr = orders.order.noncestr;
								request.timeStamp = orders.order.timestamp;
								request.packageValue = orders.order.pkg;
								request.sign = orders.order.sign;
								request.extData = "开通VIP";
								// sendReq only hands the request to the WeChat client; the result
								// returns through handleIntent and onResp.
								wxApi.sendReq(request);
							}
							@Override
							public void onError(Call call, Exception e, int requestId) {
								if(!NetworkErrorHandler.handleError(WXPayEntryActivity.this, e)) {
									TipUtils.showToast(WXPayEntryActivity.this, getString(R.string.other_error));
								}
							}
							@Override
							public void onResponse(Object outbean, int requestId) {
								handleResult((ResultInfo) outbean, requestId);
							}
							@Override
							public void onBefore(Request request, int requestId) {
								super.onBefore(request, requestId);
								showLoading();
							}
							@Override
							public void onAfter(int requestId) {
								super.onAfter(requestId);
								hideLoading();
								payButton.setEnabled(true);
							}
						});
	}
	
	/**
	 * Requests started from WeChat are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogConfig.parseCode("====onPayFinish, errCode = " + resp.errCode);
		
		// Only pay responses are handled. errCode 0 counts as success; any other code, including a
		// user cancel, shows a result dialog and leaves the user on this screen with the pay
		// option still available.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if(resp.errCode == 0) {
				hideStatusBarIfNeeded();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.weixin_pay_result_tip);
				builder.setMessage(getString(R.string.wxpay_result_callback_msg));
				builder.show();
			}
		}
	}
	
	/**
	 * Posts a PersonMsg with update set on EventBus2 so listeners can refresh profile data, shows
	 * a success toast, starts the screen chosen by fromPage with CLEAR_TOP and isVIP true, and
	 * finishes this activity.
	 */
	public void hideStatusBarIfNeeded() {
		PersonMsg msg = new PersonMsg();
		msg.update = true;
		EventBus2.getInstance().post(msg);
		Toast.makeText(this, "开通成功", Toast.LENGTH_SHORT).show();
		Intent intent = null;
		// 1 and 2 go to EnrollActivity; 3, 4 and 14 go to CollegeDetailActivity; 8 and 16 go to
		// MainActivity; 5, 11 and any other unlisted value reach MainActivity through the final
		// else. CLEAR_TOP brings an existing instance of the target in the back stack to the top
		// and closes the screens above it.
		if (fromPage == 1) {
			intent = new Intent(this, EnrollActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (fromPage == 2) {
            intent = new Intent(this, EnrollActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 3) {
            intent = new Intent(this, CollegeDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 4) {
            intent = new Intent(this, CollegeDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 6) {
            intent = new Intent(this, CollegeProbabilityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 7) {
            intent = new Intent(this, ProbabilitySelectCollegeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 8) {
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 9) {
            intent = new Intent(this, PlanCollegeDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 10) {
            intent = new Intent(this, PlanMajorDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 12) {
            intent = new Intent(this, VolunteerCollegeDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 13) {
            intent = new Intent(this, VolunteerMajorDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 14) {
            intent = new Intent(this, CollegeDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 15) {
            intent = new Intent(this, PredictProbabilityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 16) {
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 17) {
            intent = new Intent(this, StrategyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 18) {
            intent = new Intent(this, PlanCollegeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 19) {
            intent = new Intent(this, PlanSelectCollegeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 20) {
            intent = new Intent(this, AuditingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Only this route forwards vipType, under the productType key.
            intent.putExtra("productType", vipType);
        } else if (fromPage == 21) {
            intent = new Intent(this, SelectProgramActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 22) {
            intent = new Intent(this, IntelligentSubmitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (fromPage == 23) {
			intent = new Intent(this, VolunteerZJPlanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (fromPage == 24) {
			intent = new Intent(this, VolunteerPlanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (fromPage == 51) {
			intent = new Intent(this, VideoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Every branch assigns intent, so it is non-null here, and isVIP true reaches whichever
		// screen is started.
		intent.putExtra("isVIP", true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * type 1 means WeChat and 2 means Alipay. vipType 10 selects the video endpoints and every
	 * other vipType the general ones; any other type sends nothing.
	 */
	public void startPay(long id, int type, int vipType) {
		if (vipType == 10) {
			if (type == 1) {
				String weixinPayUrl = "https://api.payserver.example/api/2.0/trade/pay/wx/video/sign.json";
				requestWxOrder(id, weixinPayUrl);
			} else if (type == 2) {
				String alipayRrl = "https://api.payserver.example/api/2.0/trade/pay/ali/video/sign.json";
				requestAlipayOrder(id, alipayRrl);
			}
		} else {
			if (type == 1) {
				String weixinPayUrl = "https://api.payserver.example/api/2.0/trade/pay/wx/sign.json";
				requestWxOrder(id, weixinPayUrl);
			} else if (type == 2) {
				String alipayRrl = "https://api.payserver.example/api/2.0/trade/pay/ali/sign.json";
				requestAlipayOrder(id, alipayRrl);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.weixin_pay:
			weixinSelectIcon.setSelected(true);
			aliSelectIcon.setSelected(false);
			break;
		case R.id.ali_pay:
			weixinSelectIcon.setSelected(false);
			aliSelectIcon.setSelected(true);
			break;
		case R.id.pay_btn:
			// Disabled before the request to stop a second submission; the request callbacks
			// re-enable it in onAfter, while the login redirect closes the screen instead.
			payButton.setEnabled(false);
			if(weixinSelectIcon.isSelected()) {
                startPay(cardId, 1, vipType);
			} else {
                startPay(cardId, 2, vipType);
			}
			break;
		}
	}

}
