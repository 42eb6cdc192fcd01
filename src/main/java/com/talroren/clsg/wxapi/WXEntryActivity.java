/*
 * Declares no members, so all behaviour comes from the activity it extends.
 */
package com.talroren.clsg.wxapi;

public class WXEntryActivity extends com.norlatro.layout.demo.wxapi.WXEntryActivity {
}
