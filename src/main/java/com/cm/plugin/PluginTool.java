/*
 * Bridges a Unity game to Android device services through one lazily created instance. It covers
 * permission checks, storage paths, battery, network and carrier queries, asset copying, APK
 * install, album picking and notch detection. Results that arrive later go back to Unity with
 * UnitySendMessage: permission results, activity results, new intents and async copy progress.
 * They are addressed to the object name stored by SetCallBackGameObjectName or to a name passed
 * per call. Storage paths come from StorageList's static fields, which the constructor fills, so
 * every path or free-space query reflects the volume chosen when the instance was first created.
 */
package com.cm.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import static com.cm.plugin.StorageList.isMounted;
import static com.cm.plugin.StorageList.mountedPathString;
import static com.unity3d.player.UnityPlayer.UnitySendMessage;
import static com.unity3d.player.UnityPlayer.currentActivity;

public class PluginTool {

    /**
     * Captured once, when the singleton is first built, so it stays the activity that was current
     * at that moment; most other methods read currentActivity fresh at call time instead.
     */
    public Context context = UnityPlayer.currentActivity;
    TextWatcher textWatcher = null;
    boolean mode = false;

    /**
     * SDKActivity.SendData reads this as the target of typed text; while it is null, entered text
     * is dropped.
     */
    public String InputGameObject = null;
    /**
     * Target for the OnPermissionGranted, OnNewIntent, onActivityResult and
     * OnRequestPermissionsResult messages.
     */
    public String CallBackGameObjectName = null;
    /**
     * Keeps the latest CallbackNewIntent data so Unity can poll it with GetLastIntentParam even if
     * no callback object was set when the intent arrived.
     */
    public String LastIntentParam = null;
    public int CurBatteryValue = 0;//当前电量

    /**
     * Singleton instance created by SharedInstance; it is never reset once built.
     */
    private static PluginTool manager = null;
    /**
     * Shared request code for both album pickers, matched again in onActivityResult.
     */
    private static final int ACTIVITY_OPEN_ALBUM = 1001;
    private String clientVersion;
    /**
     * Starts as an empty string, so GetGameDefineContent returns "" rather than null before
     * SetGameDefineContent; clientVersion has no initializer and stays null until set.
     */
    private String gameDefineContent = "";

    public boolean IsEnterGame = false;


    /**
     * 获取单例
     */
    public static PluginTool SharedInstance() {
        // Unsynchronized lazy creation; the first call builds the instance and runs the storage
        // scan in the constructor.
        if (manager == null) {
            manager = new PluginTool();
        }
        return manager;
    }


    private PluginTool() {
        // Fills StorageList.isMounted and mountedPathString, which GetPersistentDataPath,
        // SDCardExists and GetClientFreeStorage read afterwards.
        StorageList.InitStorageList(currentActivity);
    }

    /**
     * 判断是否有写的权限
     */
    public void VerifyStoragePermissions() {
        PermissionUtils.verifyStoragePermissions(currentActivity);
    }

    public boolean CameraPermissions(int cameraDevice) {
        return PermissionUtils.CameraPermissions(currentActivity, cameraDevice);
    }

    public boolean RequestPhoneStatePermission(int reqPhoneState) {
        return PermissionUtils.RequestPhoneStatePermission(currentActivity, reqPhoneState);
    }

    public boolean IsCameraCanUse() {
        return PermissionUtils.IsCameraCanUse();
    }

    /**
     * 获取游戏根目录
     */
    public String GetPersistentDataPath() {
        Log.d("Unity", "plugintool-----------GetPersistentDataPath" + mountedPathString);
        // Appends "assets/" to the chosen directory, e.g.
        // "/storage/emulated/0/Android/data/<package>/files/" becomes ".../files/assets/". Without
        // a usable directory it shows the permission dialog and returns null, so callers must
        // handle null.
        if (isMounted) {
            return mountedPathString + "assets/";
        }
        Log.d("Unity", "plugintool-----------GetPersistentDataPath-----null");
        ShowToast("文件夹创建失败，需要读写权限！");
        return null;
    }

    //获取游戏客户端版本号
    public String GetClientVersion() {
        return clientVersion;
    }

    //获取游戏配置表
    public String GetGameDefineContent() {
        return gameDefineContent;
    }

    public void SetClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void SetCallBackGameObjectName(String name) {
        CallBackGameObjectName = name;
    }

    public void SetGameDefineContent(String gameDefineContent) {
        this.gameDefineContent = gameDefineContent;
    }

    //是否有可用的存储目录
    public boolean SDCardExists() {
        return StorageList.IsMounted();
    }

    //获取空闲剩余空间有多大，利用StatFs获取
    public int GetClientFreeStorage() {
        // GetStorage yields whole megabytes as a long; the cast narrows it to int.
        return (int) StorageList.GetStorage();
    }

    /**
     * // 通过程序安装APK文件
     */
    public void InstallApk(String path) {
        Intent intent = new Intent();
        // Needed because the installer is started from this context as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        File file = new File(path);
        Uri data;
        // 执行的数据类型
        if (Build.VERSION.SDK_INT >= 24) {
            String tempAuthority = currentActivity.getApplicationContext().getPackageName() + ".fileProvider";
            data = FileProvider.getUriForFile(currentActivity, tempAuthority, file);
        } else {
            data = Uri.fromFile(new File(path));
        }

        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // Every activity that can handle the install intent gets read and write access to the
        // content Uri, so whichever installer opens can read the APK.
        List<ResolveInfo> resInfoList = currentActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            currentActivity.grantUriPermission(packageName, data, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        currentActivity.startActivity(intent);
        // The game process ends itself right after starting the installer, so nothing runs after
        // this call returns.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void Exit() {
        System.exit(0);
    }

    public void SetEnterGame() {
        IsEnterGame = true;
    }

    /**
     * NameNotFoundException is passed on to the caller rather than handled here.
     */
    public String GetVersionName() throws PackageManager.NameNotFoundException {
        return currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0).versionName;
    }

    //获得当前手机电量
    public int GetBatteryInfo() {
        IntentFilter iFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and just
        // returns the last sticky battery intent.
        Intent battery = context.registerReceiver(null, iFilter);
        // Integer percentage: level 45 with scale 100 gives 45, level 3 with scale 4 gives 75. A
        // missing level reads as 0.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        return level;
    }

    //获取手机充电状态
    public boolean GetBatteryState() {
        IntentFilter iFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        Intent battery = context.registerReceiver(null, iFilter);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // Only the CHARGING status counts; a FULL or DISCHARGING status returns false.
        return (status == BatteryManager.BATTERY_STATUS_CHARGING);

    }

    /**
     * 权限申请结束回调
     */
    public void OnPermissionGranted(String result) {
        Log.d("Unity", "OnPermissionGranted---------------");
        // Nothing is sent until a callback object name has been set.
        if (CallBackGameObjectName != null && CallBackGameObjectName.length() > 0) {
            Log.d("Unity", "OnPermissionGranted-------------CallBackGameObjectName--");
            UnitySendMessage(CallBackGameObjectName, "OnPermissionGranted", result);
        }

    }

    /**
     * 图片扫描
     */
    public void MediaScanFile(String path) {
        // Asks the media scanner to index the file so it shows up in gallery apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }


    /**
     * 提示
     */
    public void ShowToast(String str) {
        // Builds a dialog with a fixed title and the given message; pressing the button triggers
        // the storage permission request again.
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle("拷贝失败");
        builder.setMessage(str);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                VerifyStoragePermissions();
            }
        });
        builder.show();
    }

    /**
     * 同步将资源文件拷贝到sdcard
     */
    public boolean CopyAssetFromPackageToSdcard(String filePath, String sdcardDir) {
        // Synchronous copy that blocks the calling thread until the whole asset is written. It
        // returns false when the asset cannot be opened, the target file cannot be created or the
        // copy fails; each failure shows the dialog.
        AssetManager assetMgr = currentActivity.getAssets();
        InputStream inputStream = null;
        try {
            // If the asset can't be opened, nothing has been written yet, so returning early
            // leaves the target untouched.
            inputStream = assetMgr.open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            ShowToast("文件读取创建失败，需要读写权限！");
            return false;
        }

        //获取 source 最后一个斜杠的下标
        String pathFolder = sdcardDir + filePath;
        int index = pathFolder.lastIndexOf('/');
        String dir = pathFolder.substring(0, index);
        //创建目标文件夹
        File outFile = new File(dir);
        if (!outFile.exists()) {
            // The mkdirs result is not checked; a folder that can't be made shows up later as a
            // createNewFile or FileOutputStream failure.
            outFile.mkdirs();
        }
        //创建目标文件
        outFile = new File(pathFolder);
        // An existing file is not recreated; the FileOutputStream below truncates and overwrites
        // it.
        if (!outFile.exists()) {
            try {
                outFile.createNewFile();
            } catch (IOException e) {
                ShowToast("文件拷贝失败，存储空间不足！");
                e.printStackTrace();
                close(inputStream);
                return false;
            }
        }
        //开始将数据流输出到目标文件中
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(pathFolder));
            // 1 MiB chunks; each read writes only the bytes actually returned.
            int count = 1024 * 1024;
            byte[] buffer = new byte[count];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // Streams are closed here only on success; the catch closes them through close().
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {

            ShowToast("文件拷贝失败，存储空间不足！");
            e.printStackTrace();
            close(inputStream);
            close(outputStream);
            return false;
        }

        return true;

    }

    /**
     * 异步将资源文件拷贝到sdcard
     */
    public void ThreadCopyAssetFromPackageToSdcard(final String gameObject, final String fileInPackage, final String sdcardDir) {
        // Each call starts its own thread, and every message it sends goes to the given
        // gameObject.
        new Thread(new Runnable() {
            public void run() {
                Log.d("Unity", "copyyyyyyyyyyyyyyyyyyyyyyy");
                AssetManager assetMgr = currentActivity.getAssets();
                InputStream inputStream = null;
                try {
                    inputStream = assetMgr.open(fileInPackage);
                } catch (IOException e) {
                    // After an open failure an error is reported and inputStream stays null.
                    UnitySendMessage(gameObject, "AndroidReadFileError", e.getMessage());
                    e.printStackTrace();
                }
                //获取 source 最后一个斜杠的下标
                String pathFolder = sdcardDir + fileInPackage;
                int index = pathFolder.lastIndexOf('/');
                String dir = pathFolder.substring(0, index);
                //创建目标文件夹
                File outFile = new File(dir);
                if (!outFile.exists()) {
                    outFile.mkdirs();
                }
                //创建目标文件
                outFile = new File(pathFolder);
                if (!outFile.exists()) {
                    try {
                        outFile.createNewFile();
                    } catch (IOException e) {
                        UnitySendMessage(gameObject, "AndroidReadFileError", e.getMessage());
                        e.printStackTrace();
                    }
                }
                //开始将数据流输出到目标文件中
                OutputStream outputStream = null;
                int total = 0;
                int fileSize = 0;
                float progress;
                if (inputStream != null) {
                    try {
                        // available() serves as the total size for progress; fileSize stays 0 when
                        // the stream is null or the call fails.
                        fileSize = inputStream.available();
                    } catch (IOException e) {
                        UnitySendMessage(gameObject, "AndroidReadFileError", e.getMessage());
                        e.printStackTrace();
                    }
                }

                try {
                    outputStream = new FileOutputStream(new File(pathFolder));
                    int count = 1024 * 1024;
                    byte[] buffer = new byte[count];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                        total += read;
                        // Fraction copied so far, sent after each chunk: for a 3 MiB asset the
                        // first 1 MiB chunk gives 1048576 / 3145728 ≈ 0.333.
                        progress = (float) total / (float) fileSize;
                        UnitySendMessage(gameObject, "AndroidReadFileProgress", String.valueOf(progress));
                    }
                    inputStream.close();
                    outputStream.close();
                    // Success is sent with an empty parameter, and only after both streams have
                    // closed.
                    UnitySendMessage(gameObject, "AndroidReadFileSuccess", "");
                } catch (Exception e) {
                    UnitySendMessage(gameObject, "AndroidReadFileError", e.getMessage());
                    e.printStackTrace();
                    close(inputStream);
                    close(outputStream);
                }
            }
        }).start();

    }

    /**
     * Accepts null and swallows close errors, so it can run on streams that were never opened or
     * that already failed.
     */
    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Intent
     */
    public void CallbackNewIntent(String data) {
        // data is kept for GetLastIntentParam, then sent. A message goes out only when both the
        // callback name and the parameter are non-empty.
        LastIntentParam = data;
        if (CallBackGameObjectName != null && CallBackGameObjectName.length() > 0) {
            if (LastIntentParam != null && LastIntentParam.length() > 0) {
                UnitySendMessage(CallBackGameObjectName, "OnNewIntent", LastIntentParam);
            }
        }
    }

    public String GetLastIntentParam() {
        return LastIntentParam;
    }


    public String getOperators() {
        // getSimOperator returns the numeric operator code. A null code leaves the result "", and
        // any other non-null code not listed, including an empty one, maps to "Unknown".
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        String providersName = "";
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002")) {
                providersName = "CMCC";// 中国移动
            } else if (operator.equals("46001")) {
                providersName = "CUCC";// 中国联通
            } else if (operator.equals("46003")) {
                providersName = "CTCC";// 中国电信
            } else {
                providersName = "Unknown";// 未知运营商(国外)
            }
        }

        return providersName;
    }


    /************************
     * 获取当前设备类型
     ******************/
    public String getDevicesType() {
        return Build.MODEL;
    }

    /************************
     * 获取当前网络类型
     ******************/
    public String getNetworkType() {
        // Every branch below overwrites this default, so "3G" is returned only when one of the
        // listed 3G cases matches.
        String strNetworkType = "3G";

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype name is used only in the default case, where it is returned as is
                // unless it names one of the three 3G standards.
                String networkOperator = networkInfo.getSubtypeName();

                switch (networkInfo.getSubtype()) {
                    /***4G为LTE网络***/
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        strNetworkType = "4G";
                        break;
                    /***3G为WCDMA或CDMA网络***/
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        strNetworkType = "3G";
                        break;
                    /***2G为GPRS、EDGE、CDMA或IDEN网络***/
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = "2G";
                        break;
                    // Subtypes not listed above are classified by their name instead of their
                    // numeric code.
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (networkOperator.equalsIgnoreCase("TD-SCDMA")
                                || networkOperator.equalsIgnoreCase("WCDMA")
                                || networkOperator.equalsIgnoreCase("CDMA2000")) {
                            strNetworkType = "3G";
                        } else {
                            strNetworkType = networkOperator;
                        }
                        break;
                }
            } else {
                // A connected network that is neither Wi-Fi nor mobile returns an empty string,
                // the same as no connection.
                strNetworkType = "";
            }
        } else {
            strNetworkType = "";
        }


        Log.v("Unity", "Network Type : " + strNetworkType);

        return strNetworkType;
    }


    public boolean IsHaveStoragePermissions() {

        return PermissionUtils.IsHaveStoragePermission(currentActivity);
    }

    public boolean RequestStoragePermissions(int requestCode) {

        return PermissionUtils.RequestStoragePermission(currentActivity, requestCode);
    }

    /**
     * 判断有没有权限音频权限
     */
    public boolean IsHaveAudioPermission() {
        return PermissionUtils.IsHaveAudioPermission(currentActivity);
    }

    /**
     * 判断有没有录音权限
     */
    public boolean IsHaveRecordPermission() {
        return PermissionUtils.IsHaveRecordPermission(currentActivity);
    }

    /**
     * 请求录音权限
     */
    public void RequestRecordPermission() {
        PermissionUtils.RequestRecordPermission(currentActivity);
    }

    public boolean IsHavePhonePermission() {
        return PermissionUtils.IsHavePhonePermission(currentActivity);
    }

    /**
     * 请求电话权限
     */
    public void RequestPhonePermission() {
        PermissionUtils.RequestPhonePermission(currentActivity);
    }

    //权限请求回调
    public void onRequestPermissionsResult(int requestCode, String requestResult) {
        Log.v("Unity", "PlugTool onRequestPermissionsResult requestCode : " + requestCode + ", requestResult : " + requestResult);
        // Result format "requestCode,result", e.g. code 3 and "1" give "3,1".
        String sendMsg = requestCode + "," + requestResult;
        UnitySendMessage(CallBackGameObjectName, "OnRequestPermissionsResult", sendMsg);
    }

    //选择相册
    public void OpenAlbum1() {
        // Both pickers use the same request code, so onActivityResult can't tell which one
        // returned.
        Intent intent = new Intent(
                Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        currentActivity.startActivityForResult(intent, ACTIVITY_OPEN_ALBUM);
    }

    //选择相册
    public void OpenAlbum2() {
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT, null);
        getAlbum.setType("image/*");
        currentActivity.startActivityForResult(getAlbum, ACTIVITY_OPEN_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Starts as the bare request code; for codes other than the album code, only that code is
        // sent.
        String intro = "" + requestCode;
        if (resultCode == Activity.RESULT_OK) {

            Log.d("Unity", "plugintool-----------onActivityResult-----resultCode == OK");
            // An OK result without data is only logged; Unity gets no message.
            if (data == null) {
                // 没有返回数据
                Log.d("Unity", "plugintool-----------onActivityResult-----data == null");
                return;
            }

            if (requestCode == ACTIVITY_OPEN_ALBUM) {
                Uri selectedImage = data.getData();
                // The DATA column holds a file path. When that value is null, string concatenation
                // sends "1001,null"; without that column or a row, only "1001" is sent.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor c = context.getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (c != null) {
                    // getColumnIndex returns -1 when the column is absent, which the check below
                    // treats as no path.
                    int columnIndex = c.getColumnIndex(filePathColumn[0]);
                    if (c.moveToFirst() && columnIndex >= 0) {
                        String imagePath = c.getString(columnIndex);
                        Log.d("Unity", "plugintool-----------onActivityResult-----imagePath == " + imagePath);
                        intro = intro + "," + imagePath;
                    }
                    c.close();
                } else {
                    Log.d("Unity", "plugintool-----------onActivityResult-----C== NULL");
                }
            }
            UnitySendMessage(CallBackGameObjectName, "onActivityResult", intro);//回调


        } else {
            // Cancelled or failed results are only logged; Unity is not notified.
            Log.d("Unity", "plugintool-----------onActivityResult-----resultCode == " + resultCode);
        }
    }


    public String GetPhoneModel() {
        return android.os.Build.MODEL;
    }

    public void copyTextToClickboard(String content) throws Exception {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个 ClipData 对象
        ClipData playName = ClipData.newPlainText("PlayerName", content);
        // 传递ClipData 对象
        clip.setPrimaryClip(playName);
    }
    public boolean hasNotchInScreen() {
        // On API 28+ any display-cutout rectangle counts as a notch. The root insets are null
        // before the view is attached, which falls through to the manufacturer checks.
        // Manufacturers are matched case-insensitively, and any other manufacturer returns false.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            WindowInsets windowInsets = currentActivity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        return true;
                    }
                }
            }
        }
        String manufacturer = Build.MANUFACTURER;
        if (isEmpty(manufacturer)) {
            return false;
        }
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            return hasNotchHw(currentActivity);
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return hasNotchXiaoMi(currentActivity);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            return hasNotchOPPO(currentActivity);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            return hasNotchVIVO(currentActivity);
        }
        return false;
    }


    /**
     * 判断华为手机是否有刘海
     */
    private static boolean hasNotchHw(Activity activity) {
        // Any reflection failure, such as a missing class or method, counts as no notch.
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 判断小米手机是否有刘海
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        // getInt defaults to 0, so a missing property reads as no notch.
        return getInt("ro.miui.notch", activity) == 1;
    }

    /**
     * 使用反射方式调用系统底层的SystemProperties 读取整型系统属性
     */
    public static int getInt(String key, Activity activity) {
        // Stays 0 when any reflection step fails, so callers can't tell a failure from a property
        // that is really 0.
        int result = 0;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class, int.class};
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = {key, 0};
            // getInt is static, so the receiver passed to invoke is ignored; 0 is the default
            // value passed to it.
            result = (Integer) getInt.invoke(SystemProperties, params);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean hasNotchVIVO(Activity activity) {
        // Reflection failures leave this false.
        boolean result = false;
        try {
            Class FtFeature = Class.forName("android.util.FtFeature");
            Class[] paramTypes = {int.class};
            Method get = FtFeature.getMethod("isFeatureSupport", paramTypes);
            Object[] params = {0x00000020};
            result = (boolean) get.invoke(FtFeature, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean hasNotchOPPO(Activity activity) {

        // The notch is detected from a package-manager system feature flag rather than by
        // reflection.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public String GetPlatformConfigContent(String identify, String app_defines) {

        // Returns the same fixed string whatever identify and app_defines are.
        return "1111";
    }
}
