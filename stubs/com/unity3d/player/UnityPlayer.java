// Stand-in for the Unity engine's player class (Unity can't run here): it holds the current
// activity and shows each message the game would receive as one log line, tag "UnitySendMessage".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnitySendMessage", gameObject + "\t" + method + "\t" + message);
    }
}
