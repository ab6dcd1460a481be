/*
 * Unity host activity that passes deep-link URIs, activity results and permission outcomes to the
 * PluginTool singleton, starts the GCloud voice engine at launch, and ends the process when it is
 * paused before PluginTool reports that the game was entered. Both onCreate and onNewIntent pass
 * the launching URI as a string to the same CallbackNewIntent call, so the plugin sees cold-start
 * and re-launch links the same way.
 */
package com.fenrorel;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cm.plugin.PluginTool;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取打开应用的Uri数据
		Intent intent = getIntent();
		if (intent != null) {
			setIntent(intent);

			Uri uri = intent.getData();
			// A launch without a data URI is only logged, and nothing reaches the plugin.
			if (uri != null) {
				Log.v("Unity", "OnCreateIntent:" + uri.toString());
				PluginTool.SharedInstance().CallbackNewIntent(uri.toString());
			} else {
				Log.v("Unity", "OnCreateIntent and uri is null");
			}
		}

		// 初始化语音
		GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
		// Each reflective step that fails is printed and swallowed, so startup continues when the
		// named classes or fields are absent.
		try {
			Class<?> c = Class.forName("com.tencent.open.a.e");
			Field loHttpServerThread = c.getDeclaredField("a");
			loHttpServerThread.setAccessible(true);
			loHttpServerThread.get(c);
			Class<?> c1 = Class.forName("com.tencent.open.a.i");
			Field localCountDownLatch = c1.getDeclaredField("a");
			localCountDownLatch.setAccessible(true);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// 未进入游戏时直接退出程序
		if (!PluginTool.SharedInstance().IsEnterGame) {
			// The exit happens before super.onPause(), so while IsEnterGame is still false the
			// process ends and the Unity player's own pause handling never runs.
			System.exit(0);
		}
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginTool.SharedInstance().onActivityResult(requestCode, resultCode, data);
	}

	// 应用被重新拉起时的uri回调方法
	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes later getIntent() calls return this re-launch intent
		// instead of the first one.
		setIntent(intent);

		Uri uri = intent.getData();
		if (uri != null) {
			Log.v("Unity", "OnNewIntent:" + uri.toString());
			PluginTool.SharedInstance().CallbackNewIntent(uri.toString());
		} else {
			Log.v("Unity", "On New Intent and uri is null");

		}
		super.onNewIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.v("Unity", "MainActivity onRequestPermissionsResult " + requestCode);
		// An empty result returns before both the plugin and super are called.
		if (grantResults == null || grantResults.length <= 0) {
			Log.v("Unity", "onRequestPermissionsResult grantResults == null || grantResults.length <= 0");
			return;
		}
		// The plugin receives "0" when every permission was granted and "1" otherwise.
		boolean mIsAllGranted = true;
		// For example, grantResults {0, -1} (granted, denied) turns the flag false and the plugin
		// receives "1".
		for (int grantResult : grantResults) {
			mIsAllGranted = mIsAllGranted && grantResult == PackageManager.PERMISSION_GRANTED;
		}
		String isAllGranted = "0";
		if (mIsAllGranted == false) {
			isAllGranted = "1";
		} else {
			isAllGranted = "0";
		}

		PluginTool.SharedInstance().onRequestPermissionsResult(requestCode, isAllGranted);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
