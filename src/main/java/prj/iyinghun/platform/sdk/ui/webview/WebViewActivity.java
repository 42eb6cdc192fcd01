package prj.iyinghun.platform.sdk.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.BuyActivity;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.buy.PayType;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * A web page of the platform (pay center, game spirit, SVIP) on the URL of the PARAM_URL extra.
 * With a BASIC_PARAMS extra (the order) it is the web pay page: the page's pay button starts the
 * same payer as the native page, and the outcome goes to the callback kept in BuyManager.
 */
public class WebViewActivity extends Activity {

    public static final String PARAM_URL = "PARAM_URL";
    public static final String BASIC_PARAMS = "BASIC_PARAMS";

    private HashMap<String, Object> basicParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String order = getIntent().getStringExtra(BASIC_PARAMS);
        try {
            basicParams = TextUtils.isEmpty(order) ? null : HttpParam.jsonToMap(new JSONObject(order));
        } catch (Exception e) {
            Log.e("WebViewActivity, bad BASIC_PARAMS : " + order);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JavaInterface(this), "JavaInterface");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(PARAM_URL));
    }

    public HashMap<String, Object> getBasicParams() {
        return basicParams;
    }

    /** The page asked to pay with type 1000 (Alipay) or 2000 (WeChat). */
    void invokePay(int type) throws JSONException {
        Log.i("WebViewActivity, invokePay type : " + type);
        if (basicParams == null) {
            Log.e("WebViewActivity, no order on this page");
            return;
        }
        JavaInterface.setType(type);
        BuyManager.getInstance().invokePay(this, PayType.BuyType.UNKNOWN, new JSONObject(JavaInterface.getPayParams()), new ICallback() {
            @Override
            public void onFinished(int code, JSONObject result) {
                Log.i("WebViewActivity, buy finished. retCode: " + code + ", data: " + result);
                MyCommon.showText(WebViewActivity.this, result.optString("msg"));
                // As on the native page: 32, 34 and 37 keep their code, the rest reach the game as
                // 33, and only a network error (36) keeps the page open for another try.
                BuyManager.getInstance().getCallback().onFinished(code == 32 || code == 34 || code == 37 ? code : 33, result);
                if (code != 36) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BuyManager.getInstance().notifyResume(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (basicParams != null) {
            BuyManager.getInstance().getCallback().onFinished(34, BuyActivity.buildMsgJson("支付取消"));
        }
    }
}
