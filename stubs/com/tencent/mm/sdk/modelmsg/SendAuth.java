// Stand-in for the WeChat SDK (legacy package com.tencent.mm.sdk), which can't be had here; written from its callers.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat sign-in. */
public class SendAuth {
    public static final int TYPE = 1;

    /** The sign-in answer: on success, the code the app trades for an access token. */
    public static class Resp extends BaseResp {
        public static final String EXTRA_CODE = "wx_auth_code";

        public String code;

        public Resp() {
            super(TYPE);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(EXTRA_CODE, code);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(EXTRA_CODE);
        }
    }
}
