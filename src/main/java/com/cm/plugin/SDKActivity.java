/*
 * Full-screen text entry: onCreate focuses an EditText, and the keyboard's editor action forwards
 * its text to Unity and closes the screen. The text goes to the object named in PluginTool's
 * InputGameObject, so that name must be set before the action fires or the text is dropped.
 */
package com.cm.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class SDKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("unity", "33333333333333333333");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        EditText editText = findViewById(R.id.textArea);
        editText.setText("");
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setCursorVisible(true);
        // The watcher callbacks only log; edits have no effect until the editor action.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("点击", "onTextChanged");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("点击", "beforeTextChanged");

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("点击", "afterTextChanged");
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("点击", "完成");
                // Sending happens before finish, so the text is delivered even though the activity
                // is closing.
                SendData(0, v.getText().toString());
                SDKActivity.this.finish();
                // Returning true marks the action as handled, so the keyboard does no default
                // handling for it.
                return true;
            }
        });
    }

    void SendData(int func, String data) {
        // SharedInstance builds the plugin if it doesn't exist yet, and that also runs the storage
        // scan.
        String gameobject = PluginTool.SharedInstance().InputGameObject;
        if (gameobject != null) {
            UnityPlayer.UnitySendMessage(gameobject, "OnCustomInputAction", data);
        }
    }
}
