/*
 * Picks one app-specific directory at startup and keeps it in static state that PluginTool reads.
 * isMounted says whether a usable directory exists, and mountedPathString holds its path with a
 * trailing slash. InitStorageList first tries Android/data/<package>/files/ on the primary
 * external storage, then the first volume from StorageManager's hidden getVolumePaths. GetStorage
 * reports that directory's free space in megabytes.
 */
package com.cm.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageList {

    /**
     * Both stay at these defaults until InitStorageList runs.
     */
    public static boolean isMounted = false;
    public static String mountedPathString = "";

    public static void InitStorageList(Activity current) {
        Log.d("Unity", "StorageList-----------InitStorageList");
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
            Log.d("Unity", "Environment.MEDIA_MOUNTED--------------------");
            isMounted = true;
            // E.g. a storage root "/storage/emulated/0" gives
            // "/storage/emulated/0/Android/data/<package>/files/".
            mountedPathString = android.os.Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data/" + current.getPackageName() + "/files/";
            File file = new File(mountedPathString);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    // The fallback overwrites mountedPathString and may set isMounted, so the
                    // retry below works on the fallback path.
                    GetNoSdcardPath(current);
                    File file2 = new File(mountedPathString);
                    if (!file2.exists()) {
                        if (!file2.mkdirs()) {
                            // Cleared only when both the primary and the fallback directory can't
                            // be created.
                            isMounted = false;
                            Toast.makeText(current, "文件夹创建失败，需要读写权限！", Toast.LENGTH_SHORT).show();
                            Log.e("Unity", "StorageList-----------createDir----error");
                        }
                    }
                }
            }
            Log.e("Unity", mountedPathString);
        } else {
            // Without mounted external storage only the fallback runs; if it finds no volume,
            // isMounted keeps its earlier value.
            GetNoSdcardPath(current);
        }
    }

    public static void GetNoSdcardPath(Activity current) {
        StorageManager storageManager = (StorageManager) current.getSystemService(Context.STORAGE_SERVICE); //获取sdcard的路径：外置和内置

        Method getVolumePathsMethod = null;
        try {
            // getVolumePaths is hidden, so it is looked up by reflection; a NoSuchMethodException
            // is ignored and leaves the state unchanged.
            getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePathsMethod.invoke(storageManager);
            if (paths.length > 0) {
                isMounted = true;
                // Unlike the primary path, this one has no "Android" segment: a first volume
                // "/mnt/sdcard" gives "/mnt/sdcard/data/<package>/files/".
                mountedPathString = paths[0] + "/data/" + current.getPackageName() + "/files/";
                File file = new File(mountedPathString);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        File noMount = new File(paths[0]);
                        Log.d("Unity", "Create Folder Failed: isCanRead = " + noMount.canRead() + " ,isCanWrite = " + noMount.canWrite());
                        isMounted = false;
                    }
                }
                Log.d("Unity", "StorageManager SDCARD = " + mountedPathString);
            }
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    public static boolean IsMounted() {
        return isMounted;
    }

    public static String GetSDPath() {
        return mountedPathString;
    }

    //获取存储剩余空间大小,单位：M
    public static long GetStorage() {
        if (isMounted) {

            StatFs statFs;
            long blockSize;
            long availCount;

            File file = new File(mountedPathString);
            // The directory is created again if it vanished since init; if that fails, 0 MB is
            // reported.
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.d("Unity", "dir not exists");
                    return 0;
                }
            }

            statFs = new StatFs(mountedPathString);

            // API 18+ uses the long getters. E.g. 4096-byte blocks with 262144 available give
            // 1073741824 bytes, which is 1024 MB.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    availCount = statFs.getAvailableBlocksLong();
                    Log.d("Unity", String.valueOf(availCount * blockSize));
                    return blockSize * availCount / 1024 / 1024;
                }
            } else {
                blockSize = statFs.getBlockSize();
                availCount = statFs.getAvailableBlocks();
                return blockSize * availCount / 1024 / 1024;
            }
        }

        // Reports 0 when no usable directory was found.
        return 0;
    }
}
