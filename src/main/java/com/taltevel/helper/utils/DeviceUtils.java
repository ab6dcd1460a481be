/*
 * Reads the device's ANDROID_ID from secure settings through the activity's content resolver.
 */
package com.taltevel.helper.utils;

import android.app.Activity;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 设备的ANDROID_ID
     */
    public static String id(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
