package prj.iyinghun.platform.sdk.realname.entity;

import android.content.Context;

/**
 * One real-name prompt: whether it is forced (verifyNameType 2) or optional (1), the hint in
 * front of the form and its buttons.
 */
public class VerifyNameHintEntity {
    public String tag;
    public CharSequence contentHint;
    public boolean isChangeVn;
    public String cancelVn;
    public String sureHint;
    public String cancelHint;
    public int verifyNameType;
    public int hintType;
    public Context context;
}
