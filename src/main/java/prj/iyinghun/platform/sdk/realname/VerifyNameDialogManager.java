package prj.iyinghun.platform.sdk.realname;

import java.util.ArrayList;
import java.util.List;

import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;

/**
 * Shows the real-name prompt and form, and tells every bound callback how it ended.
 */
public class VerifyNameDialogManager {

    private static final VerifyNameDialogManager instance = new VerifyNameDialogManager();
    private final List<OnVerifyNameCallBack> callBacks = new ArrayList<>();

    public interface OnVerifyNameCallBack {
        void cancel();

        void sure();
    }

    public static VerifyNameDialogManager getInstance() {
        return instance;
    }

    public void bind(OnVerifyNameCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void unbind(OnVerifyNameCallBack callBack) {
        callBacks.remove(callBack);
    }

    public void show(VerifyNameHintEntity entity) {
        // TODO(realname)
    }
}
