// Stand-in for the GCloud voice SDK (a device service, which can't be had here): init only logs.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Activity activity) {
        Log.i("GCloudVoice", "init " + activity);
    }
}
