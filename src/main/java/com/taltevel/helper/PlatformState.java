/*
 * Connects a game to the UC game SDK and the NG ad SDK on Android. It covers startup, login
 * checked by the game server, payment, role data, logout and exit, rewarded video ads and notch
 * detection. One lazily created instance keeps the listeners handed to init, login, payWithJava
 * and exit, and the SDK reports back through eventReceiver, which forwards each event to those
 * stored listeners. init has to run first, because it registers the receiver and sets mActivity,
 * which login checking, payment, role submission and the ad dialog all use. A successful SDK login
 * leads to loginAuth, whose verified user id payWithJava needs, and a payment is reported only
 * after the pay screen closes and the order is queried on the server.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.config.NGAdConfig;
import cn.uc.gamesdk.UCGameSdk;

import com.linekong.okhttp.HttpListener;
import com.linekong.okhttp.HttpUtils;
import com.mokredit.payment.StringUtils;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.DeviceUtils;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are plain and unsynchronized, shared between the public calls and the SDK callbacks. Each
 * call that takes a listener replaces the one stored by the previous call.
 */
public class PlatformState {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PlatformState instance;
    private Listener.InitListener mInitListener;
    private Listener.LoginListener mLoginListener;
    private Listener.PayListener payListener;
    private Listener.ExitListener mExitListener;
    private Activity mActivity;
    /**
     * Copied from User.createRoleTime in submitdata and sent as the role creation time.
     */
    private Long Ctime;
    private NGRewardVideoAd mNGRewardVideoAd;
    private NGAdBase.RewardVideoAdListener mRewardVideoListener;
    private NGRewardVideoAd.RewardAdInteractionListener mRewardVideoAdInteractionListener;
    /**
     * Set in loginAuth from the extendInfo JSON of the verification response. If that JSON can't
     * be read, it keeps its previous value.
     */
    boolean isMinor = false;
    /**
     * Only read into the log text in onPayUserExit; the shown code never assigns it beyond this
     * initial value.
     */
    String mPayCallbackUrl = "";
    /**
     * Verified user id from the login response. payWithJava refuses to start while it is empty,
     * and account switching reports it.
     */
    private String lkUserName = "";
    /**
     * Token returned by login verification, kept for the account switch callback.
     */
    private String ontoken = "";
    /**
     * Captured by payWithJava and read back when the pay screen closes to build PayInfo; a new
     * payment started before then overwrites it.
     */
    private String goodsNum;
    /**
     * Same lifetime as goodsNum: set at pay start, read in onPayUserExit.
     */
    private String productId;
    private String flag="1";
    /**
     * Reward state for the current ad: "1" until onRewardArrived reports a valid reward, which
     * sets "2". onAdClose reads it and resets it to "1".
     */
    String onReward="1";
    /**
     * Created by showDialog on each playVideo call; dissDialog dismisses it if it is showing.
     */
    ProgressDialog progressDialog;

    /**
     * Lazy creation with no locking, so the first call sets up the single instance that later
     * calls return.
     */
    public static PlatformState getInstance() {

        if (instance == null) {
            instance = new PlatformState();
        }
        return instance;
    }

    public void onCreate(Activity activity) {
        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought
        // forward, so this duplicate activity is finished and nothing else runs.
        if ((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Logger.i("onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            activity.finish();
            return;
        }
        Logger.i("onCreate....");

    }

    /**
     * The listener is stored before the UI-thread work is posted, so the SDK init events handled
     * by eventReceiver find it.
     */
    public void init(final Activity activity, Listener.InitListener listener) {

        mInitListener = listener;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //设置初始化监听
                Logger.i("init....");
                // Order matters: the receiver must be registered before initSdk so the init result
                // events are delivered. mActivity must be set before initUcSdk because that method
                // passes it to the SDK.
                GlobalUtils.init(activity);
                UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
                mActivity = activity;
                //初始化SDK
                initUcSdk();


            }
        });
    }

    /**
     * Builds the game parameters and starts the UC SDK, then the ad SDK. Any exception, for
     * example Integer.valueOf failing on a non-numeric APPID, is only printed, and initAdSdk is
     * then skipped.
     */
    private void initUcSdk() {

        Logger.i("UCSDK开始初始化");
        // 以下参数用于初始化sdk
        try {

            // 创建初始化所需参数信息
            ParamInfo gameParamInfo = new ParamInfo();

            // * 参数说明：游戏id
            gameParamInfo.setGameId(Integer.valueOf(GlobalUtils.APPID));
            // TextUtils.equals also accepts null, so any value other than exactly "portrait",
            // including null, selects landscape.
            if (TextUtils.equals(GlobalUtils.UC_ORIENTATION, "portrait")) {
                gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
            } else {
                //游戏屏幕主向
                gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
            }
            Logger.i("ParamInfo.GameId:" + gameParamInfo.getGameId());
            Logger.i("ParamInfo.Orientation:" + gameParamInfo.getOrientation());

            // The SDK receives the ParamInfo under the "gameParams" key together with a permission
            // flag set to false.
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("gameParams", gameParamInfo);
            sdkParams.put("game_had_request_permission", false);
            // 调用初始化方法，请确认此处传入的第一个参数为当前Activity对象
            UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);

            //初始化聚合
            initAdSdk();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 聚合广告初始化
     */
    protected void initAdSdk(){
        // Runs in two steps: NGAdSdk.start is called only from the init success callback. Both
        // failure paths are only logged and never reported to the init listener.
        NGAdSdk.init(mActivity, new NGAdConfig.Builder()
                .setAppId("YOUR_AD_APP_ID")
                .build(), new NGAdSdk.Callback() {

            @Override
            public void success() {
                Logger.i("NGAdSdk.init初始化成功");

                NGAdSdk.start(new NGAdSdk.Callback() {
                    @Override
                    public void success() {
                        Logger.i("success: " + NGAdSdk.isSdkReady());
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Logger.i("fail: " + code  + msg);

                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                Logger.i("NGAdSdk.init初始化失败"+code+msg);

            }
        });
    }

    /**
     * Login results arrive later as SDK events (onLoginSucc / onLoginFail). An exception here is
     * only logged, and the stored listener is not called.
     */
    public void login(final Activity activity, Listener.LoginListener listener) {
        mLoginListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i("login...");
                try {
                    //调用登录方法;请确认此处传入的第一个参数为当前Activity对象
                    UCGameSdk.defaultSdk().login(activity, null);


                } catch (AliLackActivityException e) {
                    Logger.i("未初始化完成");
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    Logger.i("Activity为空");
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Called from the SDK login success event with the session id. It posts the id to the game
     * server for checking, and on success hands an AuthInfo to the login listener. It returns
     * silently if login was never called, because no listener exists then.
     */
    private void loginAuth(final String sid, final String uc) {

        if (mLoginListener == null) {
            Logger.d("LoginListener is null");
            return;
        }

        // Uses mActivity, which init sets, both for the UI thread and for the application context
        // of the request.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                //游戏ID
                User.gameId = GlobalUtils.GAME_ID;
                //游戏版本
                User.channelVersion = GlobalUtils.CHANNEL_VERSION;
                //渠道ID
                User.channelId = GlobalUtils.CHANNEL_ID;

                // The session id is sent twice, as userId and as the token inside the JSON "data"
                // string.
                JSONObject login = new JSONObject();

                try {
                    login.put("token", sid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 校验登录结果
                Map<String, String> params = new HashMap<>();
                params.put("channelId", User.channelId);
                params.put("gameId", User.gameId);
                params.put("appId", GlobalUtils.APPID);
                params.put("version", User.channelVersion);
                params.put("userId", sid);
                params.put("data", login.toString());
                // The signature covers only the entries already in the map. getSign sorts the keys
                // itself, so insertion order does not matter.
                params.put("sign", getSign(params));

                HttpUtils.post(mActivity.getApplicationContext(), GlobalUtils.LOGIN_AUTH_URL, params,
                        new HttpListener() {
                            @Override
                            public void onSuccess(JSONObject resultJson) {
                                // Only ret_status 1 counts as success. optInt returns 0 when the
                                // field is missing, so a missing field is reported as a failure.
                                int retStatus = resultJson.optInt("ret_status");
                                if (retStatus == 1) { // 登录成功
                                    JSONObject data = resultJson.optJSONObject("data");
                                    String newToken = data.optString("token");
                                    try {
                                        // A parse error in extendInfo is only printed, and login
                                        // still succeeds with the token and user id.
                                        String jsonStr = data.getString("extendInfo");
                                        JSONObject jsonObject = new JSONObject(jsonStr);
                                        isMinor = jsonObject.getBoolean("isMinor");
                                        if (isMinor  == true){
                                            isMinor = false;
                                        }else {
                                            isMinor = true;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Logger.i("isMinor", "" + isMinor);

                                    lkUserName = data.optString("userId");

                                    ontoken = newToken;

                                    // The server's userId fills both name slots of AuthInfo,
                                    // together with the new token.
                                    AuthInfo authInfo = new AuthInfo(lkUserName, lkUserName, newToken, "");

                                    Logger.i("login success:" + lkUserName);
                                    mLoginListener.onLoginSuccess(authInfo);
                                } else {
                                    Logger.i("LOGIN_FAIL:ret_status=" + retStatus);
                                    mLoginListener.onloginFailed("loginAuth  is fail");
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                mLoginListener.onloginFailed(error);
                            }
                        }

                );
            }
        });
    }

    /**
     * Requires a verified login (lkUserName). It posts a prepay request, and when the server
     * returns result "1" it opens the SDK pay screen. Success is reported later by onPayUserExit,
     * not here.
     */
    public void payWithJava(final Activity activity, PayParams payParams, Listener.PayListener payListener) {

        this.payListener = payListener;
        productId = payParams.getProductId();
        goodsNum = payParams.getGoodsNum();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs before any network call, so calling pay before loginAuth succeeds
                // fails at once.
                if (TextUtils.equals(lkUserName, "")) {// 账号为空跳出
                    Logger.i("用户名为空!");
                    payListener.onPayFailed("pay failed");
                    return;
                }

                Date date = new Date();
                // The payment time is formatted as "yyyy-MM-dd HH:mm:ss" with the CHINA locale in
                // the device's time zone.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Map<String, String> params = new HashMap<>();
                // 请求参数
                params.put("userName", lkUserName);//用户名
                params.put("cpId", GlobalUtils.CHANNEL_ID);
                params.put("gameId", GlobalUtils.GAME_ID);
                params.put("gatewayId", User.serverId);
                params.put("chargeMoney", payParams.getAmount());
                params.put("chargeAmount", payParams.getGoodsNum());
                params.put("productId", payParams.getProductId());
                params.put("role", User.roleId);
                params.put("payMentTime", sdf1.format(date));
                params.put("attachCode", payParams.getAttach());
                params.put("expandInfo", GlobalUtils.SERVER_ID);
                params.put("var", GlobalUtils.CHANNEL_VERSION);
                // 签名
                params.put("cpSignType", "MD5");
                // Only user name, channel id and game id are concatenated for this signature, with
                // no separators. For example "u1", "7" and "3" give "u173", which
                // EncryptUtils.getSign then signs with PAY_PUBLICKEY.
                String sign = lkUserName + GlobalUtils.CHANNEL_ID + GlobalUtils.GAME_ID;
                params.put("sign", EncryptUtils.getSign(GlobalUtils.PAY_PUBLICKEY, sign));

                params.put("productName", "元宝" );
                params.put("productDesc", "元宝");

                HttpUtils.post(mActivity.getApplicationContext(), GlobalUtils.PREPAY_URL, params,
                        new HttpListener() {
                            @Override
                            public void onSuccess(JSONObject resultJson) {

                                try {
                                    // get throws JSONException when "result" is missing, and the
                                    // catch below reports that as a failure. toString lets both
                                    // numeric 1 and string "1" match.
                                    String resultCode = resultJson.get("result").toString();
                                    Logger.i("预支付结果code：" + resultCode);
                                    //result字段表示 1请求成功2失败
                                    if (TextUtils.equals("1", resultCode)) {
                                        // The server's payMentId becomes the SDK cpOrderId, and
                                        // its expandInfo is passed as the SDK sign. The
                                        // callBackURL value is read but not stored.
                                        String paymentId = resultJson.optString("payMentId");
                                        String expandInfo = resultJson.optString("expandInfo");
                                        resultJson.optString("callBackURL");
                                        Logger.i("开始组装uc支付SDKParams");


                                        SDKParams data = new SDKParams();
                                        // Normalizes the amount through Double, so "6" is sent as
                                        // "6.0" and "6.50" as "6.5".
                                        data.put("amount", String.valueOf(Double.parseDouble(payParams.getAmount())));
                                        data.put("accountId", lkUserName);
                                        // callbackInfo carries User.serverId, while serverId
                                        // carries GlobalUtils.SERVER_ID.
                                        data.put("callbackInfo", User.serverId);
                                        data.put("serverId", GlobalUtils.SERVER_ID);
                                        data.put("cpOrderId", paymentId);
                                        data.put("signType", "MD5");
                                        data.put("sign", expandInfo);
                                        Logger.i("uc支付参数：" + data.toString());
                                        try {
                                            Logger.i("调起uc支付弹窗");
                                            UCGameSdk.defaultSdk().pay(activity, data);
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                            payListener.onPayFailed("pay failed");
                                        } catch (AliLackActivityException e) {
                                            e.printStackTrace();
                                            payListener.onPayFailed("pay failed");
                                        } catch (AliNotInitException e) {
                                            e.printStackTrace();
                                            payListener.onPayFailed("pay failed");
                                        }
                                    } else {
                                        payListener.onPayFailed("pay failed");
                                    }


                                } catch (JSONException e) {
                                    Logger.i("支付结果解析异常：" + e.toString());

                                    e.printStackTrace();
                                    payListener.onPayFailed("pay failed");
                                }

                            }

                            @Override
                            public void onFailure(String error) {
                                payListener.onPayFailed("pay failed");
                            }
                        }
                );


            }
        });

    }


    /**
     * The result comes back through onExit (exit confirmed) or onExitCanceled. SDK exceptions are
     * only printed.
     */
    public void exit(final Activity mActivity, Listener.ExitListener mExitListener) {
        Logger.i("exit");
        this.mExitListener = mExitListener;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //调用退出
                    UCGameSdk.defaultSdk().exit(mActivity, null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs on the caller's thread and passes mActivity, so init must have run. Both nested catches
     * only log, so no error reaches the caller.
     */
    public void submitdata() {
        Logger.i("enterGame uc submit data");
        try {
            Ctime = User.createRoleTime;
            Logger.i("Ctime:" + Ctime);
            SDKParams data = new SDKParams();
            data.put("roleId", User.roleId);
            data.put("roleName", User.roleName);
            // roleLevel is widened to long before it is put into SDKParams.
            data.put("roleLevel", (long) User.roleLevel);
            data.put("roleCTime", Ctime);
            data.put("zoneId", User.serverId);
            data.put("zoneName", User.serverName);
            try {
                //调用提交游戏玩家数据
                UCGameSdk.defaultSdk().submitRoleData(mActivity, data);
                Logger.i("tijiao........");

            } catch (IllegalArgumentException e) {
                //传入参数错误
                Logger.i("传入参数错误---------------");

            } catch (Exception e) {
                Logger.i("提交错误---------------");
                //提交错误
            }
        } catch (Exception e) {
            Logger.i("错误-----------------------");
            e.printStackTrace();
        }
    }


    /**
     * The SDK call uses mActivity rather than the given activity. A successful logout is reported
     * through the init listener's onLogoutSuccess in onLogoutSucc.
     */
    public void logout(Activity activity, Listener.LogoutListener listener) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("TAG", "call logout method!");
                try {
                    UCGameSdk.defaultSdk().logout(mActivity, null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Unregisters the event receiver so no further SDK events reach the stored listeners, and
     * destroys the mediation manager of the last loaded reward ad, if there is one.
     */
    public void onDestroy(Activity activity) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i("onDestory....");
                UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
                if (mNGRewardVideoAd != null && mNGRewardVideoAd.getMediationManager() != null) {
                    mNGRewardVideoAd.getMediationManager().destroy();
                }
            }
        });

    }

    /*** * 签名算法
     * <p>
     * @param reqParams
     *            所有需要签名的参数
     * <p>
     * @return 签名结果 */
    public static String getSign(Map<String, String> reqParams) {

        // Works on a copy, so adding the secret "key" entry leaves the caller's map unchanged.
        // Keys are sorted with String order (uppercase before lowercase), joined as key=value with
        // "&", and hashed to lowercase hex MD5. For example {gameId=3, appId=9} becomes
        // "appId=9&gameId=3&key=…" before hashing.
        Map<String, String> params = new HashMap<String, String>();

        params.putAll(reqParams);
        params.put("key", "YOUR_SIGN_KEY");

        List<String> keyList = new ArrayList<>(params.keySet());
        Collections.sort(keyList);
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = params.get(key);
            Logger.d("key键=" + key);

            stringBuffer.append(key);
            stringBuffer.append("=");

            // StringBuffer.append writes a null value as the text "null", so null entries still
            // take part in the signature.
            try {
                stringBuffer.append(value);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The separator is added between entries only, so the string has no trailing "&".
            if (i != keyList.size() - 1) {
                stringBuffer.append("&");
            }
        }

        return MD5.getMD5(stringBuffer.toString());
    }

    /**
     * Static helpers for a lowercase hex MD5 digest of a string.
     */
    public static class MD5 {

        public MD5() {
        }

        public static final String getMD5(String text) {
            return getHash(text);
        }

        /**
         * text.getBytes() uses the platform default charset, which is UTF-8 on Android. If MD5 is
         * unavailable, the input text itself is returned unhashed.
         */
        public static String getHash(String text) {
            String hash;
            try {
                byte[] md5bytes;
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(text.getBytes());
                md5bytes = md.digest();
                hash = toHexString(md5bytes);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                hash = text;
            }
            return hash;
        }

        /* 返回十六进制字符串 */
        public static String toHexString(byte[] b) {
            // Each byte becomes two hex characters, high nibble first, and the leading zero is
            // kept. For example 0x0f gives "0f" and 0xab gives "ab", so a 16-byte MD5 digest
            // yields 32 characters.
            StringBuilder sb = new StringBuilder(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
                sb.append(HEX_DIGITS[b[i] & 0x0f]);
            }
            return sb.toString();
        }

        /**
         * Indexed by a nibble value from 0 to 15.
         */
        private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f'};

    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            //初始化成功
            Logger.i("onInitsucc...");
            // Guards against events that arrive when no init listener was stored.
            if (mInitListener != null) {
                InitInfo initInfo = new InitInfo(false, true);
                mInitListener.onInitSuccess(initInfo);
            } else {
                Logger.i("ilistener is null");
            }
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            // 初始化失败
            Logger.i(msg);
            mInitListener.onInitFailed(msg);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            //登录成功
            Logger.i("uc 登录成功");
            // A null or empty session id is reported as a login failure without contacting the
            // server.
            if (TextUtils.isEmpty(sid)) {
                Logger.i("sid  is null ");
                if (mLoginListener != null) {
                    mLoginListener.onloginFailed("sid is null");
                } else {
                    Logger.i("mLogoutListener is null!!!");
                }
            } else {
                // The session id is passed for both parameters; loginAuth uses only the first.
                loginAuth(sid, sid);

            }
        }

        @Subscribe(event = 5)
        private void onLoginFail(String msg) {
            Logger.i("onLoginFail:" + msg);
            if (mLoginListener != null) {
                mLoginListener.onloginFailed(msg);
            } else {
                Logger.i("mLogoutListener is null!!!");
            }
        }


        @Subscribe(event = 13)
        private void onLogoutSucc() {
            //登出成功
            Logger.i(" onLogoutSucc...");
            // Logout success goes to the init listener, because logout stores no listener of its
            // own.
            mInitListener.onLogoutSuccess();

        }

        @Subscribe(event = 14)
        private void onLogoutFail() {
            //登出失败
            Logger.i(" onLogoutFailed...");
        }

        @Subscribe(event = 15)
        private void onExit(String msg) {
            Logger.i(" onExit...");
            if (mExitListener != null) {
                mExitListener.onExitSuccess();
            } else {
                Logger.i("mExitListener is null !!");
            }
        }

        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String msg) {
            Logger.i("onSwitchAccountSuccess" + msg);
            if (mInitListener != null) {
                // Reports the user name and token from the last loginAuth, since this handler does
                // not refresh them.
                AuthInfo authInfo = new AuthInfo(lkUserName, ontoken);
                mInitListener.onSwitchAccountSuccess(authInfo);
                Logger.i("onSwitchAccountSuccess is null !!", lkUserName);
            }

        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            Logger.i(" onExitCanceled...");
            //取消退出
        }

        // Order creation is only logged. The payment outcome is decided when the pay screen
        // closes, in onPayUserExit.
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo order) {
            //已成功下单
            //获取订单号:order.getOrderId()
            //获取订单金额:order.getOrderAmount()
            //获取支付方式:order.getPayWay()
            //获取支付描述:order.getPayWayName()
            if (order != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", order.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", order.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", order.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", order.getPayWayName()));

                Logger.i("支付下单成功: callback orderInfo = " + sb);

            }
        }

        // Once the pay screen closes, the SDK order id is posted to TALTEVEL_ORDER, and the
        // server's answer decides success or failure for the listener from the latest payWithJava
        // call.
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo order) {
            //支付界面关闭，向服务器查询订单结果
            if (order != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", order.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", order.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", order.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", order.getPayWayName()));
                sb.append(String.format("'mPayCallbackUrl':'%s'", mPayCallbackUrl));
                // Built before the request so the callback can pass it on. It joins the SDK
                // order's amount, pay way and id with the productId and goodsNum stored at pay
                // start.
                PayInfo payInfo = new PayInfo("" + order.getOrderAmount(), productId,
                        order.getPayWayName(), order.getOrderId(), goodsNum);
                Map<String, String> params = new HashMap<>();
                // 请求参数
                params.put("paymentId", order.getOrderId());
                HttpUtils.post(mActivity.getApplicationContext(), GlobalUtils.TALTEVEL_ORDER, params,
                        new HttpListener() {
                            @Override
                            public void onSuccess(JSONObject resultJson) {
                                // optInt returns 0 for a missing field, so only an explicit result
                                // of 1 counts as a paid order.
                                if (1 == resultJson.optInt("result")) {
                                    payListener.onPaySuccess(payInfo);
                                } else {
                                    payListener.onPayFailed("pay failed");
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                payListener.onPayFailed("pay failed");
                            }
                        }
                );


                Logger.i("支付界面关闭: callback orderInfo = " + sb);
            }

        }
    };

    /**
     * Only logs the given value.
     */
    public void enterGameLevel(String sid){
        Logger.i("level---",sid);

    }

    /**
     * Answers synchronously on the caller's thread with DeviceUtils.id.
     */
    public void getDeviceId(Activity activity, Listener.HasGetDiveced hasGetDiveced) {
        String deviceId = DeviceUtils.id(activity);
        hasGetDiveced.onHasGetDivecedSuccess(deviceId);
    }

    public void getUrl(Activity activity, String qq) {
    }

    /**
     * Hides the navigation bar. The immersive-sticky flag lets a swipe show it briefly before it
     * hides again.
     */
    public void hideBar(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    /**
     * Returns Build.MODEL synchronously through the listener.
     */
    public void getDeviceModel(Activity activity, Listener.HasGetDivecedModel hasGetDivecedModel){
        Logger.d  ("手机型号----------"+ Build.MODEL);
        hasGetDivecedModel.onHasGetDivecedModelSuccess(Build.MODEL);
    }

    /**
     * Shows the loading dialog on mActivity, not on the given activity, before requesting the ad.
     * The listeners below dismiss the dialog on load error, on show or on video error.
     */
    public void playVideo(final Activity activity, String codeId, Listener.PlayADListener playADListener){

        showDialog();
        rewardAdShow(activity,codeId,playADListener);


    }
    /**
     * Each call replaces both listener fields. The load listener reads
     * mRewardVideoAdInteractionListener from the field, and that field is assigned before
     * loadRewardVideoAd runs, so it is set before loading starts.
     */
    private void rewardAdShow(final Activity activity,String codeId,Listener.PlayADListener playADListener){

        //4.1、构造激励视频广告的请求参数
        AdPlacement adPlacement = new AdPlacement.Builder()
                .setCodeId(codeId)
                .setOrientation(1)
                .build();
        //4.2、创建广告对象
        NGAdBase mNgAdBase = NGAdSdk.getAdManager().createAdNative(activity);
        //4.3、实例化监听器
        mRewardVideoListener = new NGAdBase.RewardVideoAdListener() {

            @Override
            public void onError(int errCode, String errMsg) {
                Logger.i("reward load fail: errCode: ", errCode + ", errMsg: " + errMsg);
                dissDialog();
                playADListener.onAdFailed(errMsg);
            }

            @Override
            public void onRewardVideoAdLoad(NGRewardVideoAd rewardVideoAd) {
                Logger.i("reward load success");
                mNGRewardVideoAd = rewardVideoAd;
                mNGRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);
                // Shows the ad only when its mediation manager exists and reports ready. The same
                // check runs again when the cached callback arrives.
                if(mNGRewardVideoAd.getMediationManager() != null && mNGRewardVideoAd.getMediationManager().isReady()) {
                    mNGRewardVideoAd.showRewardVideoAd(activity);
                }
            }

            @Override
            public void onRewardVideoCached(NGRewardVideoAd rewardVideoAd) {
                Logger.i("reward cached success 2");
                mNGRewardVideoAd = rewardVideoAd;
                mNGRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);
                if(mNGRewardVideoAd.getMediationManager() != null && mNGRewardVideoAd.getMediationManager().isReady()) {
                    mNGRewardVideoAd.showRewardVideoAd(activity);
                }
            }
        };

        mRewardVideoAdInteractionListener = new NGRewardVideoAd.RewardAdInteractionListener() {


            @Override
            public void onAdShow() {
                Logger.i("reward show");
                dissDialog();
                playADListener.onAdSuccess();
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.i("reward click");

            }

            // A reward is reported only at close, and only if onRewardArrived marked it valid.
            // Otherwise onAdSuccess is called, as it also was at show. Either way the state
            // returns to "1" for the next ad.
            @Override
            public void onAdClose() {
                Logger.i( "reward close");
                if (onReward.equals("2")){
                              playADListener.onReward();
                               onReward="1";
                    Logger.e("onCloseAd----------onReward");
                }else {
                    onReward="1";
                    playADListener.onAdSuccess();
                }

            }

            @Override
            public void onVideoComplete() {
                Logger.i( "reward onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Logger.i( "reward onVideoError");
                dissDialog();
                playADListener.onAdFailed("onErrorAd");

            }

            // Only a valid reward changes the state; an invalid one leaves "1", so close reports
            // no reward.
            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                Logger.i( "reward onRewardArrived");
                if (isRewardValid) {
                    onReward="2";
                }
            }

            @Override
            public void onSkippedVideo() {
                Logger.i( "reward onSkippedVideo");
            }
        };

        //4.4、加载激励视频广告
        mNgAdBase.loadRewardVideoAd(adPlacement,mRewardVideoListener);

    }
    private void initListeners() {

    }
    /**
     * Uses mActivity, so init must have run before playVideo.
     */
    private void  showDialog(){
        // 创建ProgressDialog对象
        progressDialog = new ProgressDialog(mActivity);
        // 设置进度条风格，风格为圆形，旋转的
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage("广告加载中，请稍等......");
        // 让ProgressDialog显示
        progressDialog.show();
    }

    private void dissDialog(){
        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }


    /**
     * On API 28 and above, any bounding rect of the display cutout means a notch. Otherwise, or
     * when the root insets are still null because the view is not attached, the check falls
     * through to the manufacturer-specific checks.
     */
    public boolean hasNotchInScreen(Activity activity) {
        // android  P 以上有标准API来判断是否有刘海屏
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout displayCutout = null;
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        return true;
                    }
                }
            }

        }


        // An empty manufacturer gives false. Otherwise a case-insensitive match picks one vendor
        // check, and any unmatched manufacturer gives false.
        String manufacturer = Build.MANUFACTURER;
        if (StringUtils.isEmpty(manufacturer)) {
            return false;
        }
        //        厂商名称 Build.MANUFACTURER|机型    Build.MODEL
        //        华为  HUAWEI|所有机型
        //        小米  Xiaomi|所有机型
        //        oppo  OPPO|所有机型
        //        vivo  vivo|所有机型
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            return hasNotchHw(activity);
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return hasNotchXiaoMi(activity);

        }
        if (manufacturer.equalsIgnoreCase("oppo")) {
            return hasNotchOPPO(activity);
        }
        if (manufacturer.equalsIgnoreCase("vivo")) {
            return hasNotchVIVO(activity);
        } else {
            return false;
        }
    }


    /**
     * Calls a static vendor method through reflection. Any exception, including a missing class on
     * other devices, leaves the result false.
     */
    private static boolean hasNotchHw(Activity activity) {

        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {

        }

        return ret;

    }

    /**
     * Reads a system property through getInt. Only the value 1 means a notch, and a missing
     * property yields the default 0.
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        int resId = getInt("ro.miui.notch",activity);
        return resId == 1;
    }
    /**
     * 获取 int 类型参数
     * @param key
     * @param mcontext
     * @return
     */
    public static int getInt(String key,Activity mcontext){
        // Calls the hidden SystemProperties.getInt(key, 0) by reflection. Any reflection failure
        // is printed and 0 is returned, the same as the property's default.
        int ret = 0;
        try {
            ClassLoader cl = mcontext.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = key;
            valueArgs[1] = 0;
            ret = (Integer) get.invoke(SystemProperties, valueArgs);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Asks a vendor feature class, through reflection, whether the fixed feature id is supported.
     * Any failure prints the exception and returns false.
     */
    public static boolean hasNotchVIVO(Activity activity) {
        boolean ret = false;
        try {

            Class<?> ftFeatureUtil = Class.forName("android.util.FtFeature");
            Method method = ftFeatureUtil.getMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(ftFeatureUtil, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return ret;
    }

    /**
     * Checks a vendor system feature flag through PackageManager, with no reflection needed.
     */
    public static boolean hasNotchOPPO(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

}
