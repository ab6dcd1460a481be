/*
 * Hosts the Unity player and forwards each lifecycle, new-intent, activity-result and
 * permission-result callback to the PluginInterface singleton after the Unity superclass has
 * handled it. Before the plugin's onCreate runs, the uridata extra set by the launcher is copied
 * into UnitySendMessage.URIDATA.
 */
package com.taltevel.helper;

import android.content.Intent;
import android.os.Bundle;

import com.taltevel.helper.base.UnitySendMessage;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayerActivity;

public class OKUnityPlayerNativeActivity extends UnityPlayerActivity {

    /**
     * getInstance returns the same object on every call, so every instance of this activity
     * forwards to one shared plugin.
     */
    PluginInterface mPluginInterface = PluginInterface.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("OKUnityPlayerNativeActivity onCreate");
        Intent intent =getIntent();
        // getStringExtra gives null when uridata is absent, and that null is stored; the
        // launcher's startActivity always adds the extra, empty when there was no data URI.
        if(intent!=null){
            String  intent_uri  = intent.getStringExtra("uridata");
            Logger.d("UnityPluginInterface intent_uri1="+intent_uri);
            UnitySendMessage.URIDATA = intent_uri;
            Logger.d("UnityPluginInterface intent_uri2="+UnitySendMessage.URIDATA);
        }

        // Runs after URIDATA is set, so plugin code started here can already read the launch data.
        mPluginInterface.onCreate(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPluginInterface.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPluginInterface.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mPluginInterface.onRestart(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        mPluginInterface.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mPluginInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPluginInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPluginInterface.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPluginInterface.onDestroy(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
