/*
 * Receives WeChat SDK callbacks for login and fetches the user's data in two network steps. A
 * successful auth response yields a code, which buildAccessTokenUrl puts into the static
 * accessTokenUrl. requestAccessToken sends the reply to tokenHandler under "token".
 * startUserInfoFlow turns that reply into userInfoUrl and starts a thread whose requestUserInfo
 * result goes to userHandler under "user". Each handler is created before its thread starts, and
 * denied, cancelled or other responses set result code 401 and close the activity.
 */
package com.talroren.clsg.yidezhonglian.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wancms.sdk.util.BaseApplication;
import com.wancms.sdk.util.HttpUtil;
import com.wancms.sdk.util.Logger;
import com.wancms.sdk.util.WxConfig;
import com.wancms.sdk.wxapi.TokenHandler;
import com.wancms.sdk.wxapi.TokenRunnable;
import com.wancms.sdk.wxapi.UserInfoHandler;
import com.wancms.sdk.wxapi.UserInfoRunnable;

import java.net.URLEncoder;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private Context context = this;
	private IWXAPI wxApi;

	private static final String TAG = "WXEntryActivity";

	private static String accessTokenUrl;
	private Thread tokenThread;
	private Thread userThread = null;
    private Handler tokenHandler;
	private Handler userHandler;
	private JSONObject userInfo;
	private static String openId;
	private String userInfoUrl;

	/**
	 * Replaces the APPID, SECRET and CODE placeholders with URL-encoded values; a code "ab c" goes
	 * in as "ab+c". The result is also kept in the static accessTokenUrl, which requestAccessToken
	 * reads, so this must run first.
	 */
	public static String buildAccessTokenUrl(String code) {
		accessTokenUrl = WxConfig.tokenUrlTemplate.replace("APPID", urlEncode(WxConfig.appId));
		accessTokenUrl = accessTokenUrl.replace("SECRET", urlEncode(WxConfig.appSecret));
		accessTokenUrl = accessTokenUrl.replace("CODE", urlEncode(code));
		return accessTokenUrl;
	}

	/**
	 * Fills ACCESS_TOKEN and OPENID the same way but, unlike the token URL, stores nothing.
	 */
	public static String buildUserInfoUrl(String accessToken, String openId) {
		return WxConfig.userInfoUrlTemplate.replace("ACCESS_TOKEN", urlEncode(accessToken))
					.replace("OPENID", urlEncode(openId));
	}

	// 请求Token信息
	public void requestAccessToken() {
		// An HTTP failure is only printed, and then no message is sent, so tokenHandler never runs
		// for this login.
		try {
			
			//向服务器请求第三方登录信息
			String token = HttpUtil.getInstance().request(accessTokenUrl);
			
			//这里是获取到的微信第三方登录后的openid 、access_token 、
			Logger.msg("第三方登录url="+accessTokenUrl);
			Logger.msg("第三方登录获取openid=" + token);
			// The raw reply text travels in the message bundle under the key "token".
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("token", token);
			Logger.msg("bundle数据=" + data.getString("token"));
			msg.setData(data);
			tokenHandler.sendMessage(msg);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 对URL参数进行UTF-8编码，失败时返回原值
	public static String urlEncode(String value) {
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	// 用于获取微信信息的线程
	public Runnable tokenRunnable = new TokenRunnable(this);

	// 获取token后的动作
	private void initTokenHandler() {
		tokenHandler = new TokenHandler(this);
	}

	// 获取用户信息后所要进行的动作
	private void initUserHandler() {
		userHandler = new UserInfoHandler(this);
	}

	// 请求用户信息

	public Runnable userRunnable = new UserInfoRunnable(this);

	// 请求用户信息
	public void requestUserInfo() {
		try {
			
			
			// Reads userInfoUrl, which startUserInfoFlow sets before starting this request's
			// thread.
			String info = HttpUtil.getInstance().request(userInfoUrl);
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("user", info);
			msg.setData(data);
			userHandler.sendMessage(msg);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the reply is not JSON or lacks access_token or openid, the error is printed and the
	 * thread still starts with whatever userInfoUrl held before, null on first use.
	 */
	public void startUserInfoFlow(String token) {
		// 用token应答里的access_token和openid拼出用户信息URL
		try {
			JSONObject reply = new JSONObject(token);
			userInfoUrl = buildUserInfoUrl(reply.getString("access_token"), reply.getString("openid"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取用户信息后所要进行的动作
		initUserHandler();

		// 获取用户信息的线程
		userThread = new Thread(userRunnable);
		// The handler already exists by now, so requestUserInfo has a target for its message.
		userThread.start();
	}


	private void showMessageAndFinish(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The third argument turns off the SDK's signature check for this app id.
		wxApi = WXAPIFactory.createWXAPI(this, WxConfig.appId, false);
		// Dispatches the launching intent to onReq or onResp of this activity.
		wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent in step with the newest intent before it is handled.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are not handled; the activity simply closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		//第三方登录，向服务器请求登录信息
    	if (resp==null) {
			return;
		}
		// Kept in the shared BaseApplication field so other code can read the latest response.
		BaseApplication.wxResp = resp ;


		// Only ERR_OK keeps the activity open while the token thread runs; every other branch
		// records 401 and finishes.
		switch (BaseApplication.wxResp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			BaseApplication.resultCode = 401 ;
			// 发送被拒绝
			showMessageAndFinish("发送被拒绝");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			BaseApplication.resultCode = 401 ;
			// 发送取消
			showMessageAndFinish("发送取消");
			break;
		case BaseResp.ErrCode.ERR_OK:
			// An ERR_OK response is taken to come from an auth request, so it is read as
			// SendAuth.Resp for its code.
			String code = ( (SendAuth.Resp)BaseApplication.wxResp).code;
			Logger.msg("第三方登录获取code="+code);
			// The return value is not needed, because the static accessTokenUrl now holds the URL.
			buildAccessTokenUrl(code);

			// 获取token后所要做的动作
			initTokenHandler();
			// 获取token
			tokenThread = new Thread(tokenRunnable);
			// tokenHandler was created just before, so requestAccessToken's sendMessage has a
			// target.
			tokenThread.start();
			break;
		default:
			BaseApplication.resultCode = 401 ;
			// 发送返回
			showMessageAndFinish("发送返回");
			break;
		}
	}
}
