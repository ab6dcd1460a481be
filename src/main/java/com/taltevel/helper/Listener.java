/*
 * Groups the callback interfaces through which channel adapters report results to the caller:
 * login, logout, exit, payment and init outcomes, ad playback, image sharing, device queries,
 * account closing, game update and phone checks and binding. Most interfaces pair a success method
 * with a cancel or failure method, and a failure that carries detail passes it as a plain string.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

/**
 * 回调接口封装
 */
public class Listener {

    /**
     * 登陆回调接口
     */

    public interface LoginListener {
        /**
         * 登陆成功
         *
         */
        void onLoginSuccess(AuthInfo authInfo);

        /**
         * 登陆取消
         */
        void onLoginCancel();

        /**
         * 登陆失败
         */
        void onloginFailed(String e);
    }


    /**
     * 登出回调接口
     *
     */
    public interface LogoutListener {

        /**
         * 登出成功
         */
        void onLogoutSuccess();
    }

    /**
     * 退出游戏回调接口
     *
     */
    public interface ExitListener {

        /**
         * 退出游戏成功
         */
        void onExitSuccess();

        /**
         * 退出游戏取消
         */
        void onExitCancel();
    }


    /**
     * 充值回调接口
     *
     */
    public interface PayListener {

        /**
         * 充值成功
         */
        void onPaySuccess(PayInfo payInfo);

        /**
         * 充值取消
         */
        void onPayCancel();

        /**
         * 充值失败
         *
         * @param e 失败信息
         */
        void onPayFailed(String e);
    }

    /**
     * 初始化回调接口
     *
     */
    public interface InitListener {
        /**
         * Besides the init outcome, this listener also receives account switches and logouts, so
         * its implementation must handle those events too.
         */
        void onSwitchAccountSuccess(AuthInfo authInfo);

        void onSwitchAccountFailed(String s);

        void onLogoutSuccess();

        void onInitSuccess(InitInfo initInfo);

        void onInitFailed(String message);
    }



    public interface PlayADListener {

        /**
         * 加载成功
         */
        void onAdSuccess();


        /**
         * 播放完成
         */
        void onReward();

        /**
         * 播放失败
         */
        void onAdFailed(String msg);
    }

    public interface ShareImgeListener {

        /**
         * 分享成功
         */
        void onShareImageSuccess();

        /**
         * 分享取消
         */
        void onShareImageCancel();

        /**
         * 分享失败
         */
        void onShareImageFailed();
    }

    public interface HasNotchInScreenListener {
        /**
         * The notch result arrives as a boxed Boolean rather than a primitive.
         */
        void onHasNotchInScreenSuccess(Boolean iNotch);
        void onHasNotchInScreenFailed();
    }

    public interface HasGetDiveced {
        void onHasGetDivecedSuccess(String deviced);
        void onHasGetDivecedFailed();
    }

    public interface HasGetDivecedModel {
        void onHasGetDivecedModelSuccess(String deviced_model);
        void onHasGetDivecedModelFailed();
    }

    /**
     * Account closing reports success or failure without any detail.
     */
    public interface CloseAccountListener {
        void onCloseSuccess();
        void onCloseFailed();
    }

    /**
     * Has only a cancel callback; this interface reports no success.
     */
    public interface updateGameListener {
        void onCancel();
    }

    public interface checkPhoneListener {
        void onSuccess(String s);
        void onFailed(String s);
    }

    /**
     * Unlike bind-phone, a code-validation failure carries no message.
     */
    public interface valiCodePhoneListener {
        void onSuccess();
        void onFaild();
    }

    public interface bindPhoneListener {
        void onSuccess();
        void onFaild(String s);
    }



}
