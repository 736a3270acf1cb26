/*
 * Static helpers for the log's on or off flag and for device facts. getDeviceHeader joins those
 * facts into one line of key=value pairs for the log.
 */
package com.tortatix.sdk.core.log.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brimemex.framework.utils.DeviceUtils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device facts that the diagnostic log and the device report carry, and whether the log is on.
 */
public class LogDeviceInfo {
    /**
     * Volatile, so a change made by LogController.init is seen by the threads that check it.
     */
    private static volatile boolean logEnabled = false;

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package is not found, so the header still has a number.
            return 0;
        }
    }

    /**
     * The hardware address of the first network interface that has one, as "AA:BB:..."; "" when
     * none has.
     */
    public static String getMacAddress() {
        try {
            // getNetworkInterfaces can return null; that throws here and ends in the catch, which
            // gives "".
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = face.getHardwareAddress();
                if (address != null && address.length > 0) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        // %02X prints each byte as two unsigned hex digits, so bytes 2, 0 and -85
                        // give "02:00:AB".
                        mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    return mac.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceHeader(Context context) {
        // The first call may create and save the device UUID, since DeviceUtils makes it on
        // demand.
        return "device=" + DeviceUtils.getDeviceUUID(context) + " model=" + getDeviceModel()
                + " system=" + getSystemVersion() + " versionCode=" + getVersionCode(context)
                + " mac=" + getMacAddress();
    }
}
