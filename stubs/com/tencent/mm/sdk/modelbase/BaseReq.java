// Stand-in for the WeChat SDK (legacy package com.tencent.mm.sdk), which can't be had here; written from its callers.
package com.tencent.mm.sdk.modelbase;

/** A request WeChat sends to the app. */
public abstract class BaseReq {
}
