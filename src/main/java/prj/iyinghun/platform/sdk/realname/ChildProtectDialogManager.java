/*
 * Shows one minor-protection hint dialog from a single shared instance and reports its dismissal
 * through the entity's callback. show checks each request's hintType against the highest level
 * accepted so far. updateChildProtectView then either opens a fresh dialog or rewrites the text of
 * the dialog already on screen when a higher type arrives. level, showHintState, the dialog and
 * the stored entity are shared state, and finishHint and cpCallBack reset them when the user
 * presses either button.
 */
package prj.iyinghun.platform.sdk.realname;

import android.text.TextUtils;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.ChildProtectHintEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;

/**
 *@describe：儿童防沉迷显示管理类
 */

public class ChildProtectDialogManager {
    /**
     * Lazily created singleton; it is volatile so that the double-checked locking in getInstance
     * publishes a fully constructed object.
     */
    private static volatile ChildProtectDialogManager childProtectDialogManager = null;

    public static ChildProtectDialogManager getInstance() {

        if (childProtectDialogManager == null) {

            synchronized (ChildProtectDialogManager.class) {

                if (childProtectDialogManager == null) {

                    childProtectDialogManager = new ChildProtectDialogManager();
                }
            }
        }

        return childProtectDialogManager;
    }
    
    /**
     * Dialog currently on screen, or null after closeHint; a higher hint reuses it instead of
     * opening a second one.
     */
    private HintDialog bnHintDialog;
    
    /**
     * Highest hintType accepted since the last dismissal; 0 means none has been accepted.
     */
    private int level;
    
    //防沉迷提示当前显示的类型 未显示时为0
    private volatile int showHintState = 0;

    private void showLog(String msg) {
        Log.d("[ChildProtectDialogManager] " + msg);
    }

    /**
     *@describe: 显示防沉迷提示
     */
    public void show(ChildProtectHintEntity entity) {
        if (entity != null && entity.onChildProtectCallBack !=null) {
            // Type 0 is invalid: the user sees a toast and the caller is released through cancel
            // straight away.
            if (entity.hintType == 0){
                showLog("show error , the htype is null");
                MyCommon.showText(YH_Common.getInstance().getInitActivity(), "未成年人保护提示框错误");
                entity.onChildProtectCallBack.cancel(entity.tag);
                return;
            }

            // Only strictly higher types pass: with level 2, a type 1 or 2 request is dropped
            // without any callback, while type 3 goes on.
            if(entity.hintType <= level){
                showLog("show error , the level less than new level");
                return;
            }

            level = entity.hintType;
            // Only the latest accepted entity is kept, so its callback is the one cpCallBack
            // answers when the dialog closes.
            childProtectHintEntity = entity;
            updateChildProtectView(entity);
        }else {
            showLog("show dialog error, data is null");
        }
    }
    
    private ChildProtectHintEntity childProtectHintEntity;

    //显示当前状态
    private void updateChildProtectView(ChildProtectHintEntity entity){
        // With no hint showing, the dialog opens normally; otherwise, for example, showHintState 2
        // and a type 3 entity update the open dialog in cover mode.
        if (showHintState == 0) {
            showHintState = entity.hintType;
            showChildProtectHint(false, entity);
        }else{
            if (entity.hintType > showHintState){
                showHintState = entity.hintType;
                showChildProtectHint(true, entity);
            }
        }
    }

    //显示防沉迷防沉迷对话框
    private void showChildProtectHint(boolean isCover,  ChildProtectHintEntity entity) {
        //强行覆盖弹框的处理
        if (isCover) {
            CharSequence contentHint = "";
            String cancelHint = "取消";
            String sureHint = "";
            // Cover mode only rewrites the text and button labels; the click listener attached by
            // the normal display stays in place.
            if(bnHintDialog == null){
                bnHintDialog =  new HintDialog(entity.context);
                cancelHint = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
            }
            if (!TextUtils.isEmpty(entity.contentHint)) {
                contentHint = entity.contentHint;
            }
            if (!TextUtils.isEmpty(entity.cancelHint)) {
                cancelHint = entity.cancelHint;
            }
            if (!TextUtils.isEmpty(entity.sureHint)) {
                sureHint = entity.sureHint;
            }
            // Without content text the dialog is left unchanged; an empty sureHint leaves only the
            // cancel label.
            if(!TextUtils.isEmpty(contentHint)){
                bnHintDialog.setData("", contentHint);
                if(!TextUtils.isEmpty(sureHint)){
                    bnHintDialog.setOnClick(sureHint, cancelHint);
                }else{
                    bnHintDialog.setOnClick("", cancelHint);
                }
            }else{
                showLog("cover hint dialog show error, contentHint is null");
            }
        }else{  //普通显示
            if(bnHintDialog == null){
                bnHintDialog =  new HintDialog(entity.context);
            }

            // Default message used when the entity supplies no content; empty button labels are
            // passed on as empty.
            CharSequence contentHint = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
            String cancelHint = "";
            String sureHint = "";
            if (!TextUtils.isEmpty(entity.contentHint)) {
                contentHint = entity.contentHint;
            }
            if (!TextUtils.isEmpty(entity.cancelHint)) {
                cancelHint = entity.cancelHint;
            }
            if (!TextUtils.isEmpty(entity.sureHint)) {
                sureHint = entity.sureHint;
            }
            bnHintDialog.setData("", contentHint);
            bnHintDialog.setOnClick(cancelHint, sureHint);
            // Both buttons end the hint the same way: state is reset and the dialog closed before
            // the stored entity's cancel runs, so the callback can call show again from a clean
            // state.
            bnHintDialog.setOnClickListener(new HintDialog.OnClickListener() {
                @Override
                public void clickLeft() {
                    finishHint();
                    cpCallBack();
                }

                @Override
                public void clickRight() {
                    finishHint();
                    cpCallBack();
                }
            });
            bnHintDialog.showDialog();
        }
    }

    //提示弹框结束 清空缓存数据
    private void finishHint(){
        // Resetting both markers lets the next show be accepted at any nonzero type.
        level = 0;
        showHintState = 0;
        closeHint();
    }

    private void cpCallBack(){
        // The entity is cleared after reporting, so a repeated call reports nothing.
        if(childProtectHintEntity != null){
            childProtectHintEntity.onChildProtectCallBack.cancel(childProtectHintEntity.tag);
        }
        childProtectHintEntity = null;
    }

    /**
     *@describe: 关闭提示
     */
    private void closeHint() {
        if(bnHintDialog != null){
            bnHintDialog.dismiss();
            bnHintDialog = null;
        }
    }

    /**
     *@describe: 儿童防沉迷回调
     */
    public interface OnChildProtectCallBack {
        void sure(String tag);

        void cancel(String tag);
    }
}
