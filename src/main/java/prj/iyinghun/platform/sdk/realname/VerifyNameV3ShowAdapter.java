/*
 * Shows one real-name hint dialog at a time through the shared VerifyNameDialogManager and reports
 * the user's choice as a tag. mLevel holds the priority of the hint on screen, with 0 meaning
 * none. show rejects lower levels, replaces the content for equal or higher ones, and binds a
 * dialog listener only when nothing is showing. That listener forwards the tag of the entity then
 * shown and clears the entity and level. A separate countdown listener, switched by
 * setCountdownState, reports a fixed countdown tag only while no leveled hint is recorded.
 */
package prj.iyinghun.platform.sdk.realname;

import android.text.TextUtils;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;

/**
 * 实名弹窗显示
 */
public class VerifyNameV3ShowAdapter {
    private int mLevel;

    private VerifyNameHintEntity mVerifyNameHintEntity;

    private OnVerifyNameCallBack mOnVerifyNameCallBack;

    private int countdownState = 0;

    private void showLog(String msg) {
        Log.d("[VerifyNameV3ShowAdapter] " + msg);
    }

    public void init(OnVerifyNameCallBack onVerifyNameCallBack) {
        this.mOnVerifyNameCallBack = onVerifyNameCallBack;
    }

    public synchronized void show(VerifyNameHintEntity verifyNameHintEntity, int level) {
        if(verifyNameHintEntity == null) {
            showLog("show dialog error, data is null");
            return;
        }

        // For example, with mLevel at 2, a level 1 hint is ignored, while level 2 or 3 replaces
        // the dialog content.
        if(level < mLevel) {
            showLog("this level less than now level");
            return;
        }

        // Binding only at level 0 keeps a single one-shot listener per shown dialog. A higher
        // level arriving while a dialog is shown reuses it, and the tag then reported is that of
        // the latest entity.
        if(mLevel == 0) {
            VerifyNameDialogManager.getInstance().bind(new VerifyNameDialogManager.OnVerifyNameCallBack() {
                @Override
                public void cancel() {
                    // Nothing is reset while mOnVerifyNameCallBack is null, so init must be called
                    // before show for the level to return to 0.
                    if(mOnVerifyNameCallBack != null) {
                        String tag = "";
                        if(mVerifyNameHintEntity != null) {
                            VerifyNameDialogManager.getInstance().unbind(this);
                            tag = mVerifyNameHintEntity.tag;
                            mVerifyNameHintEntity = null;
                        }
                        mLevel = 0;

                        // An entity with an empty or null tag still clears the state but reports
                        // nothing.
                        if(!TextUtils.isEmpty(tag)) {
                            mOnVerifyNameCallBack.vnCannel(tag);
                        }
                    }
                }

                @Override
                public void sure() {
                    if(mOnVerifyNameCallBack != null) {
                        VerifyNameDialogManager.getInstance().unbind(this);
                        String tag = "";
                        if(mVerifyNameHintEntity != null) {
                            tag = mVerifyNameHintEntity.tag;
                            mVerifyNameHintEntity = null;
                        }
                        mLevel = 0;

                        if(!TextUtils.isEmpty(tag)) {
                            mOnVerifyNameCallBack.vnSure(tag);
                        }
                    }
                }
            });
        }

        mLevel = level;
        mVerifyNameHintEntity = verifyNameHintEntity;
        VerifyNameDialogManager.getInstance().show(mVerifyNameHintEntity);
    }

    public void setCountdownState(int countdownState) {
        this.countdownState = countdownState;
        // Values other than 1 and 0 only update the field, without binding or unbinding.
        if(countdownState == 1) {
            VerifyNameDialogManager.getInstance().bind(timeVn);
        } else if (countdownState == 0) {
            VerifyNameDialogManager.getInstance().unbind(timeVn);
        }
    }

    private VerifyNameDialogManager.OnVerifyNameCallBack timeVn = new VerifyNameDialogManager.OnVerifyNameCallBack() {
        @Override
        public void cancel() {
            if(mOnVerifyNameCallBack != null) {
                // Reports only while mLevel is 0, that is, while no leveled hint is recorded as
                // showing.
                if(mLevel == 0) {
                    mOnVerifyNameCallBack.vnCannel("mode_visitor_countdown_now");
                }
            }
        }

        @Override
        public void sure() {
            if(mOnVerifyNameCallBack != null) {
                if(mLevel == 0) {
                    mOnVerifyNameCallBack.vnSure("mode_visitor_countdown_now");
                }
            }
        }
    };

    public interface OnVerifyNameCallBack {
        void vnSure(String tag);
        void vnCannel(String tag);
    }
}
