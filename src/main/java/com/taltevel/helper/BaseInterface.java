/*
 * Base class for channel SDK adapters: the activity lifecycle hooks and the optional feature
 * methods here only log or do nothing, and subclasses override what their channel supports. The
 * role methods (create role, enter game, update level) copy non-empty fields from their parameter
 * objects into the static User store and then call a protected hook, so the hook sees the merged
 * User state. Initialization goes through the final TALTEVELInit, which logs and hands off to
 * onInit, while login, logout, exit and payment must be supplied by each subclass.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taltevel.helper.model.CloseAccountParams;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

/**
 * 渠道SDK接口基类，包括一些生命周期方法和OKSDK方法<br>
 * 所有渠道的实现类都继承此类，已完成一些通用方法封装和提供便利
 */
public abstract class BaseInterface {
    /**
     * These lifecycle defaults only log, so an adapter can leave any event it does not need
     * un-overridden.
     */
    public void onCreate(Activity activity) {
        Logger.d("Execute onCreate method. activity=" + activity);
    }


    public void onRestart(Activity activity) {
        Logger.d("Execute onRestart method. activity=" + activity);
    }


    public void onStart(Activity activity) {
        Logger.d("Execute onStart method. activity=" + activity);
    }


    public void onResume(Activity activity) {
        Logger.d("Execute onResume method. activity=" + activity);
    }


    public void onPause(Activity activity) {
        Logger.d("Execute onPause method. activity=" + activity);
    }


    public void onStop(Activity activity) {
        Logger.d("Execute onStop method. activity=" + activity);
    }


    public void onNewIntent(Intent intent) {
        Logger.d("Execute onNewIntent method. intent=" + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("Execute onActivityResult method. requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("Execute onRequestPermissionsResult method. requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
    }


    public void onDestroy(Activity activity) {
        Logger.d("Execute onDestroy method. activity=" + activity);
    }


    /**
     * Final, so every adapter's init passes through this logging; initParams must be non-null
     * because toString() is called on it before onInit runs.
     */
    public final void TALTEVELInit(Activity activity,  InitParams initParams, Listener.InitListener listener) {
        Logger.d("call init method -> params: " + initParams.toString() + ",  listener: " + listener);
        onInit(activity, initParams, listener);

    }

    /**
     * Not final, so an adapter may override the whole copy step; an override that skips super
     * loses both the User updates and the createRole() call.
     */
    public void TALTEVELCreateRole(CreateRoleParams extendParams) {
        Logger.d("call createRole method -> params: " + extendParams.toString());

        // Null or empty strings are skipped, so values already in User from an earlier call
        // survive; an empty server name here keeps the one set before.
        if (!TextUtils.isEmpty(extendParams.getUserId())) {
            User.userId = extendParams.getUserId();
        }

        if (!TextUtils.isEmpty(extendParams.getChannelUserId())) {
            User.channelUserId = extendParams.getChannelUserId();
        }

        if (!TextUtils.isEmpty(extendParams.getServerId())) {
            User.serverId = extendParams.getServerId();
        }

        if (!TextUtils.isEmpty(extendParams.getServerName())) {
            User.serverName = extendParams.getServerName();
        }

        if (!TextUtils.isEmpty(extendParams.getRoleId())) {
            User.roleId = extendParams.getRoleId();
        }

        if (!TextUtils.isEmpty(extendParams.getRoleName())) {
            User.roleName = extendParams.getRoleName();
        }

        // Zero counts as not supplied, so a create time of 0 never overwrites an earlier one.
        if (extendParams.getCreateRoleTime() != 0) {
            User.createRoleTime = extendParams.getCreateRoleTime();
        }

        // Here the career is stored in User.roleProfession, while TALTEVELEnterGame stores it in
        // User.roleCareer.
        if (!TextUtils.isEmpty(extendParams.getRoleCareer())) {
            User.roleProfession = extendParams.getRoleCareer();
        }


        // Runs after all copying, so an override of createRole() can read the updated User fields.
        createRole();
    }

    /**
     * 游戏内创建角色
     *
     */
    protected void createRole() {
        Logger.d("call createRole method -> createRole: ");
    }


    /**
     * Same copy rule as TALTEVELCreateRole, and level and VIP level are also skipped when zero.
     * enterGame() runs last.
     */
    public void TALTEVELEnterGame(EnterGameParams extendParams) {
        // String concatenation prints "null" for a null argument, but the getter calls below still
        // need a non-null object.
        Logger.d("call enterGame method -> params: " + extendParams);

        if (!TextUtils.isEmpty(extendParams.getUserId())) {
            User.userId = extendParams.getUserId();
        }
        if (!TextUtils.isEmpty(extendParams.getChannelUserId())) {
            User.channelUserId = extendParams.getChannelUserId();
        }
        if (!TextUtils.isEmpty(extendParams.getServerId())) {
            User.serverId = extendParams.getServerId();
        }
        if (!TextUtils.isEmpty(extendParams.getServerName())) {
            User.serverName = extendParams.getServerName();
        }
        if (!TextUtils.isEmpty(extendParams.getRoleId())) {
            User.roleId = extendParams.getRoleId();
        }
        if (!TextUtils.isEmpty(extendParams.getRoleName())) {
            User.roleName = extendParams.getRoleName();
        }
        // A level of 0 keeps the previous value; level 0 sent after level 35 leaves User.roleLevel
        // at 35.
        if (extendParams.getRoleLevel() != 0) {
            User.roleLevel = extendParams.getRoleLevel();
        }
        if (extendParams.getVipLevel() != 0) {
            User.roleVip = extendParams.getVipLevel();
        }
        if (!TextUtils.isEmpty(extendParams.getRoleUnion())) {
            User.roleUnion = extendParams.getRoleUnion();
        }

        if (!TextUtils.isEmpty(extendParams.getRoleBalance())) {
            User.roleBalance = extendParams.getRoleBalance();
        }

        if (!TextUtils.isEmpty(extendParams.getRoleCareer())) {
            User.roleCareer = extendParams.getRoleCareer();
        }

        if (!TextUtils.isEmpty(extendParams.getRoleGender())) {
            User.roleGender = extendParams.getRoleGender();
        }

        if (!TextUtils.isEmpty(extendParams.getRoleFaction())) {
            User.roleFaction = extendParams.getRoleFaction();
        }


        if (extendParams.getCreateRoleTime() != 0) {
            User.createRoleTime = extendParams.getCreateRoleTime();
        }

        enterGame();
    }

    /**
     * 进入游戏
     *
     */
    protected void enterGame() {
    }

    /**
     * Final, and narrower than the enter-game copy: it sets only role id, name, level, VIP level,
     * union and balance, and leaves the user, server and career fields as they were.
     */
    public final void TALTEVELUpdateLevel(RoleUpdateParams extendParams) {
        Logger.d("call UpdateLevel -> params: " + extendParams.toString());
        if (!TextUtils.isEmpty(extendParams.getRoleId())) {
            User.roleId = extendParams.getRoleId();
        }
        if (!TextUtils.isEmpty(extendParams.getRoleName())) {
            User.roleName = extendParams.getRoleName();
        }

        if (extendParams.getRoleLevel() != 0) {
            User.roleLevel = extendParams.getRoleLevel();
        }
        if (extendParams.getVipLevel() != 0) {
            User.roleVip = extendParams.getVipLevel();
        }
        if (!TextUtils.isEmpty(extendParams.getRoleUnion())) {
            User.roleUnion = extendParams.getRoleUnion();
        }
        if (!TextUtils.isEmpty(extendParams.getRoleBalance())) {
            User.roleBalance = extendParams.getRoleBalance();
        }

        // The default updatelevel() is empty, so without an override this call only updates User.
        updatelevel();
    }

    /**
     * 提升等级
     */
    protected void updatelevel() {
    }

    /**
     * The optional feature methods from here on log or do nothing and never invoke the callbacks
     * they receive, so a caller waiting on a callback gets none unless the adapter overrides the
     * method.
     */
    public void TALTEVELUserCenter(Activity activity, String extend) {
        Logger.d("call userCenter method -> params: " + extend);
    }


    public void TALTEVELEnterBBS(Activity activity, String extent) {
        Logger.d("call enterBBS method -> params: " + extent);
    }


    /**
     * The default reports false.
     */
    public boolean TALTEVELJoinQQGroup(Activity activity, String extent) {
        Logger.d("call enterJoin method -> params: " + extent);
        return false;
    }


    public void TALTEVELGameLevel(Activity activity, String extent) {
        Logger.d("call GameLevel method -> params: " + extent);
    }


    public void TALTEVELPlayVideo(Activity activity, String extent, Listener.PlayADListener callback) {
        Logger.d("call TALTEVELPlayVideo method: ");
    }


    public void TALTEVELGetUrl(Activity activity, String extent) {

    }


    /**
     * The share-image, notch, device id and device model defaults are empty bodies without even a
     * log line.
     */
    public void TALTEVELGetShareImage(Activity activity, String extent, Listener.ShareImgeListener callback) {

    }


    public void TALTEVELHasNotchInScreen(Activity activity, Listener.HasNotchInScreenListener callback) {
    }


    public void TALTEVELGetDevicedId(Activity activity, Listener.HasGetDiveced callback) {
    }


    public void TALTEVELGetDevicedModel(Activity activity, Listener.HasGetDivecedModel callback) {
    }

    /**
     * The close-account, update, phone-check, code-validation and bind-phone defaults log their
     * arguments, phone and code included, and return without any callback.
     */
    public void TALTEVELCloseAccount(Activity activity, CloseAccountParams params, Listener.CloseAccountListener callback) {
        Logger.d("call closeAccount method -> params: " + params);
    }


    public void TALTEVELUpdateGame(Activity activity, Listener.updateGameListener callback) {
        Logger.d("call updateGame method");
    }


    public void TALTEVELCheckPhone(Activity activity, String extent, Listener.checkPhoneListener callback) {
        Logger.d("call checkPhone method -> params: " + extent);
    }


    public void TALTEVELValiCodePhone(Activity activity, String extent, Listener.valiCodePhoneListener callback) {
        Logger.d("call valiCodePhone method -> params: " + extent);
    }


    public void TALTEVELBindPhone(Activity activity, String phone, String code, Listener.bindPhoneListener callback) {
        Logger.d("call bindPhone method -> phone: " + phone + ", code: " + code);
    }


    public void TALTEVELHideBar(Activity activity) {
        Logger.d("call hideBar method");
    }



    /**
     * Called only through TALTEVELInit, after its logging.
     */
    protected abstract void onInit(Activity activity, InitParams initParams, Listener.InitListener callback);

    /**
     * Every adapter must implement login, logout, exit and payment and report the outcomes through
     * the given listeners.
     */
    public abstract void TALTEVELLogin(Activity activity, LoginParams loginParams, Listener.LoginListener callback);


    public abstract void TALTEVELLogout(Activity activity, String extent, Listener.LogoutListener callback);


    public abstract void TALTEVELExit(Activity activity, Listener.ExitListener callback);


    public abstract void TALTEVELPay(Activity activity, PayParams payParams, Listener.PayListener callback);

}
