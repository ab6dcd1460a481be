/*
 * Bridges calls from Unity to the PluginInterface singleton and turns its listener callbacks back
 * into JSON strings for Unity. Each public method logs its arguments and builds a params object
 * from a JSON string where one is needed. It then passes that object, along with the activity
 * captured at construction, to PluginInterface. Callbacks hand a State value, the Unity target
 * name received with the call, and a JSON payload to the matching finish method inherited from
 * UnitySendMessage. Numeric fields arrive as strings and fall back to 0 when missing or
 * unparsable. The json and tempParam fields are shared scratch state that every parsing method
 * reassigns, and some callbacks read json after the call that set it has returned.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.taltevel.helper.base.UnitySendMessage;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.CloseAccountParams;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 暴露给Unity使用的SDK接口封装类
 */
public class UnityPluginInterface extends UnitySendMessage {

    /**
     * Read once when the instance is created; every SDK call below passes this same activity, even
     * if Unity's current activity changes later.
     */
    private Activity mActivity = UnityPlayer.currentActivity;
    /**
     * Scratch object reassigned by the parse steps and by the login and switch-account callbacks;
     * the close-account callbacks log whatever it holds when they fire, which may come from a
     * later call.
     */
    private JSONObject json = null;
    /**
     * Holds the raw text of the numeric field being parsed; each use assigns it before reading, so
     * a leftover value never decides a parse.
     */
    private String tempParam = "";

    /**
     * SDK初始化
     *
     * @param successStr: 回调所在的U3D GameObject名称
     * @param gameObjName: 未使用
     */
    public void TALTEVELInit(final String successStr, String gameObjName) {
        // Init takes no input from Unity: an empty InitParams is passed, and successStr is kept
        // only as the target name for every callback this listener later delivers, including
        // account switches and SDK-started logouts.
        Logger.d("UnityPluginInterface TALTEVELInit params not used.");
        InitParams initParams = new InitParams();
        PluginInterface.getInstance().TALTEVELInit(mActivity, initParams, new Listener.InitListener() {
            @Override
            public void onInitSuccess(InitInfo initInfo) {
                // The success payload is a fixed versionCode plus five capability flags from
                // InitInfo; a JSONException is only printed, so Unity still receives whatever keys
                // were put before it.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("versionCode", 302040);
                    obj.put("isMusic", initInfo.isMusic());
                    obj.put("hasLogoutUI", initInfo.isHasLogoutUI());
                    obj.put("hasExitUI", initInfo.isHasExitUI());
                    obj.put("hasUserCenter", initInfo.isHasUserCenter());
                    obj.put("hasBBS", initInfo.isHasBBS());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onInitFinish(State.SUCCESS, successStr, obj.toString());
            }

            @Override
            public void onInitFailed(String s) {
                // Failure reasons are wrapped as a one-key object; for example s = timeout gives
                // {"reason":"timeout"}, the same shape every reason payload in this class uses.
                onInitFinish(State.FAILED, successStr, String.format("{\"reason\":%s}", "\"" + s + "\""));
            }

            @Override
            public void onSwitchAccountSuccess(AuthInfo authInfo) {
                try {
                    // The same six keys as a login success are sent, so Unity can treat a switched
                    // account like a fresh login; the payload is built in the shared json field.
                    json = new JSONObject();
                    json.put("userId", authInfo.getUserId());
                    json.put("token", authInfo.getToken());
                    json.put("channelUserId", authInfo.getChannelUserId());
                    json.put("userType", authInfo.getUserType());
                    json.put("nickname", authInfo.getNickname());
                    json.put("apiToken", authInfo.getApiToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSwitchAccountFinish(State.SUCCESS, successStr, json.toString());
            }

            @Override
            public void onSwitchAccountFailed(String s) {
                onSwitchAccountFinish(State.FAILED, successStr, String.format("{\"reason\":%s}", "\"" + s + "\""));
            }

            @Override
            public void onLogoutSuccess() {
                // A logout started by the SDK through this init listener sends the same payload as
                // an explicit TALTEVELLogout, so Unity handles both alike.
                onLogoutFinish(State.SUCCESS, successStr, String.format("{\"reason\":%s}", "\"Logout success.\""));
            }
        });
    }

    /**
     * SDK登录
     *
     * @param successStr: 登录成功回调给U3D的函数名称
     * @param params: 登录相关的参数
     *              {"loginType"： "QQ"}  登录类型（微信，QQ）
     *
     *              LoginType.COMMON普通登录
     *              LoginType.QQ QQ登录
     *              LoginType.WX  微信登录
     */
    public void TALTEVELLogin(final String successStr, String params) {
        Logger.d("UnityPluginInterface TALTEVELLogin gameObj=" + successStr + ", params=" + params);
        // loginParams stays null if params isn't valid JSON, and that null is still handed to
        // PluginInterface below, because the catch only prints the exception.
        LoginParams loginParams = null;
        try {
            json = new JSONObject(params);
            // Matching differs per type: QQ ignores case while WX doesn't, so "qq" gives QQ but
            // "wx" or a missing key falls through to COMMON.
            String loginType = json.optString("loginType");
            if ("QQ".equalsIgnoreCase(loginType)) {
                loginParams = new LoginParams(LoginParams.LoginType.QQ);
            } else if ("WX".equals(loginType)) {
                loginParams = new LoginParams(LoginParams.LoginType.WX);
            } else {
                loginParams = new LoginParams(LoginParams.LoginType.COMMON);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PluginInterface.getInstance().TALTEVELLogin(mActivity, loginParams, new Listener.LoginListener() {
            @Override
            public void onLoginSuccess(AuthInfo authInfo) {
                Logger.d("UnitySendMessage AuthInfo : " + authInfo.toString());
                try {
                    // The key order differs from the switch-account payload, but the six keys are
                    // the same.
                    json = new JSONObject();
                    json.put("userId", authInfo.getUserId());
                    json.put("channelUserId", authInfo.getChannelUserId());
                    json.put("token", authInfo.getToken());
                    json.put("nickname", authInfo.getNickname());
                    json.put("userType", authInfo.getUserType());
                    json.put("apiToken", authInfo.getApiToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d("UnitySendMessage LoginSuccess : " + json.toString());
                onLoginFinish(State.SUCCESS, successStr, json.toString());
            }

            @Override
            public void onLoginCancel() {
                // Cancel and failure both carry a reason object while success carries account
                // fields; Unity tells them apart by the State passed alongside.
                onLoginFinish(State.CANCEL, successStr, String.format("{\"reason\":%s}", "\"Login cancel.\""));
            }

            @Override
            public void onloginFailed(String s) {
                onLoginFinish(State.FAILED, successStr, String.format("{\"reason\":%s}", "\"" + s + "\""));
            }
        });
    }

    public void TALTEVELCreateRole(String params) {
        Logger.d("UnityPluginInterface TALTEVELCreateRole params=" + params);
        try {
            json = new JSONObject(params);
            // optString turns a JSON number into its text too, so both 1234 and "1234" parse to
            // 1234; a missing key gives an empty string, and a value such as "abc" is logged, so
            // in both cases the time stays 0.
            tempParam = json.optString("createRoleTime");
            long createRoleTime = 0;
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    createRoleTime = Long.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELCreateRole createRoleTime LongFormatException.");
                }
            }
            // Every other field is passed as a string that is empty when absent; if params itself
            // isn't valid JSON, nothing reaches PluginInterface.
            CreateRoleParams createRoleParams = new CreateRoleParams(json.optString("userId"),
                    json.optString("channelUserId"),
                    json.optString("serverId"),
                    json.optString("serverName"),
                    json.optString("roleId"),
                    json.optString("roleName"),
                    createRoleTime,
                    json.optString("roleCareer"));
            PluginInterface.getInstance().TALTEVELCreateRole(createRoleParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void TALTEVELEnterGame(String params) {
        Logger.d("UnityPluginInterface TALTEVELEnterGame params=" + params);
        try {
            json = new JSONObject(params);
            // Each of the three numbers uses the same pattern: empty or missing leaves 0, and a
            // value that Integer.valueOf or Long.valueOf rejects, such as "12.5" for roleLevel, is
            // logged and also leaves 0, so one bad field doesn't block the call.
            int roleLevel = 0;
            tempParam = json.optString("roleLevel");
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    roleLevel = Integer.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELEnterGame roleLevel IntegerFormatException.");
                }
            }
            long createRoleTime = 0;
            tempParam = json.optString("createRoleTime");
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    createRoleTime = Long.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELEnterGame createRoleTime LongFormatException.");
                }
            }
            int vipLevel = 0;
            tempParam = json.optString("vipLevel");
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    vipLevel = Integer.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELEnterGame vipLevel IntegerFormatException.");
                }
            }
            EnterGameParams enterGameParams = new EnterGameParams(json.optString("userId"),
                    json.optString("userName"),
                    json.optString("serverId"),
                    json.optString("serverName"),
                    json.optString("roleId"),
                    json.optString("roleName"),
                    roleLevel,
                    createRoleTime,
                    vipLevel);
            // The four optional role fields are set after construction, each as a string that is
            // empty when the key is absent.
            enterGameParams.setRoleUnion(json.optString("roleUnion"));
            enterGameParams.setRoleBalance(json.optString("roleBalance"));
            enterGameParams.setRoleCareer(json.optString("roleCareer"));
            enterGameParams.setRoleFaction(json.optString("roleFaction"));
            PluginInterface.getInstance().TALTEVELEnterGame(enterGameParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void TALTEVELLogout(final String successStr, String params) {
        Logger.d("UnityPluginInterface TALTEVELLogout gameObj=" + successStr + ", params=" + params);
        // params is handed on as the raw string without parsing; the listener overrides only
        // onLogoutSuccess.
        PluginInterface.getInstance().TALTEVELLogout(mActivity, params, new Listener.LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                onLogoutFinish(State.SUCCESS, successStr, String.format("{\"reason\":%s}", "\"Logout success.\""));
            }
        });
    }

    /**
     * 游戏支付接口
     *
     * @param successStr: 成功回调U3D的函数名称
     * @param ext: 支付相关参数
     *              {
     *              "productDesc": "productDesc",    //产品介绍
     *              "goodsNum": "goodsNum",          //购买数量
     *              "notifyUrl": "notifyUrl"         //订单回调地址
     *              "payChannel": 0                  //支付渠道
     *              }
     */
    public void TALTEVELPay(final String successStr, String amount, String customInfo, String productName, String productId, String ext) {
        Logger.d("UnityPluginInterface TALTEVELPay gameObj=" + successStr + ", amount=" + amount + ", coustomInfo=" + customInfo +
                ", productName=" + productName + ", productId=" + productId + ", ext=" + ext);
        try {
            // ext is expected to be a JSON object holding productDesc, goodsNum, notifyUrl and
            // payChannel. Missing keys give "" through optString; an empty or malformed ext counts
            // as {}.
            json = new JSONObject(ext);
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        // amount, customInfo, productName and productId come from separate Unity arguments
        // unchanged, while the description and goods count come from ext.
        PayParams payParams = new PayParams(amount, customInfo, productName, productId, json.optString("productDesc"),
                json.optString("goodsNum"));
        payParams.setNotifyUrl(json.optString("notifyUrl"));
        // payChannel is set only when ext holds a value that Integer.valueOf accepts; 2 or "2"
        // sets 2, while "two" is logged as a warning and the channel is left unset.
        tempParam = json.optString("payChannel");
        if (!TextUtils.isEmpty(tempParam)) {
            try {
                payParams.setPayChannel(Integer.valueOf(tempParam));
            } catch (Exception e) {
                Logger.w("TALTEVELPay payChannel IntegerFormatException or not find setPayChannel method.");
            }
        }
        PluginInterface.getInstance().TALTEVELPay(mActivity, payParams, new Listener.PayListener() {
            @Override
            public void onPaySuccess(PayInfo payInfo) {
                JSONObject obj = new JSONObject();
                try {
                    // The success payload reports the order as PayInfo describes it, including
                    // orderId and attach, rather than the values sent in.
                    obj.put("amount", payInfo.getAmount());
                    obj.put("productId", payInfo.getProductId());
                    obj.put("orderId", payInfo.getOrderId());
                    obj.put("productName", payInfo.getProductName());
                    obj.put("attach", payInfo.getAttach());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onPayFinish(State.SUCCESS, successStr, obj.toString());
            }

            @Override
            public void onPayCancel() {
                onPayFinish(State.CANCEL, successStr, String.format("{\"reason\":%s}", "\"Pay cancel.\""));
            }

            @Override
            public void onPayFailed(String s) {
                onPayFinish(State.FAILED, successStr, String.format("{\"reason\":%s}", "\"" + s + "\""));
            }
        });
    }

    public void TALTEVELUpdateLevel(String params) {
        Logger.d("UnityPluginInterface TALTEVELUpdateLevel params=" + params);
        try {
            json = new JSONObject(params);
            // As in TALTEVELEnterGame, a missing, empty or unparsable level gives 0 rather than
            // stopping the update.
            int roleLevel = 0;
            // optString reads a JSON number as text, so 7 and "7" both give 7.
            tempParam = json.optString("roleLevel");
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    roleLevel = Integer.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELUpdateLevel roleLevel IntegerFormatException.");
                }
            }
            int vipLevel = 0;
            tempParam = json.optString("vipLevel");
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    vipLevel = Integer.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELUpdateLevel vipLevel IntegerFormatException.");
                }
            }
            // Only these six values are read from params; the two levels are the only fields
            // parsed to numbers.
            RoleUpdateParams roleUpdateParams = new RoleUpdateParams(json.optString("roleId"), json.optString("roleName"),
                    roleLevel, vipLevel, json.optString("roleUnion"), json.optString("roleBalance"));
            PluginInterface.getInstance().TALTEVELUpdateLevel(roleUpdateParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void TALTEVELUserCenter(String params) {
        Logger.d("UnityPluginInterface TALTEVELUserCenter params=" + params);
        // params is handed on unparsed and no listener is passed, so this class sends nothing back
        // to Unity for it.
        PluginInterface.getInstance().TALTEVELUserCenter(mActivity, params);

    }

    public void TALTEVELEnterBBS(String params) {
        Logger.d("UnityPluginInterface TALTEVELEnterBBS params=" + params);
        // Same pass-through as the user center: the raw params and no listener.
        PluginInterface.getInstance().TALTEVELEnterBBS(mActivity, params);
    }

    /**
     * 退出游戏
     */
    public void TALTEVELExit(final String gameObjName) {
        Logger.d("UnityPluginInterface TALTEVELExit gameObj=" + gameObjName);
        // Unity is notified before System.exit(0) ends the process; swapping the two would mean
        // the notification is never sent.
        PluginInterface.getInstance().TALTEVELExit(mActivity, new Listener.ExitListener() {
            @Override
            public void onExitSuccess() {
                Logger.d("UnityPluginInterface onExitSuccess gameObj=" + gameObjName);
                onExitFinish(State.SUCCESS, gameObjName, String.format("{\"reason\":%s}", "\"Exit success.\""));
                System.exit(0);
                Logger.d("UnityPluginInterface onExitSuccess1 gameObj=" + gameObjName);
            }

            @Override
            public void onExitCancel() {
                // On cancel the process keeps running, and Unity gets only the CANCEL state with a
                // fixed reason.
                onExitFinish(State.CANCEL, gameObjName, String.format("{\"reason\":%s}", "\"Exit cancel.\""));
            }
        });
    }

    public void TALTEVELJoinQQGroup(String key) {
        Logger.d("UnityPluginInterface TALTEVELExit gameObj=" + key);
        // key goes straight through with no listener, so the outcome isn't reported to Unity from
        // here.
        PluginInterface.getInstance().TALTEVELJoinQQGroup(mActivity, key);
    }

    /**
     * 获取设备Id
     */
    public void TALTEVELGetDeviceId(final String gameObjName) {
        PluginInterface.getInstance().TALTEVELGetDevicedId(mActivity, new Listener.HasGetDiveced() {
            @Override
            public void onHasGetDivecedSuccess(String deviceid) {
                // The device id travels under the key reason, for example {"reason":"abc123"},
                // matching the shape of the other replies rather than using a dedicated key.
                OnHasGetDevicedFinish(State.SUCCESS, gameObjName, String.format("{\"reason\":%s}", "\"" + deviceid + "\""));
            }

            @Override
            public void onHasGetDivecedFailed() {

            }
        });
    }

    public void TALTEVELGetDeviceModel(final String gameObjName) {
        PluginInterface.getInstance().TALTEVELGetDevicedModel(mActivity, new Listener.HasGetDivecedModel() {
            @Override
            public void onHasGetDivecedModelSuccess(String deviceModel) {
                // As with the device id, the model string is sent under reason.
                OnHasGetDevicedModelFinish(State.SUCCESS, gameObjName, String.format("{\"reason\":%s}", "\"" + deviceModel + "\""));
            }

            @Override
            public void onHasGetDivecedModelFailed() {

            }
        });
    }

    /**
     * 判断屏幕是否有刘海儿
     */
    public void TALTEVELHasNotchInScreen(final String gameObjName) {
        Logger.d("UnityPluginInterface TALTEVELHasNotchInScreen gameObj=" + gameObjName);
        PluginInterface.getInstance().TALTEVELHasNotchInScreen(mActivity, new Listener.HasNotchInScreenListener() {
            @Override
            public void onHasNotchInScreenSuccess(Boolean aBoolean) {
                Logger.d("UnityPluginInterface TALTEVELHasNotchInScreen arg0=" + aBoolean);
                // The Boolean is formatted into a quoted string, so Unity receives
                // {"reason":"true"} or {"reason":"false"}, not a JSON boolean.
                onHasNotchInScreenFinish(State.SUCCESS, gameObjName, String.format("{\"reason\":%s}", "\"" + aBoolean + "\""));
            }

            @Override
            public void onHasNotchInScreenFailed() {
                Logger.d("UnityPluginInterface TALTEVELHasNotchInScreen " + gameObjName);
                // A failed check is reported as FAILED with reason "false", so code that reads
                // only the reason text sees the same value as a screen without a notch.
                onHasNotchInScreenFinish(State.FAILED, gameObjName, String.format("{\"reason\":%s}", "\"false\""));
            }
        });
    }

    /**
     * 获取URL
     */
    public void OKSDKgetURL(String key) {
        Logger.d("UnityPluginInterface TALTEVELHasNotchInScreen gameObj=" + key);
        // key is passed on with no listener; nothing is returned to Unity from here.
        PluginInterface.getInstance().TALTEVELGetUrl(mActivity, key);
    }

    public void TALTEVELGetShareImage(final String gameObjimg, String shareImg) {
        Logger.d("UnityPluginInterface TALTEVELHasNotchInScreen gameObj=" + gameObjimg);
        // The three share outcomes map to SUCCESS, CANCEL and FAILED with the reason texts true,
        // cancel and false.
        PluginInterface.getInstance().TALTEVELGetShareImage(mActivity, shareImg, new Listener.ShareImgeListener() {
            @Override
            public void onShareImageSuccess() {
                OnShareImageFINISH(State.SUCCESS, gameObjimg, String.format("{\"reason\":%s}", "\"true\""));
            }

            @Override
            public void onShareImageCancel() {
                OnShareImageFINISH(State.CANCEL, gameObjimg, String.format("{\"reason\":%s}", "\"cancel\""));
            }

            @Override
            public void onShareImageFailed() {
                OnShareImageFINISH(State.FAILED, gameObjimg, String.format("{\"reason\":%s}", "\"false\""));
            }
        });
    }

    /**
     * 拷贝文件夹内容。
     *
     * @param srcPath 源文件或目录路径。
     * @param dstPath 目的目录路径。
     */
    public void TALTEVELCopy(String srcPath, String dstPath) {
        // srcPath must list as a directory, since its entries are iterated; each entry recurses if
        // it is a directory and is copied byte for byte otherwise.
        File src = new File(srcPath);
        File dst = new File(dstPath);
        String files[] = src.list();
        // mkdir creates only the last path element, so dstPath's parent must already exist; for
        // nested calls this holds because the parent was made one level up.
        if (!dst.exists()) {
            dst.mkdir();
        }
        for (String file : files) {
            // Child paths are built by joining with File.separator; for example srcPath a/b with
            // entry c.png copies a/b/c.png to dstPath/c.png.
            if (new File(srcPath + File.separator + file).isDirectory()) {
                TALTEVELCopy(srcPath + File.separator + file, dstPath + File.separator + file);
            } else {
                copyFile(srcPath + File.separator + file, dstPath + File.separator + file);
            }
        }
    }

    /**
     * 拷贝文件。
     *
     * @param src 源文件路径。
     * @param dst 目的文件路径。
     */
    public static void copyFile(String src, String dst) {
        try {
            File srcFile = new File(src);
            File dstFile = new File(dst);
            // Both streams are closed by try-with-resources; FileOutputStream truncates an
            // existing destination, so a repeated copy overwrites rather than appends.
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(srcFile));
                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dstFile));) {
                // Copies in 1024-byte chunks and writes only len bytes each time, so the last
                // partial chunk adds no stale bytes from earlier reads.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public String getUriData() {
        // Returns the URIDATA field inherited from UnitySendMessage as it stands, with no parsing.
        Logger.d("UnityPluginInterface intent_uri3=" + URIDATA);
        return URIDATA;
    }

    /**
     * 玩家游戏等级
     */
    public void TALTEVELGameLevel(String level) {
        Logger.d("UnityPluginInterface TALTEVELGameLevel gameObj=" + level);
        // level is passed on as the raw string, not parsed to a number.
        PluginInterface.getInstance().TALTEVELGameLevel(mActivity, level);
    }

    /**
     * 玩家注销账户
     */

    public void TALTEVELCloseAccount(final String param) {
        Logger.d("UnityPluginInterface TALTEVELCloseAccount params=" + param);

        try {
            // Unlike the role methods, level and time are passed on as strings without parsing; if
            // param isn't valid JSON, the request isn't sent.
            json = new JSONObject(param);
            CloseAccountParams closeAccountParams = new CloseAccountParams(json.optString("serverName"),
                    json.optString("roleName"),
                    json.optString("level"),
                    json.optString("time"));

            PluginInterface.getInstance().TALTEVELCloseAccount(mActivity, closeAccountParams,
                    new Listener.CloseAccountListener() {

                        @Override
                        public void onCloseSuccess() {
                            Logger.d("UnitySendMessage TALTEVELCloseAccountSuccess : " + json.toString());
                            // The target argument here is param itself, the JSON string received
                            // above, not a separate GameObject name.
                            onCloseAccount(State.SUCCESS, param, String.format("{\"reason\":%s}", "\"CloseAccoun success.\""));
                        }

                        @Override
                        public void onCloseFailed() {
                            Logger.d("UnitySendMessage TALTEVELCloseAccountFailed : " + json.toString());
                            onCloseAccount(State.FAILED, param, String.format("{\"reason\":%s}", "\"CloseAccoun failed.\""));
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 播放视频
     *
     * @param id
     */
    public void TALTEVELPlayVideo(final String gameObjName, String id) {
        Logger.d("UnityPluginInterface TALTEVELPlayVideo params=" + id);
        // Three outcomes reach Unity through onPlayAdFinish: REWARD, SUCCESS and FAILED; the video
        // id is passed on as received.
        PluginInterface.getInstance().TALTEVELPlayVideo(mActivity, id, new Listener.PlayADListener() {
            @Override
            public void onReward() {
                Logger.d("UnitySendMessage onReward");
                onPlayAdFinish(State.REWARD, gameObjName, String.format("{\"reason\":%s}", "\"onReward.\""));
            }


            @Override
            public void onAdSuccess() {
                Logger.d("UnitySendMessage onAdSuccess");
                onPlayAdFinish(State.SUCCESS, gameObjName, String.format("{\"reason\":%s}", "\"onAdSuccess.\""));

            }

            @Override
            public void onAdFailed(String s) {
                Logger.d("UnitySendMessage onAdFailed");
                onPlayAdFinish(State.FAILED, gameObjName, String.format("{\"reason\":%s}", "\"" + s + "\""));

            }
        });

    }


    /**
     * 更新
     */

    public void TALTEVELUpdateGame(final String gameObjName, String id) {
        Logger.d("UnityPluginInterface TALTEVELUpdateGame params=" + gameObjName);
        // The listener overrides only onCancel, which sends CANCEL with a fixed reason to
        // gameObjName.
        PluginInterface.getInstance().TALTEVELUpdateGame(mActivity, new Listener.updateGameListener() {
            @Override
            public void onCancel() {
                Logger.d("UnitySendMessage onCancel");
                onUpdateGameFinish(State.CANCEL, gameObjName, String.format("{\"reason\":%s}", "\"onCancel.\""));
            }
        });
    }

    /**
     * 检测手机号
     */
    public void TALTEVELCheckPhone(final String gameObjName, String id) {
        Logger.d("UnityPluginInterface TALTEVELCheckPhone params=" + gameObjName + id);
        // Both outcomes carry the SDK's string s as the reason, so Unity must use the State to
        // tell success from failure.
        PluginInterface.getInstance().TALTEVELCheckPhone(mActivity, id, new Listener.checkPhoneListener() {
            @Override
            public void onFailed(String s) {
                onCheckPhoneFinish(State.FAILED, gameObjName, String.format("{\"reason\":%s}", "\"" + s + "\""));
            }

            @Override
            public void onSuccess(String s) {
                onCheckPhoneFinish(State.SUCCESS, gameObjName, String.format("{\"reason\":%s}", "\"" + s + "\""));
            }
        });
    }

    /**
     * 手机验证码校验
     */

    public void TALTEVELValiCodePhone(final String gameObjName, String id) {
        Logger.d("UnityPluginInterface TALTEVELValiCodePhone params=" + gameObjName + id);
        PluginInterface.getInstance().TALTEVELValiCodePhone(mActivity, id, new Listener.valiCodePhoneListener() {

            @Override
            public void onSuccess() {
                // Both outcomes send fixed reason texts; no detail from the SDK is passed along.
                onValiCodePhoneFinish(State.SUCCESS, gameObjName, String.format("{\"reason\":%s}", "\"onSuccess.\""));
            }

            @Override
            public void onFaild() {
                onValiCodePhoneFinish(State.FAILED, gameObjName, String.format("{\"reason\":%s}", "\"onFailed.\""));
            }
        });
    }

    /**
     * 绑定手机号
     */

    public void TALTEVELBindPhone(final String gameObjName, String phone, String id) {
        Logger.d("UnityPluginInterface TALTEVELValiCodePhone params=" + gameObjName + phone + id);
        // phone and id are passed on together; success uses a fixed reason, while failure carries
        // the SDK's message.
        PluginInterface.getInstance().TALTEVELBindPhone(mActivity, phone, id, new Listener.bindPhoneListener() {
            @Override
            public void onSuccess() {
                onBindPhoneFinish(State.SUCCESS, gameObjName, String.format("{\"reason\":%s}", "\"onSuccess.\""));
            }

            @Override
            public void onFaild(String s) {
                onBindPhoneFinish(State.FAILED, gameObjName, String.format("{\"reason\":%s}", "\"" + s + "\""));
            }
        });
    }

    /**
     * 隐藏虚拟Bar
     */
    public void TALTEVELHideBar(String vhbar) {
        Logger.d("UnityPluginInterface TALTEVELGameLevel gameObj=" + vhbar);
        // vhbar is only logged; the SDK call takes just the activity.
        PluginInterface.getInstance().TALTEVELHideBar(mActivity);
    }
}
