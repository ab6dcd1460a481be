package com.taltevel.helper.utils;

/**
 * Names of the string resources that the launchers look up.
 */
public class Define {
    /** The activity a NEW_TASK|SINGLE_TOP relaunch brings to the front. */
    public static final byte[] gameMainName = "game_main_name".getBytes();
    /** The game activity the launchers start. */
    public static final byte[] gameClassName = "game_class_name".getBytes();
    /** An alternative entry activity; used only when a build defines this string. */
    public static final byte[] cmccEnterName = "cmcc_enter_name".getBytes();
}
