/*
 * Singleton implementation of IAdvertSDK that receives lifecycle and game-event callbacks and
 * writes a debug log line for each. Apart from logging, only init and signUp have effects: init
 * stores the context, and signUp passes a registration to GdtLogSDK when the channel check for
 * that context succeeds. Callers must therefore run init before signUp.
 */
package prj.iyinghun.platform.sdk.advert;

import android.app.Activity;
import android.content.Context;

import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * 广告主sdk 分发类
 *
 */
public class AdvertSDK implements IAdvertSDK {


    @Override
    public void init(Context context) {
        Log.d("AdvertSDK init");
        // signUp passes this stored context to the channel check, so init must run first for that
        // check to see a context.
        this.context = context;
    }

    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private static final AdvertSDK advertSDK = new AdvertSDK();
    private Context context;

    public static AdvertSDK getInstance() {
        return advertSDK;
    }

    @Override
    public void setUid(AdvertEntity entity) {


        Log.d("AdvertSDK setUid");
    }

    @Override
    public void loginStart(Activity activity) {
        Log.d("AdvertSDK loginStart");
    }


    @Override
    public void loginFinish(Activity activity) {
        Log.d("AdvertSDK loginFinish");
    }


    @Override
    public void signUp(AdvertEntity entity) {
        Log.d("AdvertSDK signUp");

        // Only channels for which isGdtSdk is true forward the registration, and a null entity is
        // reported as a first-time, non-repeat sign-up.
        if (ChannelManager.getInstance().isGdtSdk(context)) {
            if (entity == null) {
                GdtLogSDK.getInstance().signUp(false);
            } else {
                GdtLogSDK.getInstance().signUp(entity.register.isRepeat);
            }
        }
    }

    @Override
    public void buyStart(Activity activity) {
        Log.d("AdvertSDK buyStart");

    }

    @Override
    public void buy(AdvertEntity entity) {
        Log.d("AdvertSDK buy");

    }

    @Override
    public void buyFinish(Activity activity) {
        Log.d("AdvertSDK buyFinish");

    }

    @Override
    public void exitGame(Activity activity) {
        Log.d("AdvertSDK exitgame");

    }


    @Override
    public void onCreate(Activity activity) {
        Log.d("AdvertSDK onCreate");

    }

    @Override
    public void onStart(Activity activity) {
        Log.d("AdvertSDK onStart");

    }

    @Override
    public void onResume(Activity activity) {
        Log.d("AdvertSDK onResume");

    }

    @Override
    public void onPause(Activity activity) {
        Log.d("AdvertSDK onPause");

    }

    @Override
    public void onStop(Activity activity) {
        Log.d("AdvertSDK onStop");

    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("AdvertSDK onDestroy");

    }


}
