/*
 * Handles the server reply to a recharge anti-addiction check and turns it into a success or error
 * call on the VerifNameLimitHelper. onSuccess reads ret and msg from the JSON body, but it only
 * evaluates payType 3; any other payType leaves the helper without a result. Network failures and
 * unparsable bodies end in the same server-error message.
 */
package prj.iyinghun.platform.sdk.realname;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;

/**
 * @describe：充值防沉迷判别回调
 */
final class RechargeCallback implements OkHttpInterface.CallBack{
    RechargeCallback(VerifNameLimitHelper verifNameLimitHelper, int payType){
        this.helper = verifNameLimitHelper;
        this.payType = payType;

    }
    final  VerifNameLimitHelper helper;
    private int payType;

    @Override
    public void onSuccess(int status, Call call, Response response, String json) {
        int ret;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing ret defaults to 1, which lands in the generic failure branch, and a
            // missing msg defaults to a fixed refusal text.
            ret = jsonObject.optInt("ret", 1);
            String errorMsg = jsonObject.optString("msg", "该账号 暂时不能使用支付功能");
            if(payType == 3) {
                // ret 0 allows the payment. ret 2 shows msg as HTML in a dialog with a single
                // right-hand button. Any other code reports msg with a failure prefix.
                if (ret == 0) {
                    helper.getSuccessResult();
                } else if (ret == 2) {
                    HintDialog bnHintDialog = new HintDialog(YH_Common.getInstance().getLoginActivity());
                    bnHintDialog.setData("", errorMsg);
                    bnHintDialog.isHtmlText(true);
                    bnHintDialog.setOnClick("", "暂不充值");
                    bnHintDialog.setOnClickListener(new HintDialog.OnClickListener() {
                        @Override
                        public void clickLeft() {

                            // Either button closes the dialog before reporting msg unchanged, so
                            // the caller gets the same text the user read.
                            bnHintDialog.closeDialog();
                            helper.getErrorResult(errorMsg);
                        }

                        @Override
                        public void clickRight() {
                            bnHintDialog.closeDialog();
                            helper.getErrorResult(errorMsg);
                        }
                    });
                    bnHintDialog.showDialog();
                } else {
                    helper.getErrorResult("充值失败，" + errorMsg);
                }
            }
        } catch (Exception e) {
            // A response that is not valid JSON ends the check as a server error.
            e.printStackTrace();
            helper.getErrorResult("充值失败 , 服务器异常 请稍候重试");
        }
    }

    @Override
    public void onFailure(int status, Call call, String json) {
        helper.getErrorResult("充值失败 , 服务器异常 请稍候重试");
    }
}
