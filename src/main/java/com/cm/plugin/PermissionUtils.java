/*
 * Checks and requests Android runtime permissions for camera, storage, audio recording and phone
 * state on behalf of Unity callers, and probes whether the camera can actually be opened. The Is*
 * methods only read the current grant state, while the Request* methods and CameraPermissions
 * start a system request when the permission is missing and return immediately. A RuntimeException
 * from a permission check is shown as a toast, logged under the "Unity" tag and treated as not
 * granted. The class holds no state apart from one shared request-code constant.
 */
package com.cm.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Static permission helpers called from the Unity side. Requests are asynchronous: a method returns
 * false right after asking, and the answer arrives later through the activity's
 * onRequestPermissionsResult with the request code that was used.
 */
public class PermissionUtils 
{	
    /**
     * Request code used by verifyStoragePermissions, RequestRecordPermission and
     * RequestPhonePermission alike, so a result handler receiving 1 cannot tell which of those
     * three requests answered.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    //--------------------------相机权限管理--------------------------------
    /**
     * 判断是否开启相机权限，未开启时动态申请
     */
    public static boolean CameraPermissions(Activity activity, int code){
        boolean hasCameraPermission = false;
        String[] permissionsCamera = { // 相机权限
                Manifest.permission.CAMERA
        };
        try {
            // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), and
            // only 0 counts as granted.
            hasCameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
        catch (RuntimeException e)
        {
            // The toast and log run before returning false, so the caller gets the same result as
            // a plain denial.
            Toast.makeText(activity,"请打开手机相机权限！",Toast.LENGTH_SHORT).show();
            Log.v("Unity","API<2.3,安卓6.0以前的系统，没有开启手机相机权限");
            return false;
        }

        // On denial the request goes out with the caller's code and false is returned at once; a
        // later call returns true only after the user has granted it.
        if (!hasCameraPermission) {//没有相机权限
            //动态申请权限
            ActivityCompat.requestPermissions(activity, permissionsCamera, code);
            return false;
        }

        return  true;
    }

    /**
     * 判断相机是否可用
     * @return false=不可用
     */
    public static boolean IsCameraCanUse(){
        // Starts as true but is overwritten on both paths, so the result depends only on whether
        // the open and parameter round-trip succeed.
        boolean bRet = true;
        Camera mCamera = null;
        try {
            // Camera.open() opens the first back-facing camera; it throws if the camera is held
            // elsewhere and returns null if there is none, and the null case then fails on
            // getParameters and is caught.
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            // Writing the unchanged parameters back tests that the driver accepts a configuration
            // call, not just the open.
            mCamera.setParameters(mParameters);
            bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }

        // Release happens on both the success and failure paths so the probe never keeps the
        // camera locked for other users.
        if (mCamera != null) {
            mCamera.release();
        }
        return bRet;
    }

    //---------------请求内存写入权限--------------------------

    /**
     * 请求手机存储权限
     */
    public static void verifyStoragePermissions(Activity activity) {
        // 检查是否拥有写入权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only the write permission is checked, yet read and write are requested together
            // under code 1.
            String[] permissionsStorage = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(activity, permissionsStorage, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * 判断是否开启内存写入权限
     */
    public static boolean IsHaveStoragePermission(Activity activity){
        boolean hasStoragePermission = false;
        try {
            hasStoragePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        catch (RuntimeException e)
        {
            Toast.makeText(activity,"请打开手机存储权限！",Toast.LENGTH_SHORT).show();
            Log.v("Unity","API<2.3,安卓6.0以前的系统，没有开启手机存储权限");
            return false;
        }

        return  hasStoragePermission;
    }

    /**
     * Unlike the request methods, this one never prompts; it reports the RECORD_AUDIO grant state
     * only.
     */
    public static boolean IsHaveAudioPermission(Activity activity){
        boolean hasRecordAudioPermission = false;
        try {
            hasRecordAudioPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }
        catch (RuntimeException e)
        {
            Toast.makeText(activity,"请打开手机语音权限！",Toast.LENGTH_SHORT).show();
            Log.v("Unity","请打开手机语音权限");
            return  false;
        }

        return  hasRecordAudioPermission;
    }

    /**
     * Prompts only when RECORD_AUDIO is missing, and the answer arrives under request code 1, not
     * a caller-supplied code.
     */
    public static void RequestRecordPermission(Activity activity){
        String[] permissionsRecord = { // 录音权限
                Manifest.permission.RECORD_AUDIO
        };

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {//没有录音权限
            //动态申请权限
            ActivityCompat.requestPermissions(activity, permissionsRecord, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Same check as IsHaveAudioPermission, including the same toast text on a RuntimeException.
     */
    public static boolean IsHaveRecordPermission(Activity activity){
        try
        {
            if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                return  true;
            }else{
                return false;
            }
        }
        catch (RuntimeException e)
        {
            Toast.makeText(activity,"请打开手机语音权限！",Toast.LENGTH_SHORT).show();
            Log.v("Unity","请打开手机语音权限");
            return false;
        }
    }

    /**
     * 与Unity侧对应的内存权限获取处理
     */
    public static boolean RequestStoragePermission(Activity activity, final int code){
        // The initial 0 is never read on failure, because the catch block returns before the
        // comparison.
        int permission = 0;
        try {
            permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        catch(RuntimeException e)
        {
            Toast.makeText(activity,"请打开手机存储权限！",Toast.LENGTH_SHORT).show();
            Log.v("Unity","API<2.3,安卓6.0以前的系统，没有开启手机存储权限");
            return false;
        }
        // Logs the raw state with the caller's code, for example "permission == -1, code : 7" when
        // storage is denied.
        Log.v("Unity", "RequestStoragePermission permission == "+permission + ", code : " + code);
        if (permission != PackageManager.PERMISSION_GRANTED) {//没有存储权限
            // Should we show an explanation?
            String[] permissionsStorage = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            // When no rationale is called for, the request is deferred until the user presses the
            // dialog's confirm button; otherwise it is sent directly. Both branches return false.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showMessageOKCancel(activity,"需要打开手机存储权限！",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Uses UnityPlayer.currentActivity rather than the passed
                                // activity, because the listener runs later when the button is
                                // pressed; the captured final code routes the answer back to the
                                // caller. The cancel button has no listener, so cancelling sends
                                // no request.
                                ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        code);
                            }
                        });
                Log.v("Unity", "RequestStoragePermission permission != PackageManager.PERMISSION_GRANTED1");
                // False here means only that a dialog is showing; the grant state is unknown until
                // a later check.
                return false;
            } else {
                //动态申请权限
                ActivityCompat.requestPermissions(activity, permissionsStorage, code);
                Log.v("Unity", "RequestStoragePermission permission != PackageManager.PERMISSION_GRANTED2");
                return false;
            }
        }
        Log.v("Unity", "RequestStoragePermission permission == PackageManager.PERMISSION_GRANTED ");
        return true;
    }


    /**
     * 请求手机状态权限
     */
    public static void RequestPhonePermission(Activity activity){
        // The logged value is the raw check result, 0 when granted and -1 when denied.
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        Log.d("Unity","OnPermissionGranted3---------------"+permissionCheck);
        // Requests under code 1, the code shared with the storage and recording requests.
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            Log.d("Unity","OnPermissionGranted4---------------"+permissionCheck);
            //没有手机状态权限
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Read-only check of READ_PHONE_STATE; the second log line appears only when the permission is
     * missing.
     */
    public static boolean IsHavePhonePermission(Activity activity){
        try
        {
            int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            Log.d("Unity","OnPermissionGranted1---------------"+permissionCheck);
            if(permissionCheck ==  PackageManager.PERMISSION_GRANTED){
                return  true;
            }else{
                Log.d("Unity","OnPermissionGranted2---------------"+permissionCheck);
                return false;
            }
        }
        catch (RuntimeException e)
        {
            Toast.makeText(activity,"请打开手机状态权限！",Toast.LENGTH_SHORT).show();
            Log.v("Unity","请打开手机状态权限");
            return false;
        }
    }

    /**
     * 与Unity侧对应的READ_PHONE_STATE权限获取处理
     */
    public static boolean RequestPhoneStatePermission(Activity activity, final int code){
        // Mirrors RequestStoragePermission without the dialog step, so a missing permission is
        // always requested directly with the caller's code.
        int permission = 0;
        try {
            permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        }
        catch(RuntimeException e)
        {
            Toast.makeText(activity,"请打开手机状态权限！",Toast.LENGTH_SHORT).show();
            Log.v("Unity","API<2.3,安卓6.0以前的系统，没有开启手机状态权限");
            return false;
        }
        Log.v("Unity", "RequestPermission permission == "+permission + ", code : " + code);
        // Returns false right after sending the request; the user's answer arrives later under the
        // same code.
        if (permission != PackageManager.PERMISSION_GRANTED) {//没有手机状态权限
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                //动态申请权限
                ActivityCompat.requestPermissions(activity, permissions, code);
                Log.v("Unity", "RequestStoragePermission permission != PackageManager.PERMISSION_GRANTED2");
                return false;
        }
        Log.v("Unity", "RequestPermission permission == PackageManager.PERMISSION_GRANTED ");
        return true;
    }

    /**
     * Builds and shows a two-button dialog at once and does not block. Only the positive button
     * runs a listener; the negative button just dismisses the dialog.
     */
    private static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener yesListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确认", yesListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }
}
