/*
 * Singleton that starts a purchase and drives the chosen payer. startBuy stores the caller's
 * ICallback, decodes encodedScheme into payScheme, hands the order JSON to JavaInterface, and
 * opens BuyActivity or WebViewActivity depending on ChannelManager's isBuyActivity. The opened
 * page then calls invokePay, which resets PayType, creates a ProductPayer for the buy type and
 * runs it with the order taken either from the JSON or from the WebView page. notifyResume
 * forwards page resumes to that payer, and the pages report final results through getCallback.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.product.ProductPayer;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;

/**
 * 支付管理器<br>
 * 处理支付的逻辑<br>
 * 
 */
public final class BuyManager {

    private boolean started = false;
    /**
     * Replaced on each startBuy and null before the first one, so pages that call getCallback
     * depend on startBuy having run.
     */
    private ICallback callback;
    private ProductPayer productPayer;
    private static BuyManager instance = new BuyManager();
    /**
     * Base64 text that is decoded into payScheme on each startBuy.
     */
    private static String encodedScheme = "d2VpeGluOi8vd2FwL3BheT8=";
    /**
     * Public, and empty until the first startBuy sets it.
     */
    public static String payScheme = "";
    public static BuyManager getInstance() {
        return instance;
    }

    private BuyManager() {
    }
    
    /**
     * 开始支付<br>
     * 原生支付页面或 WebView 支付页面<br>
     * 
     */
    public final void startBuy(Activity activity, HashMap<String, Object> basePaySet, ICallback iCallback) {
        // 设置回调
        callback = iCallback;
        // The decoded bytes become a String in the platform default charset.
        byte schemeBytes[]=android.util.Base64.decode(encodedScheme, android.util.Base64.DEFAULT); 
        payScheme=new String(schemeBytes);
        logAndSetParams(basePaySet);
	    // Built on both paths but used only by the WebView branch. amount is appended as it is,
	    // product_name URL-encoded.
	    String buyUrl = COMMON_URL.URL.BUY_URL+"?total_fee="+basePaySet.get("amount")+"&product="+Uri.encode(String.valueOf(basePaySet.get("product_name")));
	    // The channel flag picks the native page or the WebView page. invokePay checks the same
	    // flag.
	    if(ChannelManager.getInstance().isBuyActivity())
	    { 	
		    // The "order_info" key matches BuyActivity's ORDER_INFO_KEY, which parses this JSON
		    // back into a map.
		    Intent buyIntent = new Intent(activity, BuyActivity.class);
		    buyIntent.putExtra("order_info", HttpParam.map2JsonString(basePaySet));//传递订单信息到原生支付页面
		    activity.startActivity(buyIntent);
    	}
	    else
	    {
	    	Intent buyIntent = new Intent(activity, WebViewActivity.class);
	    	Log.i("buy url: " + buyUrl);
	    	Log.i( "启动 WebViewActivity..................................................");
	    	buyIntent.putExtra("PARAM_URL", buyUrl);    //支付URL
	    	buyIntent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(basePaySet));//传递参数信息道WebView(加载支付页面)
	    	activity.startActivity(buyIntent);
	    }
    }
    
    /**
     * Runs before either page starts, so JavaInterface already holds the order JSON when that page
     * opens.
     */
    private static void logAndSetParams(HashMap<String, Object> basePaySet) {
        Log.i("buy params: " + basePaySet);
        JavaInterface.setPayParams(HttpParam.map2JsonString(basePaySet));

    }
    
    /**
     * BuyActivity reports close, back, failure and payer results through this.
     */
    public final ICallback getCallback() {
        return callback;
    }
    
    /**
     * In the native branch, the JSON is turned back into a map. The WebView branch casts activity
     * to WebViewActivity, so when the channel flag is off the caller must be that page. An unknown
     * type leaves productPayer null, shows a toast and reports the error.
     */
    public final void invokePay(Activity activity, PayType.BuyType buyType, JSONObject jsonObject, ICallback iCallback) {
    	Log.i(getClass().getSimpleName() + ", invokePay(context, buyType, prams), buyType: " + buyType + ", params: " + jsonObject);
    	//初始化支付状态
        PayType.reset();
        //将支付类型转换为实例
        productPayer = PayType.create(buyType);
        // productPayer is kept so notifyResume can reach it until the next invokePay.
        if (productPayer != null) {
        	if(ChannelManager.getInstance().isBuyActivity()) { //原生支付，设置支付参数
        		Log.d(jsonObject.toString());
                productPayer.pay(activity, HttpParam.jsonToMap(jsonObject), iCallback);
        	}else {
				//WebView支付
                productPayer.pay(activity, ((WebViewActivity) activity).getBasicParams(), iCallback);
        	}
        } else {
            // 无法识别的支付类型
            Toast.makeText(activity, "不支持的支付类型", Toast.LENGTH_SHORT).show();
            Log.e("invalid buy type");
            CrashReporter.getInstance().uploadErrInfo("支付-不支持的支付类型", "不支持的支付类型", true);
        }
    }
   
    
    
    /**
     * 其他页面返回时的回调
     */
    private void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
    
    /**
     * android页面生命周期
     */
    public final void notifyResume(Context context) {
        // Does nothing before the first invokePay, or after an unknown pay type left productPayer
        // null.
        if (productPayer != null) {
            // Only the payer from the latest invokePay receives the resume.
            productPayer.onResume();
        }
    }

}
