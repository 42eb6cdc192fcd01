/*
 * Inflates its form from resources looked up by name through UIManager, and wires OK to submit()
 * and close to dismiss followed by onClose. submit() checks the two fields locally, then signs the
 * parameters and posts them. BindReply either writes the server's message into the prompt line and
 * keeps the form open for another try, or stores the bound name, id card and verify_v3 facts in
 * UserInfo, shows a toast, dismisses the dialog and calls onBound. A network failure also leaves
 * the form open, with a retry prompt. The back key can't cancel it: inside the dialog, only close
 * or a successful bind dismisses it.
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Platform;

/**
 * The platform's real-name form (layout iyh_fx_real_name): name and id card, a prompt line, OK and
 * close. OK with an empty field only shows the prompt; with both filled it binds them to the
 * account (REAL_NAME), keeps the account's new facts in UserInfo and tells the listener. Close
 * tells the listener too.
 */
public class RealNameDialog extends Dialog {

    public interface OnRealNameListener {
        /** The name and id card are bound; data is the account's info from the reply. */
        void onBound(JSONObject data);

        void onClose();
    }

    /**
     * Kept for the success toast.
     */
    private final Activity activity;
    private final EditText nameView;
    private final EditText idCardView;
    private final TextView promptView;
    private final Button closeButton;
    /**
     * May stay null; both the close and the bind paths check for it.
     */
    private OnRealNameListener listener;

    public RealNameDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // The views below are looked up by these names, so the layout must contain every one of
        // them, or the calls on them fail.
        setContentView(UIManager.getLayout(activity, "iyh_fx_real_name"));
        nameView = findViewById(UIManager.getID(activity, "iyh_real_etx_name"));
        idCardView = findViewById(UIManager.getID(activity, "iyh_real_etx_idc"));
        promptView = findViewById(UIManager.getID(activity, "iyh_tv_real_name_prompt"));
        closeButton = findViewById(UIManager.getID(activity, "iyh_real_btn_close"));
        Button okButton = findViewById(UIManager.getID(activity, "iyh_real_btn_ok"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is gone before onClose runs, so anything the listener opens next is not
                // covered by it.
                dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    public void setOnRealNameListener(OnRealNameListener listener) {
        this.listener = listener;
    }

    /** A line shown above the fields (empty hides it). */
    public void setPrompt(CharSequence prompt) {
        promptView.setText(prompt);
        // A null or empty prompt hides the line.
        promptView.setVisibility(TextUtils.isEmpty(prompt) ? View.GONE : View.VISIBLE);
    }

    /** The close button's label, e.g. "下次再说" or "退出游戏". */
    public void setCloseText(String text) {
        // An empty or null text keeps the label the layout defines.
        if (!TextUtils.isEmpty(text)) {
            closeButton.setText(text);
        }
    }

    private void submit() {
        // Trimmed, so a field holding only spaces counts as empty.
        String name = nameView.getText().toString().trim();
        String idCard = idCardView.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            // This replaces whatever prompt was set before.
            setPrompt("请填写真实姓名和身份证号码");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("uid", UserInfo.getInstance().getUid());
        params.put("token", UserInfo.getInstance().getToken());
        params.put("real_name", name);
        params.put("id_card", idCard);
        // The sign is computed last, over every other parameter; a parameter put after this line
        // would not be covered by it.
        params.put("sign", MyCommon.getSign(params));
        // The typed values go to the reply handler as fallbacks for the stored facts.
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.REAL_NAME, params, new BindReply(name, idCard));
    }

    /** Reply of REAL_NAME: {"ret":0,"content":{"data":{account info}}} or {"ret":n,"msg":".."}. */
    private final class BindReply implements OkHttpInterface.CallBack {
        private final String name;
        private final String idCard;

        BindReply(String name, String idCard) {
            this.name = name;
            this.idCard = idCard;
        }

        @Override
        public void onSuccess(int code, Call call, Response response, String body) {
            // A null result is treated as a refused bind and the form stays open.
            JSONObject data = YH_Platform.replyData(body);
            if (data == null) {
                // Shows the server's message, or the default text when there is none.
                setPrompt(YH_Platform.replyMsg(body, "实名认证失败"));
                return;
            }
            UserInfo user = UserInfo.getInstance();
            // The reply's values win, and the typed ones are kept only when the reply lacks that
            // field.
            user.setReal_name(data.optString("real_name", name));
            user.setIdCard(data.optString("id_card", idCard));
            // verify_v3 is optional; when it is absent, the InfoVerifyV3 already in UserInfo is
            // left as it was.
            JSONObject verify = data.optJSONObject("verify_v3");
            if (verify != null) {
                user.setInfoVerify_v3(new Gson().fromJson(verify.toString(), UserInfo.InfoVerifyV3.class));
            }
            MyCommon.showText(activity, "实名认证成功");
            // Dismissed before onBound, the same order as the close path.
            dismiss();
            if (listener != null) {
                listener.onBound(data);
            }
        }

        @Override
        public void onFailure(int code, Call call, String message) {
            Log.e("REAL_NAME fail : " + code + " " + message);
            // The fields keep their text, so the user can press OK again.
            setPrompt("网络异常,请稍后重试");
        }
    }
}
