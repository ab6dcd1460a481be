/*
 * Delivers SDK operation results to a Unity game object as JSON strings through
 * UnityPlayer.UnitySendMessage, with each public method targeting one fixed Unity method name.
 * Every method builds a JSONObject from its data argument, or starts from an empty one, sets the
 * "code" field from the State via OKCode, usually logs the result, and sends the string to the
 * given object. Login and switch-account also accept an Integer payload and keep an existing code
 * on failure. The only shared state written is the static GAMEOBJ, which onInitFinish sets. The
 * methods are final, so a subclass inherits this mapping and cannot change it.
 */
package com.taltevel.helper.base;

import android.text.TextUtils;

import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UnitySendMessage {

    /**
     * Result kinds that callers pass in; each method maps them to an OKCode value. REWARD gets its
     * own code only in onPlayAdFinish and falls to the default branch in every other method.
     */
    public static enum State{
        SUCCESS,
        CANCEL,
        FAILED,
        REWARD
    }
    /**
     * Target object name, written by every onInitFinish call and never cleared here; the other
     * methods take their target as a parameter and do not read this field.
     */
    public static String GAMEOBJ;
    /**
     * Unity method names passed to UnitySendMessage. Unity looks them up by exact, case-sensitive
     * name on the target object, so changing a value here breaks delivery unless the game script's
     * method is renamed to match.
     */
    private static final String ON_INIT_FINISH = "onInitFinish";
    private static final String ON_LOGIN_FINISH = "onLoginFinish";
    private static final String ON_PAY_FINISH = "onPayFinish";
    private static final String ON_LOGOUT_FINISH = "onLogoutFinish";
    private static final String ON_EXIT_FINISH = "onExitFinish";
    private static final String ON_SWITCH_ACCOUNT_FINISH = "onSwitchAccountFinish";
    private static final String ON_HASGETDEVICEID_FINISH = "OnHasGetDevicedFinish";
    private static final String ON_HASGETDEVICEMODEL_FINISH = "OnHasGetDevicedModelFinish";
    private static final String ON_ShareImage_FINISH = "OnShareImageFINISH";
    private static final String ON_HasNotchInScreen_FINISH = "OnHasNotchInScreenFINISH";
    private static final String ON_CLOSEACCOUNT_FINISH = "onCloseAccount";
    private static final String ON_PLAYAD_FINISH = "onPlayAdFinish";
    private static final String ON_UPDATE_GAME_FINISH = "onUpdateGameFinish";
    private static final String ON_CHECK_PHONE_FINISH = "onCheckPhoneFinish";
    private static final String ON_VALI_CODE_PHONE_FINISH = "onValiCodePhoneFinish";
    private static final String ON_BIND_PHONE_FINISH = "onBindPhoneFinish";
    public static String URIDATA;

    /**
     * Reports the init result and records gameObject in GAMEOBJ before anything else. The name is
     * stored even when parsing then fails.
     */
    public final void onInitFinish(State state, String gameObject, String data){
        GAMEOBJ = gameObject;
        JSONObject jsonObject = null;
        try {
            // Null and empty data both give an empty object. Otherwise the caller's fields are
            // kept and only "code" is added or replaced, so data {"sdk":"x","code":5} with CANCEL
            // becomes {"sdk":"x","code":2}.
            if (!TextUtils.isEmpty(data)) {
                jsonObject = new JSONObject(data);
            } else {
                jsonObject = new JSONObject();
            }
            // A null state throws NullPointerException here, which the JSONException catch does
            // not handle; GAMEOBJ has already been set by that point.
            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsonObject.put("code",OKCode.FAILED);
                    break;
                // Only REWARD reaches this branch, and init reports it as failure (-1), unlike
                // most methods below, which default to success.
                default:
                    jsonObject.put("code",OKCode.FAILED);
                    break;
            }
            Logger.d("UnitySendMessage onInitFinish : " + jsonObject.toString());
            UnityPlayer.UnitySendMessage(gameObject,ON_INIT_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a String or Integer payload. Any other type, including null (which is not an
     * instance of String), is logged and dropped without calling Unity.
     */
    public final void onLoginFinish(State state, String gameObject, Object data){
        Logger.e("loginFinsh: " + data + " callback game !");
        JSONObject jsonObject = null;
        try {
            if (data instanceof String) {
                String s = (String) data;
                // Only a non-null String gets here, so isEmpty is enough; an empty string starts
                // from an empty object, as in the other methods.
                if (!s.isEmpty()) {
                    jsonObject = new JSONObject(s);
                } else {
                    jsonObject = new JSONObject();
                }
            } else if (data instanceof Integer) {
                // An Integer becomes the only field, e.g. 1005 gives {"code":1005}; SUCCESS or
                // CANCEL then overwrite it, while FAILED forwards 1005 unchanged.
                jsonObject = new JSONObject(String.format("{\"code\":%d}", (int) data));
            } else {
                Logger.e("params: " + data + " not callback game !");
                return;
            }

            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    // A failure keeps a code the caller already supplied: {"code":-7,"msg":"m"}
                    // stays at -7, while an empty payload gets OKCode.FAILED (-1).
                    if (!jsonObject.has("code")) {
                        jsonObject.put("code", OKCode.FAILED);
                    }
                    break;
                default:
                    // Reached only by REWARD, which login reports as failure.
                    jsonObject.put("code",OKCode.FAILED);
                    break;
            }

            Logger.d("UnitySendMessage onLoginFinish : " + jsonObject.toString());
            UnityPlayer.UnitySendMessage(gameObject,ON_LOGIN_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parse, stamp and send sequence as onInitFinish, but GAMEOBJ is not touched; the target
     * comes only from the gameObject argument.
     */
    public final void onPayFinish(State state, String gameObject, String data) {
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsonObject = new JSONObject(data);
            } else {
                jsonObject = new JSONObject();
            }

            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsonObject.put("code",OKCode.FAILED);
                    break;
                // REWARD falls here and is reported as success (1).
                default:
                    jsonObject.put("code",OKCode.SUCCESS);
                    break;
            }
            Logger.d("UnitySendMessage onPayFinish : " + jsonObject.toString());
            UnityPlayer.UnitySendMessage(gameObject,ON_PAY_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logout result: the fields of data pass through, and code is set from state with the same
     * mapping as onPayFinish.
     */
    public final void onLogoutFinish(State state, String gameObject, String data){
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsonObject = new JSONObject(data);
            } else {
                jsonObject = new JSONObject();
            }

            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsonObject.put("code",OKCode.FAILED);
                    break;
                default:
                    jsonObject.put("code",OKCode.SUCCESS);
                    break;
            }
            Logger.d("UnitySendMessage onLogoutFinish : " + jsonObject.toString());
            UnityPlayer.UnitySendMessage(gameObject,ON_LOGOUT_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exit result; same mapping as onPayFinish, including REWARD reported as success.
     */
    public final void onExitFinish(State state, String gameObject, String data){
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsonObject = new JSONObject(data);
            } else {
                jsonObject = new JSONObject();
            }

            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsonObject.put("code",OKCode.FAILED);
                    break;
                default:
                    jsonObject.put("code",OKCode.SUCCESS);
                    break;
            }
            Logger.d("UnitySendMessage onExitFinish : " + jsonObject.toString());
            UnityPlayer.UnitySendMessage(gameObject,ON_EXIT_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onLoginFinish: only String or Integer payloads are sent, other types and null are
     * dropped, and FAILED keeps any code already present. Unlike login, it logs nothing before the
     * type check.
     */
    public final void onSwitchAccountFinish(State state, String gameObject, Object data){
        JSONObject jsonObject = null;
        try {
            if (data instanceof String) {
                String s = (String) data;
                if (!s.isEmpty()) {
                    jsonObject = new JSONObject(s);
                } else {
                    jsonObject = new JSONObject();
                }
            } else if (data instanceof Integer) {
                // For example, Integer 2001 with FAILED sends {"code":2001}, while with SUCCESS it
                // sends {"code":1}.
                jsonObject = new JSONObject(String.format("{\"code\":%d}", (int) data));
            } else {
                Logger.e("params: " + data + " not callback game !");
                return;
            }
            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    if (!jsonObject.has("code")) {
                        jsonObject.put("code", OKCode.FAILED);
                    }
                    break;
                default:
                    // Only REWARD reaches here and, as in login, it is reported as failure (-1).
                    jsonObject.put("code",OKCode.FAILED);
                    break;
            }
            Logger.d("UnitySendMessage onSwitchAccountFinish : " + jsonObject.toString());
            UnityPlayer.UnitySendMessage(gameObject,ON_SWITCH_ACCOUNT_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Notch-check result; this method and the two device methods below send without logging the
     * payload.
     */
    public final void onHasNotchInScreenFinish(State state, String gameObject, String data){
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsonObject = new JSONObject(data);
            } else {
                jsonObject = new JSONObject();
            }
            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsonObject.put("code",OKCode.FAILED);
                    break;
                default:
                    jsonObject.put("code",OKCode.SUCCESS);
                    break;
            }
            // The Unity method name ends in an uppercase "FINISH", so the game script must use
            // that exact spelling.
            UnityPlayer.UnitySendMessage(gameObject,ON_HasNotchInScreen_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends to the Unity method "OnHasGetDevicedFinish"; the Java method name matches that Unity
     * name rather than the lower-camel names used elsewhere.
     */
    public final void OnHasGetDevicedFinish(State state, String gameObject, String data){
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsonObject = new JSONObject(data);
            } else {
                jsonObject = new JSONObject();
            }
            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsonObject.put("code",OKCode.FAILED);
                    break;
                default:
                    jsonObject.put("code",OKCode.SUCCESS);
                    break;
            }
            UnityPlayer.UnitySendMessage(gameObject,ON_HASGETDEVICEID_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Device model result, sent to "OnHasGetDevicedModelFinish" with the same state-to-code
     * mapping.
     */
    public final void OnHasGetDevicedModelFinish(State state, String gameObject, String data){
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsonObject = new JSONObject(data);
            } else {
                jsonObject = new JSONObject();
            }
            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsonObject.put("code",OKCode.FAILED);
                    break;
                default:
                    jsonObject.put("code",OKCode.SUCCESS);
                    break;
            }
            UnityPlayer.UnitySendMessage(gameObject,ON_HASGETDEVICEMODEL_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Share result, with the target object passed as game. An empty data string yields a payload
     * holding only the code, e.g. {"code":2} for CANCEL.
     */
    public final void OnShareImageFINISH(State state,String game, String data)
    {
        JSONObject jsObj;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsObj = new JSONObject(data);
            } else {
                jsObj = new JSONObject();
            }
            switch (state){
                case SUCCESS:
                    jsObj.put("code",OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsObj.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsObj.put("code",OKCode.FAILED);
                    break;
                default:
                    jsObj.put("code",OKCode.SUCCESS);
                    break;
            }
            Logger.d("UnitySendMessage OnShareImageFINISH : " + jsObj.toString());
            UnityPlayer.UnitySendMessage(game,ON_ShareImage_FINISH,jsObj.toString());
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends to "onCloseAccount", which lacks the Finish suffix that the constant's name suggests,
     * so the Unity handler must use that exact name.
     */
    public final void onCloseAccount(State state,String game, String data) {
        JSONObject jsObj;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsObj = new JSONObject(data);
            } else {
                jsObj = new JSONObject();
            }
            switch (state){
                case SUCCESS:
                    jsObj.put("code",OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsObj.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsObj.put("code",OKCode.FAILED);
                    break;
                default:
                    jsObj.put("code",OKCode.SUCCESS);
                    break;
            }
            Logger.d("UnitySendMessage onCloseAccount : " + jsObj.toString());
            UnityPlayer.UnitySendMessage(game, ON_CLOSEACCOUNT_FINISH, jsObj.toString());
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Ad results can also report REWARD, sent as code 3.
     */
    public final void onPlayAdFinish(State state, String gameObject, String data){
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsonObject = new JSONObject(data);
            } else {
                jsonObject = new JSONObject();
            }

            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsonObject.put("code",OKCode.FAILED);
                    break;
                // Only this method gives REWARD its own code: with empty data the payload is
                // {"code":3}. Because all four constants are handled, the default below is never
                // reached for a non-null state.
                case REWARD:
                    jsonObject.put("code",OKCode.REWARD);
                    break;
                default:
                    jsonObject.put("code",OKCode.SUCCESS);
                    break;
            }
            Logger.d("UnitySendMessage onPlayAdFinish : " + jsonObject.toString());
            UnityPlayer.UnitySendMessage(gameObject,ON_PLAYAD_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Update-game result, mapped the same way as onPayFinish.
     */
    public final void onUpdateGameFinish(State state, String gameObject, String data){
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsonObject = new JSONObject(data);
            } else {
                jsonObject = new JSONObject();
            }

            switch (state){
                case SUCCESS:
                    jsonObject.put("code", OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsonObject.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsonObject.put("code",OKCode.FAILED);
                    break;
                default:
                    jsonObject.put("code",OKCode.SUCCESS);
                    break;
            }
            Logger.d("UnitySendMessage onUpdateGameFinish : " + jsonObject.toString());
            UnityPlayer.UnitySendMessage(gameObject,ON_UPDATE_GAME_FINISH,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone-check result; any "code" field the caller puts in data is always overwritten by the
     * state's code.
     */
    public final void onCheckPhoneFinish(State state,String game, String data) {
        JSONObject jsObj;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsObj = new JSONObject(data);
            } else {
                jsObj = new JSONObject();
            }
            switch (state){
                case SUCCESS:
                    jsObj.put("code",OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsObj.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsObj.put("code",OKCode.FAILED);
                    break;
                default:
                    jsObj.put("code",OKCode.SUCCESS);
                    break;
            }
            Logger.d("UnitySendMessage onCheckPhoneFinish : " + jsObj.toString());
            UnityPlayer.UnitySendMessage(game, ON_CHECK_PHONE_FINISH, jsObj.toString());
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Verification-code result with the same mapping, e.g. data {"phone":"x"} with FAILED sends
     * {"phone":"x","code":-1}.
     */
    public final void onValiCodePhoneFinish(State state,String game, String data) {
        JSONObject jsObj;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsObj = new JSONObject(data);
            } else {
                jsObj = new JSONObject();
            }
            switch (state){
                case SUCCESS:
                    jsObj.put("code",OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsObj.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsObj.put("code",OKCode.FAILED);
                    break;
                default:
                    jsObj.put("code",OKCode.SUCCESS);
                    break;
            }
            Logger.d("UnitySendMessage onValiCodePhoneFinish : " + jsObj.toString());
            UnityPlayer.UnitySendMessage(game, ON_VALI_CODE_PHONE_FINISH, jsObj.toString());
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Bind-phone result; as in every String-payload method here, a JSONException from bad data
     * means Unity receives nothing.
     */
    public final void onBindPhoneFinish(State state,String game, String data) {
        JSONObject jsObj;
        try {
            if (!TextUtils.isEmpty(data)) {
                jsObj = new JSONObject(data);
            } else {
                jsObj = new JSONObject();
            }
            switch (state){
                case SUCCESS:
                    jsObj.put("code",OKCode.SUCCESS);
                    break;
                case CANCEL:
                    jsObj.put("code",OKCode.CANCEL);
                    break;
                case FAILED:
                    jsObj.put("code",OKCode.FAILED);
                    break;
                default:
                    jsObj.put("code",OKCode.SUCCESS);
                    break;
            }
            Logger.d("UnitySendMessage onBindPhoneFinish : " + jsObj.toString());
            UnityPlayer.UnitySendMessage(game, ON_BIND_PHONE_FINISH, jsObj.toString());
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
