/*
 * Handles WeChat SDK callbacks for payments and stores a pay response for other code to read.
 * onCreate and onNewIntent hand each intent to the SDK, which calls onResp.
 */
package com.talroren.clsg.yidezhonglian.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wancms.sdk.util.BaseApplication;
import com.wancms.sdk.util.WxConfig;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private Context context = this;
	private IWXAPI wxApi;

	private static final String TAG = "WXPayEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the two-argument factory with the same app id as the login entry.
		wxApi = WXAPIFactory.createWXAPI(this, WxConfig.appId);
		wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		// 如果使用微信支付，分享等返回信息
		if(BaseApplication.payType != null
				&& "WeChatPay".equals(BaseApplication.payType)){
			if (resp!=null) {
				// 5: 微信支付回调
				if (resp.getType() == 5) {
					// Only a pay response replaces the shared wxResp, and only then does the
					// activity close.
					BaseApplication.wxResp = resp ;
					this.finish();

				}
			}
		}
	}
}
