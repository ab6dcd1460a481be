/*
 * Holds four strings for closing an account; with no getters, its values can only be read through
 * toString.
 */
package com.taltevel.helper.model;

/**
 * 注销账户参数
 */
public class CloseAccountParams {
    private String serverName;
    private String roleName;
    /**
     * Level and time are text here, unlike the int level and long time in the other parameter
     * classes.
     */
    private String level;
    private String time;

    public CloseAccountParams(String serverName, String roleName, String level, String time) {
        this.serverName = serverName;
        this.roleName = roleName;
        this.level = level;
        this.time = time;
    }

    @Override
    public String toString() {
        return "CloseAccountParams{serverName=" + serverName + ", roleName=" + roleName + ", level=" + level
                + ", time=" + time + "}";
    }
}
