/*
 * Provides a do-nothing implementation of IAppStatus and its Permission, Update and YH_Update
 * sub-interfaces, available as an eager singleton. Every overridden body is empty, so calls have
 * no effect and none of the supplied callbacks is ever invoked. The three protected static fields
 * start null and are only read by the getters here. They stay null unless code with protected or
 * package access assigns them.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class ChannelAPI implements IAppStatus, IAppStatus.Permission, IAppStatus.Update, IAppStatus.YH_Update {

	/**
	 * Static fields, so one value is shared by the singleton and any subclass instance.
	 */
	protected static IAppStatus iAppStatus = null;
	protected static IAppStatus.Update iUpdate = null;
	protected static IAppStatus.YH_Update iYH_Update = null;

	/**
	 * Created when the class loads. The implicit public constructor still allows other instances,
	 * such as subclasses.
	 */
	private static final ChannelAPI instance = new ChannelAPI();

	public static ChannelAPI getInstance() {
		return instance;
	}

	/**
	 * Returns null until iAppStatus is assigned outside this class; the same holds for the two
	 * getters below.
	 */
	public IAppStatus getIAppStatus(){
		return iAppStatus;
	}

	public IAppStatus.Update getIAppsUpdate() { return iUpdate;}
	public IAppStatus.YH_Update getIAppsYH_Update() { return iYH_Update;}

	/**
	 * Both init overloads are empty, so the callback never reports an init result.
	 */
	@Override
	public void init(Activity activity, int orientation, boolean isDebug, String gameVersion, ICallback callback) {

	}

	@Override
	public void init(final Activity activity, InitConfig config, ICallback callback) {

	}

	/**
	 * Login, real-name, user-info and logout calls do nothing and never call back.
	 */
	@Override
	public void login(Activity activity, ICallback callback) {

	}

	@Override
	public void showRealName(final Activity activity, ICallback callback) {

	}

	@Override
	public void getUserInfo(Activity activity, ICallback callback) {

	}

	@Override
	public void updateUserInfo(final Activity activity, final HashMap<String, Object> role_info) {

	}

	@Override
	public void setOnRnListener(Activity activity, ICallback callback) {

	}

	/**
	 * Both onLoginRsp overloads ignore the response data and the callback.
	 */
	@Override
	public void onLoginRsp(final String jsonData, final ICallback callback) {

	}

	@Override
	public void onLoginRsp(String jsonData, HashMap<String, Object> loginRspExtra, ICallback callback) {

	}

	@Override
	public void logout(Activity activity, ICallback callback) {

	}

	/**
	 * Empty, so a caller waiting on the callback for a purchase result gets nothing through this
	 * class.
	 */
	@Override
	public void buy(final Activity activity, final HashMap<String, Object> orderInfo, ICallback callback) {
	}

	@Override
	public void showGameSpirit(Activity activity) {

	}

	@Override
	public void showSvipWindow(Activity activity) {

	}

	@Override
	public void exit(final Activity activity, ICallback callback) {

	}

	/**
	 * The lifecycle hooks from onCreate through onActivityResult are all empty and can be called
	 * in any order without effect.
	 */
	@Override
	public void onCreate(Activity activity) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onNewIntent(Activity activity, Intent newIntent) {

	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	/**
	 * The reporting hooks for game start, login, role, task, item and pay-fail events all discard
	 * their data.
	 */
	@Override
	public void onUploadGameStart(final Activity activity, HashMap<String, Object> role_info) {

	}

	@Override
	public void onUploadLoginRsp(Activity activity, HashMap<String, Object> role_info) {

	}

	@Override
	public void onUploadCreateRole(Activity activity, HashMap<String, Object> role_info) {

	}

	@Override
	public void onLoginRoleInfo(Activity activity, HashMap<String, Object> role_info) {

	}

	@Override
	public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> role_info) {

	}

	@Override
	public void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> role_info) {

	}

	@Override
	public void onBuyItem(Activity activity, HashMap<String, Object> roleInfo, HashMap<String, Object> itemInfo) {

	}

	@Override
	public void onPayFail(Activity activity, HashMap<String, Object> info) {

	}

	/**
	 * The permission request ignores the list and never calls back; the result hook below is also
	 * empty.
	 */
	@Override
	public void onRequestRunPermission(Activity activity, List<String> perList, ICallback callback) {

	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

	}
}
