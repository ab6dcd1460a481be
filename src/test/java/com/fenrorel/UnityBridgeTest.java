/*
 * Calls UnityPluginInterface the way Unity does and checks the JSON messages sent back, the
 * channel SDK's log lines and the statics in GlobalUtils and User. Every test starts from
 * startGame, so the local GameServer answers login and pay requests, and settle waits for results
 * that arrive asynchronously. Channel events are injected with UCGameSdk.defaultSdk().raise. URLs
 * in GlobalUtils are swapped to force refusals and unreachable hosts. Each message carries a
 * numeric code, such as 1 for success and -1 for failure, with a reason text.
 */
package com.fenrorel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.taltevel.helper.GlobalUtils;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.PlatformState;
import com.taltevel.helper.UnityPluginInterface;
import com.taltevel.helper.utils.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import cn.uc.gamesdk.UCGameSdk;
import gameserver.GameServer;

import static com.fenrorel.TestSupport.last;
import static com.fenrorel.TestSupport.logged;
import static com.fenrorel.TestSupport.sent;
import static example.UnityHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unity's calls on UnityPluginInterface, through PluginInterface and PlatformState to the channel. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private OKUnityPlayerNativeActivity activity;
    /**
     * A new interface object per test; the state it acts on lives in statics that startGame
     * resets.
     */
    private UnityPluginInterface unity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startGame();
        unity = new UnityPluginInterface();
    }

    /**
     * Init names "Sdk" as the object that receives later answers; login follows with type WX, then
     * settle waits for the server round trip.
     */
    private void initAndLogin() throws Exception {
        unity.TALTEVELInit("Sdk", "");
        unity.TALTEVELLogin("Sdk", "{\"loginType\":\"WX\"}");
        settle();
    }

    @Test
    public void initReportsSuccessAndStartsTheChannelWithManifestValues() throws Exception {
        unity.TALTEVELInit("Sdk", "");
        settle();
        // The init answer carries code 1, the version code and whether the channel has its own
        // exit UI; the manifest values it uses are checked in the log.
        JSONObject init = new JSONObject(last("onInitFinish"));
        assertEquals(1, init.getInt("code"));
        assertEquals(302040, init.getInt("versionCode"));
        assertTrue(init.getBoolean("hasExitUI"));
        assertTrue(logged("TALTEVEL", "ParamInfo.GameId:200001"));
        assertTrue(logged("TALTEVEL", "ParamInfo.Orientation:LANDSCAPE"));
        assertTrue(logged("TALTEVEL", "success: true"));
    }

    @Test
    public void globalUtilsStripsTheMarkerAndAnswersEmptyForMissingKeys() {
        // A missing meta-data key returns an empty string, not null.
        GlobalUtils.init(activity);
        assertEquals("1001", GlobalUtils.GAME_ID);
        assertEquals("1.0.0", GlobalUtils.CHANNEL_VERSION);
        assertEquals("http://127.0.0.1:18765/user/login", GlobalUtils.LOGIN_AUTH_URL);
        assertEquals("uc", GlobalUtils.getMetaDataByKey(activity, "ChannelId"));
        assertEquals("", GlobalUtils.getMetaDataByKey(activity, "NoSuchKey"));
    }

    @Test
    public void loginChecksTheSessionWithTheServer() throws Exception {
        initAndLogin();
        // A working login gives code 1 with a non-empty userId and token, and this is the last
        // message sent to Sdk.
        JSONObject login = new JSONObject(last("onLoginFinish"));
        assertEquals(1, login.getInt("code"));
        assertFalse(login.getString("userId").isEmpty());
        assertFalse(login.getString("token").isEmpty());
        assertTrue(sent().get(sent().size() - 1).startsWith("Sdk\tonLoginFinish"));
    }

    @Test
    public void loginFailsOnServerRefusalAndOnEmptySession() throws Exception {
        unity.TALTEVELInit("Sdk", "");
        settle();
        // Pointing login at the order URL makes the server refuse the session check; the reason
        // text has two spaces as it stands.
        GlobalUtils.LOGIN_AUTH_URL = GlobalUtils.TALTEVEL_ORDER;
        unity.TALTEVELLogin("Sdk", "{}");
        settle();
        assertEquals("{\"reason\":\"loginAuth  is fail\",\"code\":-1}", last("onLoginFinish"));

        int before = sent().size();
        // Port 1 on loopback refuses connections; exactly one failure message is sent.
        GlobalUtils.LOGIN_AUTH_URL = "http://127.0.0.1:1/user/login";
        unity.TALTEVELLogin("Sdk", "{}");
        settle();
        assertEquals(before + 1, sent().size());
        assertEquals(-1, new JSONObject(last("onLoginFinish")).getInt("code"));

        // Raised event 4 with an empty payload reports sid is null; event 5 passes its text
        // through as the reason.
        UCGameSdk.defaultSdk().raise(4, "");
        assertEquals("{\"reason\":\"sid is null\",\"code\":-1}", last("onLoginFinish"));
        UCGameSdk.defaultSdk().raise(5, "network down");
        assertEquals("{\"reason\":\"network down\",\"code\":-1}", last("onLoginFinish"));
    }

    @Test
    public void roleDataKeepsOldValuesForBlankAndZeroAndReachesTheChannel() throws Exception {
        unity.TALTEVELInit("Sdk", "");
        settle();
        // Create role: with no level given, the level is 1, and the channel log shows the server
        // name as zoneName.
        unity.TALTEVELCreateRole("{\"userId\":\"u1\",\"serverId\":\"s9\",\"serverName\":\"North\",\"roleId\":\"r1\","
                + "\"roleName\":\"Ann\",\"createRoleTime\":\"1700000000\",\"roleCareer\":\"mage\"}");
        assertEquals(1, User.roleLevel);
        assertEquals("mage", User.roleProfession);
        assertTrue(logged("UCGameSdk", "roleLevel=1"));
        assertTrue(logged("UCGameSdk", "zoneName=North"));

        // Enter game: a blank roleName keeps Ann, a non-numeric vipLevel is ignored, and the
        // createRoleTime from the create call stays at 1700000000.
        unity.TALTEVELEnterGame("{\"roleName\":\"\",\"roleLevel\":12,\"vipLevel\":\"abc\",\"roleCareer\":\"knight\"}");
        assertEquals("Ann", User.roleName);
        assertEquals(12, User.roleLevel);
        assertEquals("knight", User.roleCareer);
        assertEquals(1700000000L, User.createRoleTime);
        assertTrue(logged("UCGameSdk", "roleLevel=12"));

        User.roleVip = 2;
        // A level given as the string "13" is parsed; a vip of "x" keeps the 2 set above; "12.5"
        // is rejected, leaving 13; serverId s9 survives every update.
        unity.TALTEVELUpdateLevel("{\"roleLevel\":\"13\",\"vipLevel\":\"x\"}");
        assertEquals(13, User.roleLevel);
        assertEquals(2, User.roleVip);
        unity.TALTEVELUpdateLevel("{\"roleLevel\":\"12.5\"}");
        assertEquals(13, User.roleLevel);
        assertEquals("s9", User.serverId);
        assertTrue(logged("UCGameSdk", "roleLevel=13"));
    }

    @Test
    public void payBeforeLoginFails() throws Exception {
        unity.TALTEVELInit("Sdk", "");
        settle();
        // Paying before login logs that the user name is empty and answers pay failed.
        unity.TALTEVELPay("Sdk", "6", "c", "Gems", "gems_60", "{\"goodsNum\":\"60\"}");
        settle();
        assertTrue(logged("TALTEVEL", "用户名为空!"));
        assertEquals("{\"reason\":\"pay failed\",\"code\":-1}", last("onPayFinish"));
    }

    @Test
    public void payFailsWhenThePrepayIsRefusedOrUnreachable() throws Exception {
        initAndLogin();
        // The prepay goes first to the order URL, which refuses it, then to an unreachable port;
        // each case gives exactly one pay failed message.
        GlobalUtils.PREPAY_URL = GlobalUtils.TALTEVEL_ORDER;
        unity.TALTEVELPay("Sdk", "6", "c", "Gems", "gems_60", "{}");
        settle();
        assertEquals("{\"reason\":\"pay failed\",\"code\":-1}", last("onPayFinish"));
        int before = sent().size();
        GlobalUtils.PREPAY_URL = "http://127.0.0.1:1/pay";
        unity.TALTEVELPay("Sdk", "6", "c", "Gems", "gems_60", "{}");
        settle();
        assertEquals(before + 1, sent().size());
        assertEquals("{\"reason\":\"pay failed\",\"code\":-1}", last("onPayFinish"));
    }

    @Test
    public void payIsUnpaidUnlessTheServerSaysPaid() throws Exception {
        initAndLogin();
        // The server reports orders unpaid by default, so a logged-in pay still fails.
        unity.TALTEVELPay("Sdk", "6", "c", "Gems", "gems_60", "{\"goodsNum\":\"60\",\"payChannel\":\"x\"}");
        settle();
        assertEquals("{\"reason\":\"pay failed\",\"code\":-1}", last("onPayFinish"));

        // With every order paid, amount 30 comes back as 30.0, productId as given, orderId with
        // the server's order- prefix, and attach taken from goodsNum 300.
        GameServer.setAllPaid(true);
        unity.TALTEVELPay("Sdk", "30", "c", "Gold", "gold_300", "{\"goodsNum\":\"300\"}");
        settle();
        JSONObject paid = new JSONObject(last("onPayFinish"));
        assertEquals(1, paid.getInt("code"));
        assertEquals("30.0", paid.getString("amount"));
        assertEquals("gold_300", paid.getString("productId"));
        assertTrue(paid.getString("orderId").startsWith("order-"));
        assertEquals("300", paid.getString("attach"));

        // Extra data that is not JSON still pays, with an empty attach.
        unity.TALTEVELPay("Sdk", "30", "c", "Gold", "gold_300", "not json");
        settle();
        assertEquals("", new JSONObject(last("onPayFinish")).getString("attach"));
    }

    @Test
    public void logoutGoesToTheInitObject() throws Exception {
        initAndLogin();
        // Logout answers the object named at init, Sdk, not the Other passed here.
        unity.TALTEVELLogout("Other", "");
        assertEquals("Sdk\tonLogoutFinish\t{\"reason\":\"Logout success.\",\"code\":1}", sent().get(sent().size() - 1));
    }

    @Test
    public void exitReportsThenEndsTheProcess() throws Exception {
        unity.TALTEVELInit("Sdk", "");
        settle();
        // onExitFinish is sent before the process exits with status 0.
        Integer status = TestSupport.exitStatus(new Runnable() {
            @Override
            public void run() {
                unity.TALTEVELExit("Quit");
            }
        });
        assertEquals(Integer.valueOf(0), status);
        assertEquals("{\"reason\":\"Exit success.\",\"code\":1}", last("onExitFinish"));
    }

    @Test
    public void playVideoShowsProgressThenReportsShowAndReward() throws Exception {
        unity.TALTEVELInit("Sdk", "");
        settle();
        // A progress dialog is shown and dismissed; onAdSuccess is sent, and onReward with code 3
        // comes last.
        unity.TALTEVELPlayVideo("Ad", "slot-1");
        assertTrue(ShadowDialog.getLatestDialog() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("{\"reason\":\"onReward.\",\"code\":3}", last("onPlayAdFinish"));
        assertTrue(sent().contains("Ad\tonPlayAdFinish\t{\"reason\":\"onAdSuccess.\",\"code\":1}"));

        // An empty slot id makes loading fail: code -1 with the reason empty code id, and no
        // dialog left showing.
        unity.TALTEVELPlayVideo("Ad", "");
        assertTrue(logged("TALTEVEL", "reward load fail"));
        assertEquals("{\"reason\":\"empty code id\",\"code\":-1}", last("onPlayAdFinish"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deviceAnswersComeFromTheDevice() {
        // The device id comes from the ANDROID_ID secure setting and the model from Build.MODEL;
        // the default device has no notch. Each answer is the reason with code 1, under the method
        // names as they stand.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        unity.TALTEVELGetDeviceId("Dev");
        assertEquals("{\"reason\":\"a1b2c3\",\"code\":1}", last("OnHasGetDevicedFinish"));
        unity.TALTEVELGetDeviceModel("Dev");
        assertEquals("{\"reason\":\"" + Build.MODEL + "\",\"code\":1}", last("OnHasGetDevicedModelFinish"));
        unity.TALTEVELHasNotchInScreen("Dev");
        assertEquals("{\"reason\":\"false\",\"code\":1}", last("OnHasNotchInScreenFINISH"));
    }

    @Test
    public void joinQQGroupStartsTheGroupIntent() {
        // The group key ends the data string, percent-encoded as the last parameter inside the url
        // parameter.
        unity.TALTEVELJoinQQGroup("abc");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(intent.getDataString().endsWith("%26k%3Dabc"));
    }

    @Test
    public void hideBarHidesTheNavigationBar() {
        // HideBar sets the hide-navigation flag on the decor view.
        unity.TALTEVELHideBar("");
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void copyCopiesAFolderTree() throws Exception {
        File src = Files.createTempDirectory("src").toFile();
        new File(src, "sub").mkdir();
        Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(src, "sub/b.txt").toPath(), "beta".getBytes());
        // dst does not exist yet; the copy creates it together with the nested sub folder.
        File dst = new File(Files.createTempDirectory("dst").toFile(), "copy");
        unity.TALTEVELCopy(src.getPath(), dst.getPath());
        assertEquals("alpha", new String(Files.readAllBytes(new File(dst, "a.txt").toPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(dst, "sub/b.txt").toPath())));
    }

    @Test
    public void uriDataAndGameLevel() {
        // Returns the uridata extra from startGame's launch intent.
        assertEquals("fenrorel://open?room=7", unity.getUriData());
        unity.TALTEVELGameLevel("30");
        assertTrue(logged("TALTEVEL", "level--- 30"));
    }

    @Test
    public void callsThisChannelLacksOnlyLog() throws Exception {
        unity.TALTEVELInit("Sdk", "");
        settle();
        // None of these calls sends a message to Unity; closeAccount and bindPhone log their
        // parameters, closeAccount with an empty roleName.
        int before = sent().size();
        unity.TALTEVELUserCenter("{}");
        unity.TALTEVELEnterBBS("{}");
        unity.OKSDKgetURL("qq");
        unity.TALTEVELGetShareImage("Share", "a.png");
        unity.TALTEVELCloseAccount("{\"serverName\":\"N\",\"level\":3}");
        unity.TALTEVELUpdateGame("Up", "1");
        unity.TALTEVELCheckPhone("Ph", "13800000000");
        unity.TALTEVELValiCodePhone("Ph", "1234");
        unity.TALTEVELBindPhone("Ph", "13800000000", "1234");
        settle();
        assertEquals(before, sent().size());
        assertTrue(logged("TALTEVEL", "call closeAccount method -> params: CloseAccountParams{serverName=N, roleName=, level=3"));
        assertTrue(logged("TALTEVEL", "call bindPhone method -> phone: 13800000000, code: 1234"));
    }

    @Test
    public void channelEventsAfterInitReachUnity() throws Exception {
        initAndLogin();
        String userId = new JSONObject(last("onLoginFinish")).getString("userId");
        // Raised event 23 switches account and keeps the same userId; 13 logs out; 2 after init
        // reports an init failure with the payload as its reason.
        UCGameSdk.defaultSdk().raise(23, "switch");
        JSONObject switched = new JSONObject(last("onSwitchAccountFinish"));
        assertEquals(1, switched.getInt("code"));
        assertEquals(userId, switched.getString("userId"));
        UCGameSdk.defaultSdk().raise(13, null);
        assertEquals("{\"reason\":\"Logout success.\",\"code\":1}", last("onLogoutFinish"));
        UCGameSdk.defaultSdk().raise(2, "no network");
        assertEquals("{\"reason\":\"no network\",\"code\":-1}", last("onInitFinish"));
    }

    @Test
    public void signSortsTheKeysAndAddsTheKey() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("z", null);
        // Trace: the keys sort to a, b, key, z, so the added key entry sits between b and z; the
        // null value is written as the text null, and the string is then hashed with MD5.
        assertEquals(TestSupport.md5("a=1&b=2&key=YOUR_SIGN_KEY&z=null"), PlatformState.getSign(params));
    }
}
