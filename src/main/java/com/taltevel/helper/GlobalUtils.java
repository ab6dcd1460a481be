/*
 * Holds process-wide configuration in static string fields filled by init(): first from the
 * properties asset ok_config.cfg, then from the app's manifest meta-data. init() must run before
 * any code reads these fields; until then they hold their initial values, "" or "landscape". Each
 * manifest value has a leading "<a>" removed, and getMetaDataByKey applies the same rule to a
 * single key on demand.
 */
package com.taltevel.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.taltevel.helper.utils.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * 全局配置
 */
public class GlobalUtils {
    //预下单地址
    public static String PREPAY_URL = "";

    //预下单公钥
    public static String PAY_PUBLICKEY = "";

    //登陆验证地址
    public static String LOGIN_AUTH_URL = "";

    //是否为debug模式
    public static String DEBUG_MODE = "";

    //查单地址
    public static String TALTEVEL_ORDER = "";


    /**
     * OKSDK分配的游戏ID
     */
    public static String GAME_ID = "";

    /**
     * OKSDK分配的APPID
     */
    public static String APPID = "";

    /**
     * 渠道版本
     */
    public static String CHANNEL_VERSION = "";

    /**
     * 渠道编号
     */
    public static String CHANNEL_ID = "";

    /**
     * 服务器ID
     */
    public static String SERVER_ID = "";


    /**
     * Filled from the TALTEVEL_LOGIN manifest meta-data key; it stays "" when that key is absent.
     */
    public static String TALTEVEL_LOGIN = "";

    /**
     * 横竖屏方向
     */
    public static String UC_ORIENTATION = "landscape";


    public static void init(Context application) {
        // 初始化config配置
        try (InputStream in = application.getAssets().open("ok_config.cfg")) {
            Properties p = new Properties();
            p.load(in);
            // getProperty returns null for an absent key, so a config file that lacks a key
            // replaces that field's "" with null.
            PREPAY_URL = p.getProperty("pre_pay_url");
            PAY_PUBLICKEY = p.getProperty("publicKey");
            LOGIN_AUTH_URL = p.getProperty("login_url");
            DEBUG_MODE = p.getProperty("debug_mode");
            TALTEVEL_ORDER = p.getProperty("query_order_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the config asset failed, so the manifest values load independently of it.
        initMetaData(application);
    }

    /**
     * 初始化全局变量
     *
     * @param mContext 上下文
     */
    private static void initMetaData(Context mContext) {
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is needed for appInfo.metaData to be filled; without the flag it stays
            // null.
            appInfo = mContext.getApplicationContext().getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Object gameId = null;
            Object appIdObj = null;
            Object channelVersionObj = null;
            Object channelIdObj = null;
            Object serverId = null;
            Object talteVelLogin = null;
            Object ucOrientation = null;
            // With no meta-data at all, nothing is assigned and the summary log below is not
            // written.
            if (appInfo.metaData != null) {
                // Bundle values may be numbers, so toString() turns them into text; an integer
                // 1001 becomes "1001".
                gameId = appInfo.metaData.get("GameId");
                if (gameId != null) {
                    String temp = gameId.toString();
                    // Example: "<a>1001" becomes "1001", and a value without the prefix is kept as
                    // is; an absent key leaves the field unchanged.
                    if (temp.startsWith("<a>")) {
                        GAME_ID = temp.substring(3);
                    } else {
                        GAME_ID = temp;
                    }
                }
                appIdObj = appInfo.metaData.get("AppId");
                if (appIdObj != null) {
                    String tempAppid = appIdObj.toString();
                    if (tempAppid.startsWith("<a>")) {
                        APPID = tempAppid.substring(3);
                    } else {
                        APPID = tempAppid;
                    }
                }

                channelVersionObj = appInfo.metaData.get("ChannelVersion");
                if (channelVersionObj != null) {
                    String temp = channelVersionObj.toString();
                    if (temp.startsWith("<a>")) {
                        CHANNEL_VERSION = temp.substring(3);
                    } else {
                        CHANNEL_VERSION = temp;
                    }
                }


                channelIdObj = appInfo.metaData.get("ChannelId");
                if (channelIdObj != null) {
                    String temp = channelIdObj.toString();
                    if (temp.startsWith("<a>")) {
                        CHANNEL_ID = temp.substring(3);
                    } else {
                        CHANNEL_ID = temp;
                    }
                }
                serverId = appInfo.metaData.get("SERVER_ID");
                if (serverId != null) {
                    String temp = serverId.toString();
                    if (temp.startsWith("<a>")) {
                        SERVER_ID = temp.substring(3);
                    } else {
                        SERVER_ID = temp;
                    }
                }

                talteVelLogin = appInfo.metaData.get("TALTEVEL_LOGIN");
                if (talteVelLogin != null) {
                    String temp = talteVelLogin.toString();
                    if (temp.startsWith("<a>")) {
                        TALTEVEL_LOGIN = temp.substring(3);
                    } else {
                        TALTEVEL_LOGIN = temp;
                    }
                }

                // A present UC_Orientation replaces the initial "landscape".
                ucOrientation = appInfo.metaData.get("UC_Orientation");
                if (ucOrientation != null) {
                    String temp = ucOrientation.toString();
                    if (temp.startsWith("<a>")) {
                        UC_ORIENTATION = temp.substring(3);
                    } else {
                        UC_ORIENTATION = temp;
                    }
                }

                Logger.i( "GameId：" + GAME_ID + "，appId：" + APPID + "，ChannelVersion：" + CHANNEL_VERSION + "，ChannelId：" + CHANNEL_ID
                        + "，SERVER_ID：" + SERVER_ID + "，TALTEVEL_LOGIN：" + TALTEVEL_LOGIN + "," + "UC_Orientation:" + UC_ORIENTATION);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged, and every field keeps its previous value.
            Logger.i( "Not find in manifest.");
        }
    }

    /**
     * Returns "" when the key, the meta-data or the package info is missing; otherwise it returns
     * the value with any leading "<a>" removed.
     */
    public static String getMetaDataByKey(Context mContext,String key){
        ApplicationInfo appInfo = null;
        String result= "";
        try {
            appInfo = mContext.getApplicationContext().getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Object object = null;
            if (appInfo.metaData != null) {
                object = appInfo.metaData.get(key);

                if (object != null) {
                    String temp = object.toString();
                    if (temp.startsWith("<a>")) {
                        result = temp.substring(3);
                    } else {
                        result = temp;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("Not find in manifest.");
        }
        return  result;
    }
}
