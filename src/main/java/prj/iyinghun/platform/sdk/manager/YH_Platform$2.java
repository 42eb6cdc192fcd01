package prj.iyinghun.platform.sdk.manager;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Reply of the order request (GET_ORDER_URL): 38 with the order, else the server's message.
 */
public class YH_Platform$2 implements OkHttpInterface.CallBack {

    private final YH_Platform platform;
    private final ICallback callback;

    public YH_Platform$2(YH_Platform platform, ICallback callback) {
        this.platform = platform;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, Call call, Response response, String data) {
        // TODO(core/pay)
    }

    @Override
    public void onFailure(int code, Call call, String message) {
        // TODO(core/pay)
    }
}
