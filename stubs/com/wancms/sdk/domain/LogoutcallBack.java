// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.domain;

/** Tells a logout happened; it carries nothing. */
public class LogoutcallBack {
}
