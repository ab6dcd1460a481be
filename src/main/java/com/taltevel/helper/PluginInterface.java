/*
 * Connects the game-facing BaseInterface API to the platform layer: the overridden hooks forward
 * to the PlatformState singleton, several after calling the base implementation. A holder class
 * builds the single instance on the first getInstance call, and OKUnityPlayerNativeActivity shares
 * it. onCreate runs the platform setup before the base class, while onDestroy runs the base class
 * first, so teardown mirrors setup.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

public class PluginInterface extends BaseInterface {
    private PluginInterface() {
        super();
    }
    /**
     * The JVM initializes this holder only on first access to INSTANCE, which makes creation lazy
     * and thread-safe without locking.
     */
    private static final class PluginInterfaceHolder {
        private static final PluginInterface INSTANCE = new PluginInterface();
    }

    public static final PluginInterface getInstance() {
        return PluginInterfaceHolder.INSTANCE;
    }

    @Override
    public void TALTEVELExit(Activity activity, Listener.ExitListener callback) {
        PlatformState.getInstance().exit(activity  ,callback);
    }

    @Override
    public void TALTEVELLogin(Activity activity, LoginParams loginParams, Listener.LoginListener callback) {
        // Only the activity and callback reach PlatformState; loginParams is not forwarded.
        PlatformState.getInstance().login(activity,callback);
    }
    @Override
    public void TALTEVELLogout(Activity activity, String types, Listener.LogoutListener callback) {
        PlatformState.getInstance().logout(activity,callback);
    }

    @Override
    protected void onInit(Activity activity, InitParams initParams, Listener.InitListener callback) {
        PlatformState.getInstance().init(activity ,callback);
    }
    @Override
    protected void enterGame(){
        super.enterGame();
        PlatformState.getInstance().submitdata();
    }
    @Override
    protected void createRole(){
        super.createRole();
        // A newly created role is reported with level 1, because User.roleLevel is set before
        // submitdata reads the user data.
        User.roleLevel = 1;
        PlatformState.getInstance().submitdata();
    }

    @Override
    protected void updatelevel(){
        super.updatelevel();
        PlatformState.getInstance().submitdata();
    }
    @Override
    public void TALTEVELPay(Activity activity, PayParams payParams, Listener.PayListener callback){
        PlatformState.getInstance().payWithJava(activity , payParams, callback);
    }
    @Override
    public void onCreate(Activity activity){
        Logger.d("onCreate....");

        // Platform setup comes before the base onCreate, the reverse of the order in onDestroy.
        PlatformState.getInstance().onCreate(activity);
        super.onCreate(activity);
    }
    @Override
    public void onDestroy(Activity activity){
        super.onDestroy(activity);
        PlatformState.getInstance().onDestroy(activity);
    }
    @Override
    public void onResume(Activity activity){
        super.onResume(activity);
    }

    @Override
    public boolean TALTEVELJoinQQGroup(Activity activity,String key) {
        Intent intent = new Intent();
        // The key is appended as is to an already URL-encoded group link, so it must itself be
        // URL-safe.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }


    @Override
    public void TALTEVELHasNotchInScreen(Activity activity, Listener.HasNotchInScreenListener listener) {
        Logger.d("hasNotchInScreen");
        // The boolean from PlatformState goes straight to the listener through
        // onHasNotchInScreenSuccess.
        if ( PlatformState.getInstance().hasNotchInScreen(activity)){
            Logger.d("hasNotchInScreentrue");
            listener.onHasNotchInScreenSuccess(true);
        } else {
            Logger.d("hasNotchInScreenfalse");
            listener.onHasNotchInScreenSuccess(false);
        }
    }

    @Override
    public void  TALTEVELGameLevel(Activity activity, String level){
        super.TALTEVELGameLevel(activity, level);
        PlatformState.getInstance().enterGameLevel(level);

    }

    @Override
    public void TALTEVELGetDevicedId(Activity activity, Listener.HasGetDiveced listener) {
        super.TALTEVELGetDevicedId(activity, listener);
        PlatformState.getInstance().getDeviceId(activity ,listener);
    }

    @Override
    public void TALTEVELGetDevicedModel(Activity activity, Listener.HasGetDivecedModel listener) {
        super.TALTEVELGetDevicedModel(activity, listener);
        Logger.i("TALTEVELGetDevicedModel---");
        PlatformState.getInstance().getDeviceModel(activity ,listener);
    }

    @Override
    public void TALTEVELGetUrl(Activity activity, String key){
        super.TALTEVELGetUrl(activity, key);
        PlatformState.getInstance().getUrl(activity , key);
    }
    @Override
    public void TALTEVELPlayVideo(Activity activity, String adId, Listener.PlayADListener listener){ PlatformState.getInstance().playVideo(activity , adId, listener);}

    @Override
    public void TALTEVELHideBar(Activity activity) {
        super.TALTEVELHideBar(activity);
        PlatformState.getInstance().hideBar(activity);
    }
}
