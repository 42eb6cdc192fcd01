package prj.iyinghun.platform.sdk.realname.entity;

import android.content.Context;

import prj.iyinghun.platform.sdk.realname.ChildProtectDialogManager;

/**
 * One play-time hint for a minor: its text, buttons, strength (1 weak, 2 strong) and who hears
 * the answer.
 */
public class ChildProtectHintEntity {
    public String tag;
    public CharSequence contentHint;
    public String cancelHint;
    public String sureHint;
    public int hintType;
    public Context context;
    public ChildProtectDialogManager.OnChildProtectCallBack onChildProtectCallBack;
}
