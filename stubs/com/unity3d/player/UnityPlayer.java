// Stand-in for the Unity engine's player class, which can't be had here: it holds the current
// activity and writes each message meant for a game object to the log (tag "Unity").
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	/** The activity the game runs in; set by the launcher activity's base. */
	public static Activity currentActivity;

	/** Unity would call the method on the game object; here the call is logged. */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Unity delivers asynchronously; this stub logs immediately.
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
