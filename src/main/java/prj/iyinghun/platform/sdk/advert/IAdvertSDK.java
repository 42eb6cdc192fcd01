/*
 * Contract each advertiser SDK fulfils: init with a context, account and purchase events, some
 * carrying an AdvertEntity, and the activity lifecycle calls.
 */
package prj.iyinghun.platform.sdk.advert;

import android.app.Activity;
import android.content.Context;

import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;

/**
 * What an advertiser SDK is told: account, purchase and activity events.
 */
public interface IAdvertSDK {

    void init(Context context);

    void setUid(AdvertEntity entity);

    void loginStart(Activity activity);

    void loginFinish(Activity activity);

    void signUp(AdvertEntity entity);

    void buyStart(Activity activity);

    /**
     * entity.buy holds the amount in fen and whether the purchase succeeded.
     */
    void buy(AdvertEntity entity);

    void buyFinish(Activity activity);

    void exitGame(Activity activity);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
