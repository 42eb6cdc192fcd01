/*
 * Native payment page that shows an order passed as JSON in the "order_info" extra, lets the user
 * choose between two pay types and starts the payment through BuyManager. onCreate binds the
 * views, then parseOrder fills them and selects ALI_TYPE. On OK, invokePay uses the static paying
 * flag so that only one InvokePayTask runs until dismissProgress clears it. That task shows the
 * static progressDialog and passes BuyManager.invokePay a callback that maps the result code onto
 * the callback stored by BuyManager.startBuy. Close, back and an unreadable order report to that
 * same stored callback.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

public class BuyActivity extends Activity implements View.OnClickListener {

	/**
	 * params
	 */
	private static String ORDER_INFO_KEY = "order_info";

	/**
	 * statics
	 */
	private static boolean paying = false;

	/**
	 * fields
	 */
	private TextView titleView;
	private TextView aliTextView;
	private TextView wxTextView;
	private TextView productNameView;
	private TextView amountView;
	
	private ImageView aliIconView;
	private ImageView wxIconView;
	private ImageView aliSelectView;
	private ImageView wxSelectView;
	
	private RelativeLayout aliLayout;
	private RelativeLayout wxLayout;
	
	private Button okButton;
	private Button closeButton;
	
	/**
	 * Defaults to ALI_TYPE (1), matching the selectPayType(ALI_TYPE) call after a successful parse.
	 */
	private int payType = BuyTypes.ALI_TYPE;
	/**
	 * Set from the order in parseOrder; stays -1 if parsing fails before that point.
	 */
	private int amount = -1;
	Activity activity;

	private String tag = getClass().getSimpleName();
	/**
	 * Order fields from the extra; OK turns them back into JSON for the payment call.
	 */
	private HashMap<String, Object> orderParams;
	/**
	 * Static so that the static dismissProgress, called from the payment callback, can reach it.
	 */
	static ProgressDialog progressDialog;

	/**
	 * Sets JavaInterface's type to 1000 for ALI_TYPE and 2000 for WX_TYPE; any other value sets
	 * nothing.
	 */
	static PayType.BuyType toBuyType(int payType) {
		if(payType==BuyTypes.ALI_TYPE){
			JavaInterface.setType(1000);
		}else if(payType==BuyTypes.WX_TYPE){
			JavaInterface.setType(2000);
		}
		return PayType.BuyType.UNKNOWN;
	}

	final class BuyTypes {
		private static final int ALI_TYPE = 1;
		private static final int WX_TYPE = 20;

		private BuyActivity activity;

		private BuyTypes(){

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Layout and view IDs are looked up by name through UIManager. bindViews must follow
		// setContentView, and parseOrder must follow bindViews because it writes to the bound
		// views.
		setContentView(UIManager.getLayout(BuyActivity.this, "iyh_activity_buy"));
		bindViews();
		parseOrder();
	}

	private void bindViews() {
		titleView = findViewById(UIManager.getID(BuyActivity.this, "iyh_tv_buy_head_title"));
		aliTextView = findViewById(UIManager.getID(BuyActivity.this, "iyh_tv_ali_text"));
		wxTextView = findViewById(UIManager.getID(BuyActivity.this, "iyh_tv_wx_text"));
		
		productNameView = findViewById(UIManager.getID(BuyActivity.this, "iyh_tv_product_name"));
		amountView = findViewById(UIManager.getID(BuyActivity.this, "iyh_tv_product_amount"));
		
		aliIconView = findViewById(UIManager.getID(BuyActivity.this, "iyh_iv_ali_icon"));
		wxIconView = findViewById(UIManager.getID(BuyActivity.this, "iyh_iv_wx_icon"));
		
		aliSelectView = findViewById(UIManager.getID(BuyActivity.this, "iyh_iv_ali_buyment_select"));
		wxSelectView = findViewById(UIManager.getID(BuyActivity.this, "iyh_iv_wx_buyment_select"));
		
		aliLayout = findViewById(UIManager.getID(BuyActivity.this, "iyh_ali_view"));
		wxLayout = findViewById(UIManager.getID(BuyActivity.this, "iyh_wx_view"));
		
		okButton = findViewById(UIManager.getID(BuyActivity.this, "iyh_btn_ok"));
		closeButton = findViewById(UIManager.getID(BuyActivity.this, "iyh_btn_close"));
		
		// Only these four views get this listener; onClick tells them apart by id.
		aliLayout.setOnClickListener(this);
		wxLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	private void parseOrder() {
		Intent intent = getIntent();
		// A null extras bundle, a missing or non-JSON order_info, or a missing product_name or
		// amount throws inside the try and takes the catch path.
		Bundle bundle = intent.getExtras();
		try {
			String orderInfo = bundle.getString(ORDER_INFO_KEY);
			JSONObject jsonData = new JSONObject(orderInfo);

			orderParams = HttpParam.jsonToMap(jsonData);
			// A null map closes the page, reports code 33 to the stored callback and uploads the
			// error.
			if (null == orderParams) {
				finish();
				MyCommon.showText(activity, "订单数据为空");
				JSONObject result = MyCommon.jsonData("创建订单失败,订单数据为空", "", 33, tag + ",onBackPressed()");
				BuyManager.getInstance().getCallback().onFinished(33, result);
				CrashReporter.getInstance().uploadErrInfo("原生支付-订单数据为空", "获取订单数据为空", true);
			} else {
				String productName = orderParams.get("product_name").toString();
				// amount must be an integer string; the view shows it divided by 100, so 600
				// displays as "6.0" and "6.5" throws.
				amount = Integer.valueOf(orderParams.get("amount").toString());
		
                productNameView.setText(productName);
                amountView.setText(String.valueOf(amount/100.0));
                
				// Fixed labels are kept URL-encoded and decoded as UTF-8 here.
				titleView.setText(URLDecoder.decode("%E5%85%85%E5%80%BC%E4%B8%AD%E5%BF%83", "UTF-8"));
				aliTextView.setText(URLDecoder.decode("%E6%94%AF%E4%BB%98%E5%AE%9D", "UTF-8"));
				wxTextView.setText(URLDecoder.decode("%E5%BE%AE%E4%BF%A1%E6%94%AF%E4%BB%98", "UTF-8"));
				okButton.setText(URLDecoder.decode("%E7%A1%AE%E5%AE%9A%E5%85%85%E5%80%BC", "UTF-8"));
				
				aliIconView.setImageDrawable(UIManager.getDrawableImg(BuyActivity.this, "iyh_buy_type_icon_01.png"));
				wxIconView.setImageDrawable(UIManager.getDrawableImg(BuyActivity.this, "iyh_buy_type_icon_02.png"));
				
				closeButton.setBackgroundDrawable(UIManager.getDrawableImg(BuyActivity.this, "iyh_btn_close.png"));
				
				// Marks the default choice so that it matches payType's initial value.
				selectPayType(BuyTypes.ALI_TYPE);
			}
		} catch (Throwable e) {
			// finish only schedules the close, so the toast, the code 33 callback and the crash
			// report still run.
			e.printStackTrace();
			finish();
			MyCommon.showText(activity, "订单数据异常");
			JSONObject result = MyCommon.jsonData("创建订单失败,订单数据异常", "", 33, tag + ",onBackPressed()");
			BuyManager.getInstance().getCallback().onFinished(33, result);
			CrashReporter.getInstance().reportThrowableWithFlag("原生支付-订单数据异常", e, true);
		}
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		// Separate ifs compare the clicked view's id with each bound view.
		if (resId == aliLayout.getId()) {
			payType = BuyTypes.ALI_TYPE;
			selectPayType(payType);
		}
		if(resId == wxLayout.getId()){
			payType = BuyTypes.WX_TYPE;
			selectPayType(payType);
		}

		// Sends the current payType with the order rebuilt as JSON.
		if (resId == okButton.getId()) {
			final String orderJson = HttpParam.map2JsonString(orderParams);
			invokePay(payType,orderJson);
		}
		if(resId == closeButton.getId()){
			// Closing reports code 34 with a msg object from buildMsgJson.
			finish();
			BuyManager.getInstance().getCallback().onFinished(34, buildMsgJson("支付取消"));
		}
	}

	private void selectPayType(int type) {
		// Both marks are reset first, so one mark shows for ALI_TYPE or WX_TYPE and none for any
		// other value.
		aliSelectView.setBackgroundDrawable(UIManager.getDrawableImg(BuyActivity.this, "iyh_buyment_unselect.png"));
		wxSelectView.setBackgroundDrawable(UIManager.getDrawableImg(BuyActivity.this, "iyh_buyment_unselect.png"));
		if (type == BuyTypes.ALI_TYPE) {
			aliSelectView.setBackgroundDrawable(UIManager.getDrawableImg(BuyActivity.this, "iyh_buyment_select.png"));
		}
		else if(type == BuyTypes.WX_TYPE){
			wxSelectView.setBackgroundDrawable(UIManager.getDrawableImg(BuyActivity.this, "iyh_buyment_select.png"));
		}
	}
	
	private void invokePay(final int payType, final String orderJson) {
		// 支付进行中时忽略重复点击
		if (!paying) {
			paying = true;
			// Called from the click handler on the UI thread, so the task runs at once. paying
			// stays true until the task's callback or its catch calls dismissProgress.
			runOnUiThread(new InvokePayTask(this, payType, orderJson));
		}
	}

	/**
	 * Static nested task that holds its page in an explicit field instead of an implicit outer
	 * reference.
	 */
	private static final class InvokePayTask implements Runnable {

		private String orderJson;
		private int payType;

		InvokePayTask(BuyActivity activity, int type, String json) {
			this.buyActivity = activity;
			payType = type;
			orderJson = json;
		}

		public final void run() {
			Log.d("BuyActivity, invokePay");
			try {
				// The dialog is indeterminate and not cancelable, so it stays until
				// dismissProgress; its message is given as escaped text.
				BuyActivity.progressDialog = ProgressDialog.show(buyActivity.activity, null, "\u52AA\u529B\u52A0\u8F7D\u4E2D\uFF0C\u8BF7\u7A0D\u5019\u2026\u2026", true, false);
				// toBuyType also sets JavaInterface's type before BuyManager creates the payer.
				final PayType.BuyType buyType = BuyActivity.toBuyType(payType);
				// Reparsing the order here sends a malformed string to the catch below.
				final JSONObject jsonObject = new JSONObject(orderJson);
				BuyManager.getInstance().invokePay(buyActivity.activity, buyType, jsonObject, new ICallback() {
					@Override
					public final void onFinished(int code, JSONObject result) {
						Log.i("BuyActivity" + ", buy finished. retCode: " + code + ", data: " + result);
						// 32, 33, 34 and 37 pass through to the stored callback; 36 and any other
						// code are reported as 33.
						switch (code) 
						{
							// Success sends a new msg object instead of the payer's result.
							case 32:
								MyCommon.showText(buyActivity.activity, "\u652F\u4ED8\u6210\u529F");
								BuyManager.getInstance().getCallback().onFinished(32, BuyActivity.buildMsgJson("\u652F\u4ED8\u6210\u529F"));
								buyActivity.activity.finish();
								break;
					
							case 33:
								// Shows the payer's msg when present and non-empty, else a fixed
								// text.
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
					
							// The only case that leaves the page open, so once dismissProgress
							// clears paying, OK can be pressed again.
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
						// Runs for every code, hiding the dialog and clearing paying.
						BuyActivity.dismissProgress();
					}
				});
			} 
			catch (Throwable e) 
			{
				// This path does not call the stored callback itself and keeps the page open;
				// dismissProgress enables OK again.
				MyCommon.showText(buyActivity.activity, "\u83B7\u53D6\u8BA2\u5355\u53C2\u6570\u51FA\u9519");
				e.printStackTrace();
				Log.e("WebViewActivity" + ", invokePay error: " + e.getMessage());
				BuyActivity.dismissProgress();
				CrashReporter.getInstance().reportThrowableWithFlag("\u539F\u751F\u652F\u4ED8-\u83B7\u53D6\u8BA2\u5355\u53C2\u6570\u51FA\u9519", e, true);
			}
		}

		/**
		 * Its activity field is the Context for the dialog, toasts and payment call.
		 */
		private final BuyActivity buyActivity;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the resume to the payer chosen in the last invokePay.
		BuyManager.getInstance().notifyResume(this);
		
	}

	/**
	 * Static so that the payment callback can call it without a page reference; errors while
	 * dismissing are caught and printed.
	 */
	public static void dismissProgress() {
		try {
			// paying is cleared only here, also when the dialog is no longer showing.
			paying = false;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super closes the page, then code 34 is reported as a cancel.
		super.onBackPressed();
		JSONObject result = MyCommon.jsonData("支付取消", "", 34, tag + ",onBackPressed()");
		BuyManager.getInstance().getCallback().onFinished(34, result);
	}
	
	/**
	 * Always returns an object with "msg": the given text, or "" when it is null or empty.
	 */
	public static JSONObject buildMsgJson(String message) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("msg", "");
			if (!TextUtils.isEmpty(message))
				ret.put("msg", message);
		} catch (Exception e) {

		}
		return ret;
	}

}
