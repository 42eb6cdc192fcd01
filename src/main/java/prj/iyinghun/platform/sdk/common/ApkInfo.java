package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaltano.nativecrashcatching.utils.ApkInfoUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Facts about the installed APK; package name and versions come from ApkInfoUtils.
 */
public class ApkInfo extends ApkInfoUtils {

    /** The first line of META-INF/name inside the APK, or "" when there is none. */
    public static String getMetaInfFile(Context context, String name) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry("META-INF/" + name);
            if (entry != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(apk.getInputStream(entry), StandardCharsets.UTF_8));
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            }
        } catch (Exception e) {
            Log.d("getMetaInfFile " + name + " : " + e);
        }
        return "";
    }

    /** MD5 of the APK's signing certificate, or "" when it can't be read. */
    public static String getSignMd5Str(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                return Cryptography.md5(info.signatures[0].toByteArray());
            }
        } catch (Exception e) {
            Log.d("getSignMd5Str : " + e);
        }
        return "";
    }
}
