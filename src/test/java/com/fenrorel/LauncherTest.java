/*
 * Drives the two launcher activities in Robolectric the way Android would start them: an agreement
 * dialog on first launch, then a splash, then a permission request with code 1024, then the game
 * activity with the launch link passed on. Each launcher keeps its own preference file named after
 * its class. The tests write that file to skip the dialog and read it to check what a launch
 * recorded. Dialogs are reached through the latest one shown, and timers only advance when the
 * main looper is idled by hand.
 */
package com.fenrorel;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.taltevel.dialog.AgreementDialog;
import com.taltevel.helper.OKGameLauncherActivity;
import com.taltevel.helper.OKGameLauncherActivity23;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.R;
import com.taltevel.helper.utils.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch screens that Android starts: agreement, splash, permissions, then the game activity. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Order matters: the request is compared as one comma-joined string, and the grant arrays
     * passed to onRequestPermissionsResult line up with this order.
     */
    private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        // setClass changes and returns the given intent, and setup runs create, start and resume,
        // so any dialog or splash shown in those steps is already up.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static Intent deepLink() {
        // The data URI is expected back as text in the game intent's uridata extra.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("fenrorel://invite?code=42"));
    }

    private static String stored(String activity, String key) {
        // Reads the activity's own preference file; a missing key gives "", which the tests treat
        // as never stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences(activity, Context.MODE_PRIVATE).getString(key, "");
    }

    private static void store(String activity, String key) {
        // commit writes synchronously, so a launch built right after sees the value as though an
        // earlier run had agreed.
        RuntimeEnvironment.getApplication().getSharedPreferences(activity, Context.MODE_PRIVATE).edit().putString(key, "1").commit();
    }

    private static Dialog dialog() {
        // Null when no dialog has been shown, which the repeat-launch test uses to prove the
        // agreement was skipped.
        return ShadowDialog.getLatestDialog();
    }

    /** After the splash's two seconds: the permissions of ok_config.cfg are asked for with code 1024. */
    private static void afterSplashPermissionsAreAsked(android.app.Activity activity) {
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof SplashView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Moves the main looper's clock forward two seconds, running the tasks posted with a delay
        // up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertEquals(String.join(",", ASKED), String.join(",", request.requestedPermissions));
    }

    private static void gameStartsWithTheLink(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call would see the
        // next one.
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(OKUnityPlayerNativeActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("fenrorel://invite?code=42", game.getStringExtra("uridata"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchAgreesThenSplashPermissionsAndGame() {
        OKGameLauncherActivity activity = launch(OKGameLauncherActivity.class, deepLink());
        // Agreeing stores userAgreement=1 at once, before the splash delay has run.
        TestSupport.click(dialog().findViewById(R.id.tv_confirm), "同意");
        assertEquals("1", stored("com.taltevel.helper.OKGameLauncherActivity", "userAgreement"));
        afterSplashPermissionsAreAsked(activity);
        // 0 is PackageManager.PERMISSION_GRANTED, here for both permissions.
        activity.onRequestPermissionsResult(1024, ASKED, new int[]{0, 0});
        gameStartsWithTheLink(activity);
    }

    @Test
    public void declineShowsTheTipWhoseConfirmAsksAgainAndCancelFinishes() {
        OKGameLauncherActivity activity = launch(OKGameLauncherActivity.class, deepLink());
        // Declining opens a tip dialog whose buttons carry the underscored ids; its confirm
        // returns to the agreement, whose confirm button is present again.
        dialog().findViewById(R.id.tv_cancel).performClick();
        dialog().findViewById(R.id.tv_confirm_).performClick();
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.tv_confirm) != null);
        dialog().findViewById(R.id.tv_cancel).performClick();
        // Declining a second time and then cancelling the tip finishes the launcher without
        // starting the game or storing consent.
        dialog().findViewById(R.id.tv_cancel_).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", stored("com.taltevel.helper.OKGameLauncherActivity", "userAgreement"));
    }

    @Test
    public void agreementLinksOpenTheTextsWhoseCloseReturns() {
        OKGameLauncherActivity activity = launch(OKGameLauncherActivity.class, deepLink());
        TextView content = dialog().findViewById(R.id.tv_dialog_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Characters 38 to 43 of the text hold the six-character 《用户协议》 title; links[0] opens the
        // user agreement and links[1] the privacy policy.
        assertEquals("《用户协议》", content.getText().subSequence(38, 44).toString());
        links[0].onClick(content);
        assertEquals("示例游戏许可服务协议", ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) dialog().findViewById(R.id.tv_dialog_content)).getText().toString().startsWith("用户协议"));
        // The views are looked up again after closing, because the latest dialog has changed.
        dialog().findViewById(R.id.tv_close).performClick();
        content = dialog().findViewById(R.id.tv_dialog_content);
        links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[1].onClick(content);
        assertTrue(((TextView) dialog().findViewById(R.id.tv_dialog_content)).getText().toString().startsWith("隐私政策"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterLaunchesSkipTheDialogAndADeniedRequestIsNotRepeated() {
        store("com.taltevel.helper.OKGameLauncherActivity", "userAgreement");
        OKGameLauncherActivity activity = launch(OKGameLauncherActivity.class, deepLink());
        assertNull(dialog());
        afterSplashPermissionsAreAsked(activity);
        // -1 is PERMISSION_DENIED: even with phone state refused, this launcher starts the game
        // and records userPermission=1.
        activity.onRequestPermissionsResult(1024, ASKED, new int[]{-1, 0});
        gameStartsWithTheLink(activity);
        assertEquals("1", stored("com.taltevel.helper.OKGameLauncherActivity", "userPermission"));

        // A second launch shares the same preference file; after the splash it asks for nothing
        // and goes straight to the game.
        OKGameLauncherActivity again = launch(OKGameLauncherActivity.class, deepLink());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(again).getLastRequestedPermission());
        gameStartsWithTheLink(again);
    }

    @Test
    public void newTaskSingleTopRelaunchReordersTheGameToFront() {
        store("com.taltevel.helper.OKGameLauncherActivity", "userAgreement");
        // No data URI and only NEW_TASK|SINGLE_TOP: the game intent is already started right after
        // setup, with no splash wait.
        Intent relaunch = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("from", "push");
        OKGameLauncherActivity activity = launch(OKGameLauncherActivity.class, relaunch);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(OKUnityPlayerNativeActivity.class.getName(), game.getComponent().getClassName());
        // The flags are exactly REORDER_TO_FRONT, and extras from the relaunch intent such as
        // from=push carry over.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, game.getFlags());
        assertEquals("push", game.getStringExtra("from"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLauncherAgreeGoesOnToTheGame() {
        OKGameLauncherActivity23 activity = launch(OKGameLauncherActivity23.class, deepLink());
        // This launcher shows one combined privacy-and-agreement dialog, whose buttons the tests
        // find by their text.
        assertEquals("隐私政策和用户协议", ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) dialog().findViewById(R.id.tv_content)).getText().toString().startsWith("隐私政策"));
        TestSupport.click(dialog().getWindow().getDecorView(), "同意");
        assertEquals("1", stored("com.taltevel.helper.OKGameLauncherActivity23", "userAgreement"));
        afterSplashPermissionsAreAsked(activity);
        activity.onRequestPermissionsResult(1024, ASKED, new int[]{0, 0});
        gameStartsWithTheLink(activity);
    }

    @Test
    public void privacyLauncherDisagreeFinishesWithoutStoring() {
        OKGameLauncherActivity23 activity = launch(OKGameLauncherActivity23.class, deepLink());
        // Disagreeing finishes the launcher at once and leaves userAgreement unset.
        TestSupport.click(dialog().getWindow().getDecorView(), "不同意");
        assertTrue(activity.isFinishing());
        assertEquals("", stored("com.taltevel.helper.OKGameLauncherActivity23", "userAgreement"));
    }

    @Test
    public void userAgreementShowsThePermissionListWhoseAgreeGoesOn() {
        OKGameLauncherActivity23 activity = launch(OKGameLauncherActivity23.class, deepLink());
        // Opens the agreement text directly rather than through a link.
        activity.showPrivacy("user.txt");
        assertEquals("用户协议", ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        TestSupport.click(dialog().getWindow().getDecorView(), "同意");
        // Agreeing to that text opens an AgreementDialog that lists each permission with its
        // purpose before any request is made.
        Dialog list = dialog();
        assertTrue(list instanceof AgreementDialog);
        // The list text is the first child of the second child of the view holding the 权限列表 label,
        // so a layout change there breaks this lookup.
        android.view.ViewGroup body = (android.view.ViewGroup) TestSupport.find(list.getWindow().getDecorView(), "权限列表").getParent();
        String listed = ((TextView) ((android.view.ViewGroup) body.getChildAt(1)).getChildAt(0)).getText().toString();
        assertTrue(listed, listed.contains("电话权限：用于识别设备，保障账号安全") && listed.contains("存储权限：用于保存游戏资源和缓存"));
        TestSupport.click(list.getWindow().getDecorView(), "同意");
        afterSplashPermissionsAreAsked(activity);
    }

    @Test
    public void privacyLauncherDeniedPermissionsOpenTheAppSettings() {
        store("com.taltevel.helper.OKGameLauncherActivity23", "userAgreement");
        OKGameLauncherActivity23 activity = launch(OKGameLauncherActivity23.class, deepLink());
        afterSplashPermissionsAreAsked(activity);
        // Refusing storage on this launcher shows the missing-permission toast, and the next
        // started activity is the app's details settings page for com.fenrorel, not the game.
        activity.onRequestPermissionsResult(1024, ASKED, new int[]{0, -1});
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fenrorel", settings.getDataString());
        // The launcher then finishes, whereas OKGameLauncherActivity goes on to the game when one
        // permission is refused.
        assertTrue(activity.isFinishing());
    }
}
