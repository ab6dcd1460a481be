/*
 * Starts each screen through Robolectric activity controllers and checks what it passes on. The
 * tests cover lifecycle logging and link data on the Unity activity, relays to PluginTool and
 * Unity from the game activity, the demo screen's SDK buttons, and the keyboard action of the text
 * entry screen. Unity messages and log lines are read back through TestSupport. settle from
 * UnityHost is called after actions whose results arrive later. Process exits are caught with
 * TestSupport.exitStatus.
 */
package com.fenrorel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cm.plugin.PluginTool;
import com.cm.plugin.SDKActivity;
import com.taltevel.helper.MainActivity;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.base.UnitySendMessage;
import com.taltevel.helper.utils.User;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.fenrorel.TestSupport.last;
import static com.fenrorel.TestSupport.logged;
import static com.fenrorel.TestSupport.sent;
import static example.UnityHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Unity activity, the game activity, the demo screen and the text entry screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Builds an explicit intent for the given activity class on the test application.
     */
    private static Intent to(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void unityActivityKeepsUriDataAndHandsOnEveryCallback() throws Exception {
        // setup runs create, start and resume; the uridata extra is copied into
        // UnitySendMessage.URIDATA, and the activity becomes UnityPlayer.currentActivity.
        ActivityController<OKUnityPlayerNativeActivity> controller = Robolectric.buildActivity(
                OKUnityPlayerNativeActivity.class, to(OKUnityPlayerNativeActivity.class).putExtra("uridata", "fenrorel://x")).setup();
        OKUnityPlayerNativeActivity activity = controller.get();
        assertEquals("fenrorel://x", UnitySendMessage.URIDATA);
        assertEquals(activity, UnityPlayer.currentActivity);
        // The result and permission callbacks are driven by hand so that they produce their log
        // lines too.
        activity.startActivityForResult(new Intent("pick"), 3);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(4, new String[0], new int[0]);
        // newIntent, then pause, stop, restart and destroy, cover the rest of the lifecycle; each
        // call must log "Execute <name> method" under the TALTEVEL tag.
        controller.newIntent(new Intent("again")).pause().stop().restart().destroy();
        for (String call : new String[]{"onCreate", "onStart", "onResume", "onActivityResult", "onRequestPermissionsResult",
                "onNewIntent", "onPause", "onStop", "onRestart", "onDestroy"}) {
            assertTrue(call, logged("TALTEVEL", "Execute " + call + " method"));
        }

        // A launch with the brought-to-front flag must finish at once.
        OKUnityPlayerNativeActivity front = Robolectric.buildActivity(OKUnityPlayerNativeActivity.class,
                to(OKUnityPlayerNativeActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
        assertTrue(front.isFinishing());
    }

    @Test
    public void gameActivityHandsLinksPermissionsAndResultsToUnity() throws Exception {
        // Cleared first so that the game activity builds the PluginTool instance the asserts read.
        TestSupport.resetSingletons();
        ActivityController<com.fenrorel.MainActivity> controller = Robolectric.buildActivity(com.fenrorel.MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fenrorel://invite?code=1"))).setup();
        com.fenrorel.MainActivity activity = controller.get();
        assertEquals(activity, UnityPlayer.currentActivity);
        PluginTool tool = PluginTool.SharedInstance();
        // The VIEW link of the launching intent is stored as the last intent parameter, and an
        // init line is logged under the voice tag.
        assertEquals("fenrorel://invite?code=1", tool.GetLastIntentParam());
        assertTrue(logged("GCloudVoice", "init"));

        tool.SetCallBackGameObjectName("Game");
        // With a callback object named, a later link is sent as OnNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fenrorel://invite?code=2")));
        assertEquals("fenrorel://invite?code=2", last("OnNewIntent"));

        // Trace: grant results {0} give "5,0"; {-1, 0} give "6,1"; an empty results array sends
        // nothing.
        activity.onRequestPermissionsResult(5, new String[]{"p"}, new int[]{0});
        assertEquals("5,0", last("OnRequestPermissionsResult"));
        activity.onRequestPermissionsResult(6, new String[]{"p"}, new int[]{-1, 0});
        assertEquals("6,1", last("OnRequestPermissionsResult"));
        int before = sent().size();
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertEquals(before, sent().size());

        // Request code 1002 with an OK result and an empty intent sends just "1002".
        activity.startActivityForResult(new Intent("pick"), 1002);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent());
        assertEquals("1002", last("onActivityResult"));
    }

    @Test
    public void gameActivityPauseBeforeEnteringTheGameEndsTheProcess() throws Exception {
        TestSupport.resetSingletons();
        // Built fresh, so the first pause comes before SetEnterGame.
        final ActivityController<com.fenrorel.MainActivity> controller = Robolectric.buildActivity(com.fenrorel.MainActivity.class).setup();
        // Pausing before entering the game exits with status 0; after SetEnterGame and a resume,
        // the same pause does not exit, so exitStatus returns null.
        assertEquals(Integer.valueOf(0), TestSupport.exitStatus(new Runnable() {
            @Override
            public void run() {
                controller.pause();
            }
        }));
        PluginTool.SharedInstance().SetEnterGame();
        controller.resume();
        assertNull(TestSupport.exitStatus(new Runnable() {
            @Override
            public void run() {
                controller.pause();
            }
        }));
    }

    @Test
    public void demoScreenRunsEachSdkCall() throws Exception {
        TestSupport.startGame();
        // settle lets the channel init finish, so onInitSuccess is logged.
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(logged("LK_Platform", "onInitSuccess"));
        // compress and uncompress must round-trip mixed Chinese and ASCII text.
        String zipped = MainActivity.compress("渠道 data 123");
        assertEquals("渠道 data 123", MainActivity.uncompress(zipped));
        String original = null;
        String restored = null;
        // The demo logs the original and decoded lengths. Each prefix is six characters long and
        // the number runs up to the full-width comma, so substring(6, indexOf('，')) extracts it;
        // the two numbers must match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TALTEVEL")) {
            if (item.msg.startsWith("原始串长度：")) {
                original = item.msg.substring(6, item.msg.indexOf('，'));
            }
            if (item.msg.startsWith("解码后长度：")) {
                restored = item.msg.substring(6, item.msg.indexOf('，'));
            }
        }
        assertEquals(original, restored);

        // Each button drives one SDK call; settle waits for the asynchronous answers before the
        // login toast and the pay failure log are checked.
        demo.findViewById(com.taltevel.channel.R.id.login).performClick();
        settle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        demo.findViewById(com.taltevel.channel.R.id.pay).performClick();
        settle();
        assertTrue(logged("LK_Platform", "onPayFailed: pay failed"));
        // Entering the game fills the static User fields with the demo role's name and level.
        demo.findViewById(com.taltevel.channel.R.id.enterGame).performClick();
        assertEquals("落花", User.roleName);
        assertEquals(11, User.roleLevel);
        demo.findViewById(com.taltevel.channel.R.id.logout).performClick();
        assertTrue(logged("LK_Platform", "onLogoutSuccess"));
        demo.findViewById(com.taltevel.channel.R.id.bt_paly).performClick();
        assertTrue(logged("TALTEVEL", "reward onRewardArrived"));
        final MainActivity screen = demo;
        // The exit button must end the process with status 0.
        assertEquals(Integer.valueOf(0), TestSupport.exitStatus(new Runnable() {
            @Override
            public void run() {
                screen.findViewById(com.taltevel.channel.R.id.exit).performClick();
            }
        }));
    }

    @Test
    public void textEntrySendsTheTextOnTheKeyboardAction() throws Exception {
        TestSupport.startGame();
        // InputGameObject names the object that receives the typed text.
        PluginTool.SharedInstance().InputGameObject = "Input";
        SDKActivity activity = Robolectric.buildActivity(SDKActivity.class).setup().get();
        EditText text = activity.findViewById(com.cm.plugin.R.id.textArea);
        text.setText("你好 world");
        // IME_ACTION_DONE sends the whole text, tab-joined after the object and method names, and
        // finishes the screen.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Input\tOnCustomInputAction\t你好 world", sent().get(sent().size() - 1));
        assertTrue(activity.isFinishing());
    }
}
