/*
 * Process-wide mutable record of the current game, channel, account and role, kept in public
 * static fields that any code can read or overwrite. Strings start empty and numbers start at
 * zero, so a read made before anything is reported yields "" or 0 rather than null.
 */
package com.taltevel.helper.utils;

/**
 * 当前登录账号和角色的信息，由游戏上报后保存
 */
public class User {
    public static String gameId = "";
    public static String channelId = "";
    public static String channelVersion = "";
    public static String userId = "";
    public static String channelUserId = "";
    public static String serverId = "";
    public static String serverName = "";
    public static String roleId = "";
    public static String roleName = "";
    public static int roleLevel = 0;
    public static int roleVip = 0;
    public static String roleUnion = "";
    public static String roleBalance = "";
    public static String roleCareer = "";
    public static String roleProfession = "";
    public static String roleGender = "";
    public static String roleFaction = "";
    public static long createRoleTime = 0;
}
