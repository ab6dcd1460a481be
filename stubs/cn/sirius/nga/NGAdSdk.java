// Stand-in for the NGA ad SDK (an ad service, which can't be had here): init and start succeed,
// and its ad manager makes the loader of rewarded video ads.
package cn.sirius.nga;

import android.app.Activity;
import android.content.Context;

import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.config.NGAdConfig;

public class NGAdSdk {
    private static boolean ready;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static class AdManager {
        public NGAdBase createAdNative(Activity activity) {
            return new NGAdBase(activity);
        }
    }

    public static void init(Context context, NGAdConfig config, Callback callback) {
        callback.success();
    }

    public static void start(Callback callback) {
        ready = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static AdManager getAdManager() {
        return new AdManager();
    }
}
