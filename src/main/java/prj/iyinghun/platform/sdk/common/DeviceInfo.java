/*
 * Keeps one DeviceInfo per process, built from the first context passed in, and reads each
 * identifier from the system on every call, except the advertising id, which is a fixed field.
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Identifiers of this device. Each getter answers "" for what the system does not give this app.
 */
public class DeviceInfo {

    private static DeviceInfo instance;
    private final Context context;
    /** No advertising-id provider is part of this build, so the id stays "". */
    private String adId = "";

    private DeviceInfo(Context context) {
        // Keeps the application context, so passing an activity does not hold on to that activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads can't create two objects; contexts passed after the first are
     * ignored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public String getADID() {
        return adId;
    }

    /**
     * Same value as getADID under a second name.
     */
    public String getAD_ID() {
        return adId;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidID() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getIMEI() {
        try {
            // getDeviceId can throw without the phone permission; any exception, or a null id,
            // answers "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Takes the first non-loopback address with four bytes, i.e. IPv4, in the
                    // order the system lists interfaces; IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("getLocalIpAddress : " + e);
        }
        return "";
    }

    public String getMACAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // The first interface with a six-byte hardware address wins; bytes 0, 26, -86, 1,
                // 2, 3 print as 00:1a:aa:01:02:03, each byte read as unsigned.
                if (mac != null && mac.length == 6) {
                    return String.format("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
                }
            }
        } catch (Exception e) {
            Log.d("getMACAddress : " + e);
        }
        return "";
    }
}
