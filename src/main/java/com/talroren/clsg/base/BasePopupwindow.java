package com.talroren.clsg.base;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup that builds itself: the constructor keeps the context and then runs initView,
 * initViewData, initListener and initData in that order.
 */
public abstract class BasePopupwindow extends PopupWindow implements View.OnClickListener {

    protected Context mContext;
    protected View mContentview;

    public BasePopupwindow(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initViewData();
        initListener();
        initData();
    }

    public abstract void setContentView(int layoutResID);

    public abstract void initView();

    public abstract void initViewData();

    public abstract void initListener();

    public abstract void initData();
}
