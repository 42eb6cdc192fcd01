/*
 * Application subclass that adds nothing beyond the default onCreate.
 */
package com.lanritra.yidezl;

import android.app.Application;

public class CsdkApplication extends  Application{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
