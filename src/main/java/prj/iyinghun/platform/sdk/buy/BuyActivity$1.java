package prj.iyinghun.platform.sdk.buy;

import android.app.ProgressDialog;
import android.text.TextUtils;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;

/**
 * Runs on the UI thread after OK is pressed. It shows a blocking dialog, starts the payer, and
 * maps the payer's result codes onto the game callback.
 */
final class BuyActivity$1 implements Runnable {

    private String orderJson;
    private int payType;

    BuyActivity$1(BuyActivity activity, int type, String json) {
        this.buyActivity = activity;
        payType = type;
        orderJson = json;
    }

    public final void run() {
        Log.d("BuyActivity, invokePay");
			try {
					// The dialog is indeterminate and not cancelable, so only dismissProgress
					// closes it and clears paying.
					BuyActivity.progressDialog = ProgressDialog.show(buyActivity.activity, null, "\u52AA\u529B\u52A0\u8F7D\u4E2D\uFF0C\u8BF7\u7A0D\u5019\u2026\u2026", true, false);
			final PayType.BuyType buyType = BuyActivity.toBuyType(payType);
			final JSONObject jsonObject = new JSONObject(orderJson);
			BuyManager.getInstance().invokePay2(buyActivity.activity, buyType, jsonObject, new ICallback() {
				@Override
				public final void onFinished(int code, JSONObject result) {
					Log.i("BuyActivity" + ", buy finished. retCode: " + code + ", data: " + result);
					// Codes 32, 34 and 37 keep their code. Codes 33, 36 and any other code reach
					// the game as 33.
					switch (code) 
					{
						case 32:
							MyCommon.showText(buyActivity.activity, "\u652F\u4ED8\u6210\u529F");
							BuyManager.getInstance().getCallback().onFinished(32, BuyActivity.buildMsgJson("\u652F\u4ED8\u6210\u529F"));
							buyActivity.activity.finish();
							break;
				
						case 33:
							// Shows the payer's own msg when present, otherwise a default text.
							if(result.has("msg") && !TextUtils.isEmpty(result.optString("msg")))
							{
								MyCommon.showText(buyActivity.activity, result.optString("msg"));
							}
							else
							{
								MyCommon.showText(buyActivity.activity, "\u652F\u4ED8\u5931\u8D25");
							}
							BuyManager.getInstance().getCallback().onFinished(33, result);
							buyActivity.activity.finish();
							break;
				
						case 34:
							MyCommon.showText(buyActivity.activity, "\u652F\u4ED8\u53D6\u6D88");
							BuyManager.getInstance().getCallback().onFinished(34, result);
							buyActivity.activity.finish();
							break;
				
						// 36 is the only code that keeps the page open, so the user can try again.
						case 36:
							MyCommon.showText(buyActivity.activity, "\u7F51\u7EDC\u5F02\u5E38~");
							BuyManager.getInstance().getCallback().onFinished(33, result);
							break;
				
						case 37:
							MyCommon.showText(buyActivity.activity, "\u652F\u4ED8\u5173\u95ED,\u7ED3\u679C\u8BF7\u4EE5\u6E38\u620F\u5E01\u5230\u8D26\u4E3A\u51C6");
							BuyManager.getInstance().getCallback().onFinished(37, result);
							buyActivity.activity.finish();
							break;
				
						default:
							BuyManager.getInstance().getCallback().onFinished(33, result);
							buyActivity.activity.finish();
							break;
						}
						// Runs for every code, which also lets OK start a new payment.
						BuyActivity.dismissProgress();
						}
					});
				} 
		catch (Throwable e) 
		{
			// A throw before the payer starts keeps the page open and only closes the dialog. The
			// game callback is not called.
			MyCommon.showText(buyActivity.activity, "\u83B7\u53D6\u8BA2\u5355\u53C2\u6570\u51FA\u9519");
			e.printStackTrace();
			Log.e("WebViewActivity" + ", invokePay error: " + e.getMessage());
			BuyActivity.dismissProgress();
			CrashReporter.getInstance().reportThrowableWithFlag("\u539F\u751F\u652F\u4ED8-\u83B7\u53D6\u8BA2\u5355\u53C2\u6570\u51FA\u9519", e, true);
		}
    	
    }

    private final BuyActivity buyActivity;

}
