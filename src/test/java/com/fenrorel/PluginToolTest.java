/*
 * Drives the PluginTool singleton the way Unity calls it, against a game started by
 * TestSupport.startGame. Each test checks return values and the messages sent to Unity, which are
 * read back through TestSupport.sent and last. setUp gives every test a fresh activity and names
 * "Tool" as the callback object, so answers go out at once unless a test rebuilds the singleton.
 * Before each call the test sets device state through Robolectric shadows: storage, sticky battery
 * broadcasts, granted permissions, telephony, connectivity, a gallery content provider and
 * package-manager features. Calls that end the process run inside TestSupport.exitStatus, so
 * System.exit is caught and does not stop the test run.
 */
package com.fenrorel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.cm.plugin.PluginTool;
import com.cm.plugin.StorageList;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static com.fenrorel.TestSupport.last;
import static com.fenrorel.TestSupport.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unity's calls on PluginTool.SharedInstance(). */
@RunWith(RobolectricTestRunner.class)
public class PluginToolTest {
    /**
     * The Unity activity started for this test; permission requests, started activities and system
     * services are read from its shadow.
     */
    private OKUnityPlayerNativeActivity activity;
    private PluginTool tool;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startGame();
        // Taken after startGame has cleared the static instance, so each test gets a PluginTool
        // built for the new activity.
        tool = PluginTool.SharedInstance();
        // Names the receiving game object; newIntentIsKeptBeforeACallbackObjectAndSentAfter shows
        // that without one some callbacks are only stored, not sent.
        tool.SetCallBackGameObjectName("Tool");
    }

    /** The device's gallery: every image is /sdcard/DCIM/cat.jpg, image 0 is gone, and a file has only a name. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Image URIs get the caller's projection as columns; any other path gets a lone
            // _display_name column, which is the shape a plain file lookup sees.
            MatrixCursor cursor = new MatrixCursor(uri.getPath().startsWith("/external/images/") ? projection
                    : new String[]{"_display_name"});
            // A path ending in /0 returns an empty cursor: a picked image with no row.
            if (!uri.getPath().endsWith("/0")) {
                // Each row holds one value, so it fills the single column of either cursor shape.
                cursor.addRow(new Object[]{"/sdcard/DCIM/cat.jpg"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Makes the connectivity manager report one active network. The subtype name is set apart from
     * the subtype number so a test can pair a number with a name that disagrees with it.
     */
    private void network(int type, int subtype, String subtypeName, boolean connected) {
        // Available is always true; connected sets both the detailed state and the connected flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true, connected);
        info.setSubtype(subtype, subtypeName);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void storagePathAndFreeSpace() {
        // Expected path: the external storage root, then the package's files folder under
        // Android/data, then an assets folder, with a trailing slash.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.fenrorel/files/assets/",
                tool.GetPersistentDataPath());
        assertTrue(tool.SDCardExists());
        // startGame registers 2^18 available blocks; at Robolectric's 4096-byte shadow block size
        // that is 1 GiB, which is reported as 1024.
        assertEquals(1024, tool.GetClientFreeStorage());
    }

    @Test
    public void missingStorageGivesNullAndTheDialog() throws Exception {
        // Storage is removed before the singleton is rebuilt, because the storage checks run when
        // SharedInstance creates the instance.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        TestSupport.resetSingletons();
        // resetSingletons clears the current activity, and the new instance needs one to show its
        // dialog.
        UnityPlayer.currentActivity = activity;
        StorageList.isMounted = false;
        PluginTool fresh = PluginTool.SharedInstance();
        assertFalse(fresh.SDCardExists());
        assertNull(fresh.GetPersistentDataPath());
        // The dialog says folder creation failed because read-write permission is needed.
        assertEquals("文件夹创建失败，需要读写权限！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void valuesKeptForUnity() throws Exception {
        tool.SetClientVersion("2.3.1");
        tool.SetGameDefineContent("{\"k\":1}");
        tool.SetEnterGame();
        assertEquals("2.3.1", tool.GetClientVersion());
        assertEquals("{\"k\":1}", tool.GetGameDefineContent());
        // SetEnterGame sets the public IsEnterGame field, which is read directly here.
        assertTrue(tool.IsEnterGame);
        assertEquals("1.0", tool.GetVersionName());
        assertEquals("1111", tool.GetPlatformConfigContent("a", "b"));
    }

    @Test
    public void batteryPercentAndCharging() {
        // Trace: level 45 on a scale of 50 is reported as 90, so the result is a percentage of the
        // scale, not the raw level.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sent as sticky so the value is still available when the tool reads the battery state
        // after the send.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        assertEquals(90, tool.GetBatteryInfo());
        assertTrue(tool.GetBatteryState());
        // The same intent is reused with its status overwritten; charging counts as true, full
        // does not.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        assertFalse(tool.GetBatteryState());
    }

    @Test
    public void permissionsAreCheckedAndRequested() {
        ShadowActivity shadow = shadowOf(activity);
        // With nothing granted, each check returns false and requests the permission under the
        // request code it was given.
        assertFalse(tool.RequestPhoneStatePermission(7));
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadow.getLastRequestedPermission().requestedPermissions);
        assertFalse(tool.CameraPermissions(8));
        assertEquals(8, shadow.getLastRequestedPermission().requestCode);
        tool.RequestRecordPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
        tool.RequestPhonePermission();
        tool.VerifyStoragePermissions();
        // After VerifyStoragePermissions, the last request holds two permissions;
        // showToastIsADialogWhoseButtonAsksForStorage shows that write storage is the second.
        assertEquals(2, shadow.getLastRequestedPermission().requestedPermissions.length);
        assertFalse(tool.IsHaveStoragePermissions());
        assertFalse(tool.IsHavePhonePermission());

        // The storage request first shows a dialog asking for the phone storage permission. The
        // real request with code 9 is made only after the positive button is clicked.
        assertFalse(tool.RequestStoragePermissions(9));
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要打开手机存储权限！", shadowOf(explain).getMessage());
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the request exists before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, shadow.getLastRequestedPermission().requestCode);

        // Once these four permissions are granted, the same checks return true.
        shadow.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(tool.RequestPhoneStatePermission(7));
        assertTrue(tool.CameraPermissions(8));
        assertTrue(tool.IsHaveAudioPermission());
        assertTrue(tool.IsHaveRecordPermission());
        assertTrue(tool.IsHavePhonePermission());
        assertTrue(tool.RequestStoragePermissions(9));

        // Both callbacks are forwarded to Unity; the request code and result are joined with a
        // comma.
        tool.OnPermissionGranted("camera");
        assertEquals("camera", last("OnPermissionGranted"));
        tool.onRequestPermissionsResult(7, "0");
        assertEquals("7,0", last("OnRequestPermissionsResult"));
    }

    @Test
    public void cameraIsUsable() {
        assertTrue(tool.IsCameraCanUse());
    }

    @Test
    public void assetCopySucceedsAndFailsWithFalse() throws Exception {
        File dir = Files.createTempDirectory("sd").toFile();
        // The target is passed with a trailing separator, and the copy appears under it with the
        // asset's own name.
        assertTrue(tool.CopyAssetFromPackageToSdcard("user.txt", dir.getPath() + "/"));
        // user.txt is a packaged asset whose text starts with the user agreement heading.
        assertTrue(new String(Files.readAllBytes(new File(dir, "user.txt").toPath()), "UTF-8").startsWith("用户协议"));
        // An asset that is not in the package makes the copy return false.
        assertFalse(tool.CopyAssetFromPackageToSdcard("missing.txt", dir.getPath() + "/"));
        // A directory is created where privacy.txt would go, so writing the file fails; the tool
        // reports this in a dialog as a lack of storage space.
        new File(dir, "taken/privacy.txt").mkdirs();
        assertFalse(tool.CopyAssetFromPackageToSdcard("privacy.txt", dir.getPath() + "/taken/"));
        assertEquals("文件拷贝失败，存储空间不足！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void threadCopyReportsProgressSuccessAndErrors() throws Exception {
        File dir = Files.createTempDirectory("sd").toFile();
        // Both copies run off the test thread, so the loop below polls sent messages for up to ten
        // seconds until at least four have arrived.
        tool.ThreadCopyAssetFromPackageToSdcard("Copy", "privacy.txt", dir.getPath() + "/");
        tool.ThreadCopyAssetFromPackageToSdcard("Missing", "missing.txt", dir.getPath() + "/");
        long end = System.currentTimeMillis() + 10000;
        while (sent().size() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Progress 1.0 marks a finished copy and success carries an empty message; the missing
        // asset's error text varies, so only its prefix is checked.
        assertTrue(sent().contains("Copy\tAndroidReadFileProgress\t1.0"));
        assertTrue(sent().contains("Copy\tAndroidReadFileSuccess\t"));
        assertTrue(sent().toString().contains("Missing\tAndroidReadFileError"));
        assertTrue(new File(dir, "privacy.txt").length() > 0);
    }

    @Test
    public void newIntentIsKeptBeforeACallbackObjectAndSentAfter() throws Exception {
        // Rebuilt without SetCallBackGameObjectName, so there is no callback object yet.
        TestSupport.resetSingletons();
        UnityPlayer.currentActivity = activity;
        PluginTool fresh = PluginTool.SharedInstance();
        // With no callback object, the link is only stored for GetLastIntentParam and no
        // OnNewIntent is sent.
        fresh.CallbackNewIntent("fenrorel://a?x=1");
        assertEquals("fenrorel://a?x=1", fresh.GetLastIntentParam());
        assertNull(last("OnNewIntent"));
        fresh.SetCallBackGameObjectName("Link");
        // Once an object is named, the next link is sent straight away.
        fresh.CallbackNewIntent("fenrorel://b?x=2");
        assertEquals("fenrorel://b?x=2", last("OnNewIntent"));
    }

    @Test
    public void operatorsDeviceAndNetworkType() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Pairs of operator code and expected name; a code outside the known ones gives Unknown.
        String[][] operators = {{"46002", "CMCC"}, {"46001", "CUCC"}, {"46003", "CTCC"}, {"310260", "Unknown"}};
        for (String[] operator : operators) {
            shadowOf(tm).setSimOperator(operator[0]);
            assertEquals(operator[1], tool.getOperators());
        }
        assertEquals(Build.MODEL, tool.getDevicesType());
        assertEquals(Build.MODEL, tool.GetPhoneModel());

        // Wi-Fi gives WIFI; among mobile subtypes, LTE gives 4G, HSPA gives 3G and 1xRTT gives 2G.
        network(ConnectivityManager.TYPE_WIFI, 0, "", true);
        assertEquals("WIFI", tool.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "LTE", true);
        assertEquals("4G", tool.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, "HSPA", true);
        assertEquals("3G", tool.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT", true);
        assertEquals("2G", tool.getNetworkType());
        // Subtype NR named td-scdma gives 3G, so the name is checked as well as the number; NR
        // with the name NR returns the name itself.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "td-scdma", true);
        assertEquals("3G", tool.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "NR", true);
        assertEquals("NR", tool.getNetworkType());
        // An Ethernet network and a disconnected Wi-Fi network both give the empty string.
        network(ConnectivityManager.TYPE_ETHERNET, 0, "", true);
        assertEquals("", tool.getNetworkType());
        network(ConnectivityManager.TYPE_WIFI, 0, "", false);
        assertEquals("", tool.getNetworkType());
    }

    @Test
    public void albumPickersAndTheirResults() {
        tool.OpenAlbum1();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1001, pick.requestCode);
        tool.OpenAlbum2();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A cancelled result and an OK result without data both send nothing.
        tool.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        tool.onActivityResult(1001, Activity.RESULT_OK, null);
        assertNull(last("onActivityResult"));

        final Uri image = Uri.parse("content://media/external/images/media/5");
        // Registers Gallery under the media authority so the picked URIs below resolve through it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Trace: the path /external/images/media/5 starts with /external/images/ and does not end
        // in /0, so the cursor has one row and its path follows the request code.
        tool.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("1001,/sdcard/DCIM/cat.jpg", last("onActivityResult"));
        // No provider answers the none authority, so only the request code is sent.
        tool.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        assertEquals("1001", last("onActivityResult"));
        int before = sent().size();
        // The empty cursor for image 0 and the _display_name-only cursor for file/5 each still
        // send exactly one message, holding just the request code.
        tool.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        tool.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/5")));
        assertEquals(before + 2, sent().size());
        assertEquals("1001", last("onActivityResult"));
    }

    @Test
    public void installApkOffersAContentUriToTheInstaller() throws Exception {
        // Created under the package's external files folder; the installer is expected to get a
        // content URI from the fileProvider authority, not a file URI.
        File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/com.fenrorel/files/update.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        tool.InstallApk(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.fenrorel.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void mediaScanBroadcastsTheFile() {
        // The path is broadcast as a file URI to the media scanner; index 0 relies on this being
        // the first broadcast in the test.
        tool.MediaScanFile("/sdcard/DCIM/cat.jpg");
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/DCIM/cat.jpg", scan.getDataString());
    }

    @Test
    public void showToastIsADialogWhoseButtonAsksForStorage() {
        // ShowToast shows an alert dialog, not a toast, and its positive button leads to a
        // permission request whose second entry is write storage.
        tool.ShowToast("需要空间");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要空间", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void clipboardGetsTheText() throws Exception {
        tool.copyTextToClickboard("Player#42");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Player#42", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void notchFromTheMakersFeature() {
        // The default device reports no notch; with the manufacturer set to OPPO and that maker's
        // feature flag set, it reports one.
        assertFalse(tool.hasNotchInScreen());
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(tool.hasNotchInScreen());
    }

    @Test
    public void exitEndsTheProcess() {
        // Exit must call System.exit(0); exitStatus returns the code it caught.
        assertEquals(Integer.valueOf(0), TestSupport.exitStatus(new Runnable() {
            @Override
            public void run() {
                tool.Exit();
            }
        }));
    }
}
