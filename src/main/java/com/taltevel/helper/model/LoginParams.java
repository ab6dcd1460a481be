/*
 * Records one of three login types, which no getter exposes.
 */
package com.taltevel.helper.model;

/**
 * 登录参数
 */
public class LoginParams {

    public enum LoginType {
        COMMON, QQ, WX
    }

    private LoginType loginType;

    public LoginParams(LoginType loginType) {
        this.loginType = loginType;
    }
}
