/*
 * Immutable account result of a login: every field is fixed by a constructor and only read through
 * getters.
 */
package com.taltevel.helper.callback;

/**
 * 登录成功后返回的账号信息
 */
public class AuthInfo {
    private String userId;
    private String channelUserId;
    private String token;
    private String nickname;
    /**
     * userType and apiToken have no constructor parameter or setter, so they always read as empty
     * strings.
     */
    private String userType = "";
    private String apiToken = "";

    public AuthInfo(String userId, String channelUserId, String token, String nickname) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.token = token;
        this.nickname = nickname;
    }

    /**
     * Short form for accounts with no separate channel id: the user id doubles as the channel user
     * id and the nickname is empty, so AuthInfo("u1", "t") reports channelUserId u1.
     */
    public AuthInfo(String userId, String token) {
        this(userId, userId, token, "");
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserType() {
        return userType;
    }

    public String getApiToken() {
        return apiToken;
    }

    @Override
    public String toString() {
        return "AuthInfo{userId=" + userId + ", channelUserId=" + channelUserId + ", token=" + token
                + ", nickname=" + nickname + ", userType=" + userType + ", apiToken=" + apiToken + "}";
    }
}
