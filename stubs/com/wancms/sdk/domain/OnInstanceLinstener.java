// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.domain;

/** Told when the SDK instance is ready. */
public interface OnInstanceLinstener {
    void InstanceSuccess();
}
