/*
 * Drives the plugin code the way a Unity game would, inside a Robolectric Android runtime. run
 * fakes device state, starts the game activity from a launch intent, hands that activity to
 * GameServer, then replays the calls file in order. Each call is resolved by reflection through
 * find, and convert types its text arguments. settle then drains the main looper and pending HTTP
 * work, after which the result and any new UnitySendMessage log lines are printed. The activity
 * and GameServer must be up before the first call runs.
 */
package example;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.cm.plugin.ChannelTool;
import com.cm.plugin.PluginTool;
import com.linekong.okhttp.HttpUtils;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.UnityPluginInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: does Unity's part. Android (Robolectric) starts the game activity as the
 * launcher hands over to it, the game server stand-in listens where ok_config.cfg points, then each
 * line of the calls file (-Dcalls=FILE) is one call, tab-separated: class simple name
 * (UnityPluginInterface, PluginTool or ChannelTool), method name, arguments as text.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        // Gives storage checks a mounted card whose stats follow ShadowStatFs.registerStats(path,
        // total, free, available): 1 << 20 = 1048576 blocks in total, 524288 free and 262144
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 18);
        // A fixed ANDROID_ID, so DeviceUtils.id returns the same value on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), OKUnityPlayerNativeActivity.class)
                .putExtra("uridata", "fenrorel://open?from=example");
        // setup() takes the activity through create, start and resume before GameServer receives
        // it.
        OKUnityPlayerNativeActivity activity = Robolectric.buildActivity(OKUnityPlayerNativeActivity.class, launch).setup().get();
        GameServer.start(activity);

        UnityPluginInterface unity = new UnityPluginInterface();
        PluginTool tool = PluginTool.SharedInstance();
        // Counts the UnitySendMessage log entries already printed, so each call shows only the
        // ones it added.
        int seen = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // A # after leading spaces does not mark a comment, because the test is made on the
            // untrimmed line.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A limit of -1 keeps trailing empty fields, so a line ending in a tab passes an empty
            // string as its last argument. Each remaining line needs at least the class and method
            // fields, and this split and copy run outside the try below.
            String[] parts = line.split("\t", -1);
            String[] args = Arrays.copyOfRange(parts, 2, parts.length);
            System.out.println("> " + parts[0] + "." + parts[1] + Arrays.toString(args));
            try {
                // UnityPluginInterface gets a fresh instance and PluginTool its shared instance.
                // ChannelTool has no target and is invoked on the class, so only its static
                // methods can be reached.
                Object target = "UnityPluginInterface".equals(parts[0]) ? unity : "PluginTool".equals(parts[0]) ? tool : null;
                Class<?> type = target != null ? target.getClass() : ChannelTool.class;
                if (target == null && !"ChannelTool".equals(parts[0])) {
                    throw new IllegalArgumentException("unknown class " + parts[0]);
                }
                Method method = find(type, parts[1], args.length);
                Object result = method.invoke(target, convert(method.getParameterTypes(), args));
                // Runs before the result is printed, so callbacks the call posted to the main
                // looper, and the HTTP replies they wait on, have landed; a settle timeout is
                // reported as this call failing.
                settle();
                System.out.println("  returned: " + result);
            } catch (InvocationTargetException e) {
                System.out.println("  failed: " + e.getCause());
            } catch (Exception e) {
                // Covers unknown classes or methods, unparsable numbers, argument type mismatches
                // and a settle timeout.
                System.out.println("  failed: " + e);
            }
            List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnitySendMessage");
            for (; seen < sent.size(); seen++) {
                System.out.println("  UnitySendMessage " + sent.get(seen).msg);
            }
        }
    }

    /**
     * Returns the first public method, inherited ones included, with this name and parameter
     * count. Overloads that differ only in parameter types are not told apart, and which one wins
     * follows the unspecified order of getMethods.
     */
    private static Method find(Class<?> type, String name, int count) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == count) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + name + " with " + count + " arguments");
    }

    /**
     * For (int, boolean) the text ["5", "yes"] becomes [5, false], since parseBoolean accepts only
     * "true" in any case. A parameter of any type other than int, long or boolean receives the
     * String, and invoke rejects it if the types differ.
     */
    private static Object[] convert(Class<?>[] types, String[] args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = types[i] == int.class ? Integer.parseInt(args[i])
                    : types[i] == long.class ? Long.parseLong(args[i])
                    : types[i] == boolean.class ? Boolean.parseBoolean(args[i]) : args[i];
        }
        return values;
    }

    /** Lets the main looper and the HTTP requests it started finish. */
    public static void settle() throws InterruptedException {
        // Polls for at most 15 seconds. Each pass runs the due main-looper tasks and returns once
        // no HTTP request is pending and the looper is idle; otherwise it sleeps 20 ms so requests
        // in flight can finish.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (HttpUtils.pending() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new IllegalStateException("still busy");
    }
}
