/*
 * Builds protobuf statistics messages from channel, user, device and role data, Base64-encodes
 * each one and sends it as the whole query string of a GET request. uploadData picks the message
 * and endpoint from a type string under the main base URL. uploadXiaoDan and uploadPeriod send Bn
 * message types under the second base URL. Online time is tracked through lifeId and startTime:
 * markStart sets them, and reportOnlineTime reports the seconds since the start. Each fresh
 * payload is saved to SharedPreferences before it is sent and is cleared on success, so
 * resendSavedOnlineTime can retry it later. Building a role message also stores the role map in
 * ChannelManager, which reportOnlineTime reads back.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.AppInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.MiitUtils;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.IntenetUtil;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;
import com.jaltano.nativecrashcatching.entity.OkHttpInfo;

public final class StatisticsUploader {
    /**
     * Endpoint paths such as "/start" or "/dur?" are appended to this base.
     */
    private String baseUrl = COMMON_URL.URL.P_UPDATE_DATA;
    /**
     * Base for the Bn endpoints "/xiadan" and "/period".
     */
    private String bnBaseUrl = COMMON_URL.URL.P_BN_UPDATE_DATA;
    /**
     * -1 until the first markStart, then fixed for the life of the process, so every later
     * online-time and period report carries the same id.
     */
    private long lifeId = -1;  // 设备生命ID
    /**
     * Reset by every markStart; a value of 0 or below tells reportOnlineTime that no interval has
     * been started.
     */
    private long startTime = -1;  // 上报时的启动时间戳

    public static StatisticsUploader getInstance() {return instance;}
    private static final StatisticsUploader instance = new StatisticsUploader();

    /**
     * Returns its argument unchanged.
     */
    private static String identity(String value) {
        return value;
    }

    /**
     * ROLE, GAME and ROLEUPDATE read roleInfo, and CONSUME reads both maps; START and ENTER ignore
     * the maps, so null is allowed there.
     */
    public final void uploadData(final String type, final HashMap<String, Object> roleInfo, final HashMap<String, Object> orderInfo) {
        Log.d(identity("uploadData Start , Type : [ ") + type + identity(" ]"));
        if (roleInfo != null) {
            Log.d(identity("uploadData UserInfo : ") + roleInfo.toString());
        }
        if (orderInfo != null) {
            Log.d(identity("uploadData OrderInfo : ") + orderInfo.toString());
        }
        // Type matching is exact and case-sensitive; any other string sends nothing.
        switch (type) {
            case "START": {
                this.sendProtobuf(baseUrl + identity("/start"), this.buildStartRequest().toByteArray());
                break;
            }
            case "ENTER": {
                this.sendProtobuf(baseUrl + identity("/enter"), this.buildEnterRequest().toByteArray());
                break;
            }
            case "ROLE": {
                this.sendProtobuf(baseUrl + identity("/role"), this.buildRoleRequest(roleInfo).toByteArray());
                break;
            }
            case "GAME": {
                this.sendProtobuf(baseUrl + identity("/game"), this.buildGameRequest(roleInfo).toByteArray());
                break;
            }
            case "ROLEUPDATE": {
                this.sendProtobuf(baseUrl + identity("/roleup"), this.buildRoleUpdateRequest(roleInfo).toByteArray());
                break;
            }
            case "CONSUME": {
                // CONSUME goes to "/gold" and is the only type that uses orderInfo.
                this.sendProtobuf(baseUrl + identity("/gold"), this.buildConsumeRequest(roleInfo, orderInfo).toByteArray());
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void uploadXiaoDan(String sid, String rid, String amountStr, String orderNumber) {
        Log.d(identity("uploadData Start , Type : [ xiaodan ]"));
        // The amount is parsed as a double and truncated toward zero, e.g. "6.99" gives 6; text
        // that is not numeric throws NumberFormatException to the caller, and nothing is sent.
        final int amountInt = Double.valueOf(amountStr).intValue();
        Log.d(identity("uploadData amount : ") + amountInt);
        sendProtobuf(bnBaseUrl + identity("/xiadan"), this.buildXiaoDanInfo(sid, rid, amountInt, orderNumber).toByteArray());
    }

    public final void uploadPeriod(int seconds, String sid, String deviceid) {
        Log.d(identity("uploadData Start , Type : [ Period ]"));
        // lifeId is sent as text, so before any markStart it goes out as "-1".
        Log.d(identity("uploadData lifeid : ") + lifeId + identity(" , period : ") + seconds);
        sendProtobuf(bnBaseUrl + identity("/period"), this.buildPeriodInfo(String.valueOf(lifeId),seconds, sid, deviceid).toByteArray());
    }

    public final void uploadTask(String task, HashMap<String, Object> userInfo) {
        Log.d(identity("uploadData taskName : ") + task);
        if (userInfo != null) {
            Log.d(identity("uploadData UserInfo : ") + userInfo.toString());
        }
        // Task events use the main base URL, not the Bn one.
        sendProtobuf(baseUrl + identity("/task"), this.buildTaskRequest(task, userInfo).toByteArray());
    }

    private void sendProtobuf(String url, byte[] input) {
        // With Base64.NO_WRAP the encoded payload has no line breaks.
        final String data = new String(Base64.encode(input, Base64.NO_WRAP));
        // The encoded payload is the whole query, with no parameter name; e.g. 3 protobuf bytes
        // become 4 Base64 characters after "?".
        url += "?" + data;
        OkHttpInfo info = new OkHttpInfo();
        // A time of 15 and a retry count of 2 are set on this request only; the online-time
        // requests below pass no OkHttpInfo.
        info.setTime(15);
        info.setRetryNum(2);
        // Both outcomes are only logged; unlike online time, these events are not saved for a
        // later resend.
        OkHttpClientInstance.getInstance().get(url, null, info, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int httpCode, Call call, Response response, String responseStr) {
                Log.d(identity("HttpProtobuf Success"));
            }

            @Override
            public void onFailure(int httpCode, Call call, String msg) {
                Log.d(identity("HttpProtobuf Fail , msg : ") + msg);
            }
        });
    }

    private StatisticsProto.StartRequest buildStartRequest() {
        StatisticsProto.StartRequest.Builder builder = StatisticsProto.StartRequest.newBuilder().setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID()).setApp(this.buildAppInfo()).setDevice(this.buildDeviceInfo());
        try {
            HashMap<String, String> map = AppInfo.getAppInfo();
            // Extra app info is merged only when the map is non-empty, and an exception here is
            // swallowed, so the start event is still sent without it.
            if (map != null && map.size() > 0) {
                builder.putAllAppInfo(map);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return builder.build();
    }

    private StatisticsProto.EnterRequest buildEnterRequest() {
        // The enter event is the only one in uploadData that carries the uid at the top level.
        return StatisticsProto.EnterRequest.newBuilder().setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID()).setUid(UserInfo.getInstance().getUid()).setApp(this.buildAppInfo()).setDevice(this.buildDeviceInfo()).build();
    }

    private StatisticsProto.RoleRequest buildRoleRequest(HashMap<String, Object> userInfo) {
        // The role, game and role-update builders differ only in message type; each goes through
        // buildRoleInfo, which also stores the map as the current role.
        return StatisticsProto.RoleRequest.newBuilder().setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID()).setApp(this.buildAppInfo()).setDevice(this.buildDeviceInfo()).setRole(this.buildRoleInfo(userInfo)).build();
    }

    private StatisticsProto.GameRequest buildGameRequest(HashMap<String, Object> userInfo) {
        return StatisticsProto.GameRequest.newBuilder().setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID()).setApp(this.buildAppInfo()).setDevice(this.buildDeviceInfo()).setRole(this.buildRoleInfo(userInfo)).build();
    }

    private StatisticsProto.RoleUpdateRequest buildRoleUpdateRequest(HashMap<String, Object> userInfo) {
        return StatisticsProto.RoleUpdateRequest.newBuilder().setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID()).setApp(this.buildAppInfo()).setDevice(this.buildDeviceInfo()).setRole(this.buildRoleInfo(userInfo)).build();
    }

    private StatisticsProto.OnlineTimeRequest buildOnlineTimeRequest(final String sid, final String rid, final int rl, final int dur, final int ts, final String lifeId) {
        // Carries the life id as text plus duration and timestamp, already narrowed to int by the
        // caller.
        return StatisticsProto.OnlineTimeRequest.newBuilder().setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID()).setUid(UserInfo.getInstance().getUid()).setServerId(sid).setRoleId(rid).setRoleLevel(rl).setLifeId(lifeId).setDuration(dur).setTimestamp(ts).setApp(this.buildAppInfo()).setDevice(this.buildDeviceInfo()).build();
    }

    private StatisticsProto.TaskRequest buildTaskRequest(String task, HashMap<String, Object> userInfo) {
        String sidStr = "";
        String ridStr = "";
        int rolelv = 0;
        // All three reads share one try block, so the first missing key or bad number leaves the
        // fields after it at their defaults; e.g. a map with "sid" and "rid" but no "rl" sends
        // both ids with level 0.
        try {
            sidStr = userInfo.get("sid").toString();
            ridStr = userInfo.get("rid").toString();
            rolelv = Integer.parseInt(userInfo.get("rl").toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return StatisticsProto.TaskRequest.newBuilder().setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID()).setUid(UserInfo.getInstance().getUid()).setServerId(sidStr).setRoleId(ridStr).setRoleLevel(rolelv).setTaskName(task).setApp(this.buildAppInfo()).setDevice(this.buildDeviceInfo()).build();
    }

    private StatisticsProto.ConsumeRequest buildConsumeRequest(HashMap<String, Object> userInfo, HashMap<String, Object> extraInfo) {
        String sidStr = "";
        String ridStr = "";
        String action = "";
        String item = "";
        boolean isGain = false;
        int gold = 0;
        int iCount = 1;
        boolean bind = false;
        int rolelv = 0;
        // The defaults are isPay true, iCount 1, isGain false, bind false and gold 0; these are
        // sent for any field not reached before an exception.
        boolean isPay = true;
        try {
            sidStr = userInfo.get("sid").toString();
            ridStr = userInfo.get("rid").toString();
            action = extraInfo.get("aname").toString();
            item = extraInfo.get("iname").toString();
            // isGain and isPay fall back to their defaults when the key is absent, and bind is
            // read only when present.
            isGain = (extraInfo.containsKey("isGain")? Boolean.parseBoolean(extraInfo.get("isGain").toString()) : false);
            isPay = (extraInfo.containsKey("isPay")? Boolean.parseBoolean(extraInfo.get("isPay").toString()) : true);
            rolelv = Integer.parseInt(userInfo.get("rl").toString());
            gold = Integer.parseInt(extraInfo.get("coin").toString());
            // An empty "icount" value gives a count of 1; a missing "icount" key throws, which
            // also skips the "bind" read.
            iCount = (TextUtils.isEmpty(extraInfo.get("icount").toString()) ? 1 : Integer.parseInt(extraInfo.get("icount").toString()));
            if(extraInfo.containsKey("bind")) {
                bind = Boolean.parseBoolean(extraInfo.get("bind").toString());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return StatisticsProto.ConsumeRequest.newBuilder().setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID()).setUid(UserInfo.getInstance().getUid()).setServerId(sidStr).setRoleId(ridStr).setRoleLevel(rolelv).setIsGain(isGain).setCoin(gold).setIsPay(isPay).setActionName(action).setItemName(item).setItemCount(iCount).setApp(this.buildAppInfo()).setDevice(this.buildDeviceInfo()).setBind(bind).build();
    }

    private BnStatisticsProto.XiaoDanRequest buildXiaoDanInfo(final String sid, final String rid, final int amount, final String orderNumber) {
        final String uid = UserInfo.getInstance().getUid();
        Log.d(identity("getXiaoDanInfo uid : ") + uid);
        // The Bn order event uses the normal uid, while buildPeriodInfo uses the Bn uid.
        return BnStatisticsProto.XiaoDanRequest.newBuilder().setClient(this.buildClientInfo()).setAppId(getBnAppId()).setOs(identity("android")).setUid(uid).setServerId(sid).setRoleId(rid).setAmount(amount).setOrderNumber(orderNumber).build();
    }

    private BnStatisticsProto.PeriodRequest buildPeriodInfo(final String lifeId, final int period, final String sid, final String deviceId) {
        final String uid = UserInfo.getInstance().getBnUid();
        Log.d(identity("getPeriod , uid : ") + uid);
        // The report type is always 1 for period messages.
        return BnStatisticsProto.PeriodRequest.newBuilder().setClient(this.buildClientInfo()).setAppId(getBnAppId()).setOs(identity("android")).setUid(uid).setDeviceId(deviceId).setServerId(sid).setLifeId(lifeId).setPeriod(period).setReportType(1).build();
    }

    private static String getBnAppId() {
        String bn_appID;
        // For Fx games the fallback chain is Bn app id, then Bn app key, then the plain app id;
        // other games always use the app id.
        if (ChannelManager.getInstance().isFxGame()) {
            bn_appID = ChannelManager.getInstance().getBnAppID();
            if (TextUtils.isEmpty(bn_appID)) {
                bn_appID = ChannelManager.getInstance().getBnAppKey();
                if (TextUtils.isEmpty(bn_appID)) {
                    bn_appID = ChannelManager.getInstance().getAppID();
                }
            }
        }
        else {
            bn_appID = ChannelManager.getInstance().getAppID();
        }
        Log.d(identity("uploadData getBnAppID : ") + bn_appID);
        return bn_appID;
    }

    private StatisticsProto.App buildAppInfo() {
        String ctid;
        // Unlike getBnAppId, an Fx game stops at the Bn app key and never falls back to the app
        // id, so ctid can be empty here.
        if (ChannelManager.getInstance().isFxGame()) {
            ctid = ChannelManager.getInstance().getBnAppID();
            if (TextUtils.isEmpty(ctid)) {
                ctid = ChannelManager.getInstance().getBnAppKey();
            }
        }
        else {
            ctid = ChannelManager.getInstance().getAppID();
        }
        final String ch = ChannelManager.getInstance().getJHChannel();
        return StatisticsProto.App.newBuilder().setAppId(ctid).setChannel(ch).build();
    }

    private StatisticsProto.Device buildDeviceInfo() {
        // The init Activity is read on every build, and the network type and screen both come from
        // it.
        Activity activity = YH_Common.getInstance().getInitActivity();
        String nw = IntenetUtil.getNetworkType(activity);
        // OS type 1 marks the device record; the same device block goes into every StatisticsProto
        // request.
        return StatisticsProto.Device.newBuilder().setOsType(1).setDeviceId(ChannelManager.getInstance().getDeviceId()).setDeviceName(ChannelManager.getInstance().getDeviceName()).setScreen(ScreenUtils.getScreen(activity)).setAndroidVersion(ChannelManager.getInstance().getAndroidVersion()).setNetworkType(nw).setSdkVersion(ChannelManager.getInstance().getMySDKVersion()).setImei(ChannelManager.getInstance().getIMEI()).setAdid(ChannelManager.getInstance().getADID()).setAndroidId(ChannelManager.getInstance().getAndroidID()).setGameVersion(ChannelManager.getInstance().getGameVersion()).setPackageName(ChannelManager.getInstance().getApkPackageName()).setOaid(MiitUtils.getInstance().getOaid()).build();
    }

    private BnStatisticsProto.Client buildClientInfo() {
        Activity activity = YH_Common.getInstance().getInitActivity();
        String nw = IntenetUtil.getNetworkType(activity);
        return BnStatisticsProto.Client.newBuilder().setAdid(ChannelManager.getInstance().getADID()).setAndroidId(ChannelManager.getInstance().getAndroidID()).setChannel(ChannelManager.getInstance().getJHChannel()).setDeviceName(ChannelManager.getInstance().getDeviceName()).setDeviceId(ChannelManager.getInstance().getDeviceId()).setImei(ChannelManager.getInstance().getIMEI()).setNetworkType(nw).setAndroidVersion(ChannelManager.getInstance().getAndroidVersion()).setScreen(ScreenUtils.getScreen(activity)).setSdkVersion(ChannelManager.getInstance().getMySDKVersion()).setGameVersion(ChannelManager.getInstance().getGameVersion()).build();
    }

    private StatisticsProto.Role buildRoleInfo(HashMap<String, Object> userInfo) {
        int rolelv = 0;
        int viplv = 0;
        int roleCoin = 0;
        // Level, VIP level and coin are parsed in order in one try block, so a failure leaves that
        // value and the ones after it at 0.
        try {
            rolelv = Integer.parseInt(userInfo.get("rl").toString());
            viplv = Integer.parseInt(userInfo.get("vl").toString());
            roleCoin = Integer.parseInt(userInfo.get("rcoin").toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The string fields are read outside the try, so a missing "sid", "sn", "rid", "rn" or
        // "party" key throws NullPointerException out of this method, and nothing is sent.
        StatisticsProto.Role role = StatisticsProto.Role.newBuilder().setServerId(userInfo.get("sid").toString()).setServerName(userInfo.get("sn").toString()).setRoleId(userInfo.get("rid").toString()).setRoleName(userInfo.get("rn").toString()).setRoleLevel(rolelv).setVipLevel(viplv).setRoleCoin(roleCoin).setParty(userInfo.get("party").toString()).setUid(UserInfo.getInstance().getUid()).build();
        // The map is stored only after the role message has been built, and becomes the role that
        // reportOnlineTime and the heartbeat read.
        ChannelManager.getInstance().setRole_info(userInfo);
        return role;
    }
    public final void markStart() {
        // The life id is set only on the first call; e.g. a first call at time 1000 and a second
        // at 1300 give lifeId 1000 and startTime 1300.
        if (lifeId < 0) {
            lifeId = TimeUtil.unixTime();
        }
        startTime = TimeUtil.unixTime();
    }

    public final void reportOnlineTime() {
        long endTime = TimeUtil.unixTime();
        // The duration is computed before the check below, so a value taken from an unset
        // startTime of -1 is logged but never sent.
        long dur = endTime - startTime;
        Log.i("Current : " + TimeUtil.unixTime() + " - " + startTime + " = " + dur);
        Log.d(identity("Online Time : ") + dur);
        // When no interval has been started, this call only starts one and returns; the first
        // report therefore sends nothing.
        if (lifeId <= 0 || startTime <= 0) {
            this.markStart();
            Log.i(identity("onUploadOnlineTime Fail , Time or ID Error , ID : ") + lifeId + identity(" , StartTime : ") + startTime);
            return;
        }
        try {
            String sid = "";
            String rid = "";
            final long ts = TimeUtil.unixTime();
            int rolelv = 0;
            if (ChannelManager.getInstance().getRole_info() != null) {
                if (ChannelManager.getInstance().getRole_info().containsKey("sid")) {
                    sid = ChannelManager.getInstance().getRole_info().get("sid").toString();
                }
                if (ChannelManager.getInstance().getRole_info().containsKey("rid")) {
                    rid = ChannelManager.getInstance().getRole_info().get("rid").toString();
                }
                if (ChannelManager.getInstance().getRole_info().containsKey("rl")) {
                    String rolelvStr = ChannelManager.getInstance().getRole_info().get("rl").toString();
                    // A non-numeric "rl" throws here and is caught below, so nothing is sent and
                    // startTime is not reset.
                    rolelv = Integer.valueOf(rolelvStr);
                }
            }
            // Duration and timestamp are narrowed from long to int before going into the message.
            final StatisticsProto.OnlineTimeRequest request = this.buildOnlineTimeRequest(sid, rid, rolelv, (int)dur, (int)ts, String.valueOf(lifeId));
            // No line wrapping, as in sendProtobuf, since the string is the URL's query.
            // This same string is saved and later resent unchanged.
            final String data = new String(Base64.encode(request.toByteArray(), Base64.NO_WRAP));
            // op 1 marks a fresh report, and op 2 marks a resend of a saved payload.
            this.sendOnlineTime(1, data);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.i(identity("onUploadOnlineTime Fail , Error : ") + ex.getMessage());
        }
    }

    private void sendOnlineTime(final int op, final String data) {
        Log.d(identity("uploadData Start , Type : [ OnlineTime ]"));
        // Only fresh reports are saved, and they are saved before the request goes out; a later
        // fresh save overwrites an earlier unsent one, since there is a single slot.
        if (op == 1) {
            saveOnlineTime(data);
        }
        OkHttpClientInstance.getInstance().get(baseUrl + identity("/dur?") + data, null, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int httpCode, Call call, Response response, String responseStr) {
                if (op == 1) {
                    // A fresh report starts a new interval whether it succeeds or fails, so a
                    // failed report's seconds are not counted again, only kept in the saved
                    // payload.
                    StatisticsUploader.this.markStart();
                }
                // Success clears the saved slot for both ops, and failure leaves it for
                // resendSavedOnlineTime.
                clearSavedOnlineTime();
                Log.i(identity("uploadData OnlineTime Success"));
            }

            @Override
            public void onFailure(int httpCode, Call call, String msg) {
                if (op == 1) {
                    StatisticsUploader.this.markStart();
                }
                Log.i(identity("uploadData OnlineTime Fail"));
            }
        });
    }

    private static void saveOnlineTime(String data) {
        try {
            Activity activity = YH_Common.getInstance().getInitActivity();
            // With no init Activity nothing is saved, so that report cannot be resent later.
            if (activity != null) {
                // The file name "onlineTimeInfo" and the key "data" must match in all three
                // methods.
                SharedPreferences.Editor editor = activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE).edit();
                // The single "data" key holds the latest fresh payload, already Base64-encoded and
                // ready to append to the URL.
                editor.putString("data", data);
                editor.apply();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.getInstance().reportThrowable("上报-保存上报失败的dur到本地失败", e);
        }
    }
    private static void clearSavedOnlineTime() {
        Activity activity = YH_Common.getInstance().getInitActivity();
        // With no init Activity the saved payload stays in place.
        if (activity != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE).edit();
            editor.remove("data");
            editor.apply();
        }
    }
    /**
     * The caller supplies the Activity, while saving and clearing use the init Activity, so both
     * must reach the same preferences file for the resend to find the data.
     */
    public final void resendSavedOnlineTime(final Activity activity) {
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
            if (prefs.contains("data")) {
                String data = prefs.getString("data", "");
                if (!TextUtils.isEmpty(data)) {
                    // op 2 leaves startTime and the saved entry as they are; the entry is removed
                    // only when this resend succeeds.
                    this.sendOnlineTime(2, data);
                }
            }
        }
    }
}
