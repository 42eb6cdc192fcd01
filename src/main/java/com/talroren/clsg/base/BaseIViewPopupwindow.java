/*
 * Abstract popup base whose layout-ID setter inflates that layout and sizes the window to its
 * content, making it focusable and touchable outside its bounds.
 */
package com.talroren.clsg.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class BaseIViewPopupwindow extends BasePopupwindow{

    public BaseIViewPopupwindow(Context context) {
        super(context);
    }

    @Override
    public void setContentView(int layoutResID){
        this.mContentview = LayoutInflater.from(this.mContext).inflate(layoutResID,null);
        // Resolves to the View overload, so this method does not call itself.
        setContentView(this.mContentview);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss a PopupWindow only when a background is set.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
