/*
 * Helpers shared by the Robolectric tests. They start the game with device-like storage, reset
 * process-wide statics that would otherwise carry over between tests in one JVM, and read Unity
 * messages back from ShadowLog. They also find views by text, catch System.exit and compute MD5
 * hashes. startGame calls resetSingletons itself, so a test that resets again must set
 * UnityPlayer.currentActivity back before it builds a fresh PluginTool.
 */
package com.fenrorel;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.plugin.PluginTool;
import com.taltevel.helper.GlobalUtils;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.PlatformState;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the game started as Android and Unity start it, and what Unity was sent. */
final class TestSupport {

    /**
     * Not instantiable; every member is static.
     */
    private TestSupport() {
    }

    /** Storage as a device gives it, fresh singletons, the game server, then the Unity activity. */
    static OKUnityPlayerNativeActivity startGame() throws Exception {
        // Mounted storage with 2^20 total, 2^19 free and 2^18 available blocks in the external
        // storage directory, so free-space queries have a fixed answer.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 18);
        // Reset before the activity is built, so that building it sets up new singletons.
        resetSingletons();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), OKUnityPlayerNativeActivity.class)
                .putExtra("uridata", "fenrorel://open?room=7");
        OKUnityPlayerNativeActivity activity = Robolectric.buildActivity(OKUnityPlayerNativeActivity.class, launch).setup().get();
        // The local game server is started last, once the activity exists; the login and pay tests
        // talk to it.
        GameServer.start(activity);
        return activity;
    }

    /** Process state (singletons, the current activity, loaded settings) as a fresh process has it. */
    static void resetSingletons() throws Exception {
        // The static fields are private, so reflection sets them to null; the next SharedInstance
        // call then builds a new PluginTool.
        Field tool = PluginTool.class.getDeclaredField("manager");
        tool.setAccessible(true);
        tool.set(null, null);
        Field state = PlatformState.class.getDeclaredField("instance");
        state.setAccessible(true);
        PlatformState old = (PlatformState) state.get(null);
        // The old state's receiver is unregistered from the shared default SDK; otherwise events
        // raised in a later test would also reach it.
        if (old != null) {
            Field receiver = PlatformState.class.getDeclaredField("eventReceiver");
            receiver.setAccessible(true);
            cn.uc.gamesdk.UCGameSdk.defaultSdk().unregisterSDKEventReceiver((cn.gundam.sdk.shell.even.SDKEventReceiver) receiver.get(old));
        }
        state.set(null, null);
        // Tests change the payment flag and these URLs, so they are put back here.
        GameServer.setAllPaid(false);
        UnityPlayer.currentActivity = null;
        GlobalUtils.APPID = "";
        GlobalUtils.LOGIN_AUTH_URL = "";
    }

    /** Every UnitySendMessage so far, as "gameObject\tmethod\tmessage". */
    static List<String> sent() {
        List<String> lines = new ArrayList<>();
        // Only entries under the UnitySendMessage log tag count as sent messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The last message sent to that method, or null. */
    static String last(String method) {
        String found = null;
        for (String line : sent()) {
            // Split at most twice so tabs inside a message stay in it; the loop never stops early,
            // so the latest match wins.
            String[] parts = line.split("\t", 3);
            if (parts[1].equals(method)) {
                found = parts[2];
            }
        }
        return found;
    }

    /**
     * True when any entry under the tag contains the text as a substring.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the first view under root whose text is text. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view with text " + text);
        }
        view.performClick();
        // Runs the work the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search, root first, then children in order; contentEquals accepts any
     * CharSequence text, such as a styled string.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The status the code passed to System.exit while running action, or null when it did not exit. */
    static Integer exitStatus(Runnable action) {
        // A one-element array so the anonymous manager can write the code.
        final Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks do nothing, so only exit is blocked and restoring the old
            // manager is allowed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing keeps System.exit from ending the JVM; the exception unwinds out of the
                // action.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            // A runtime exception with no exit recorded is the action's own failure, so it is
            // rethrown.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(old);
        }
        return status[0];
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lowercase hex, two digits per byte; %02x formats a byte as unsigned, so -1 becomes ff.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
