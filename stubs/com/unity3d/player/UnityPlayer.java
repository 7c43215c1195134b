// Stand-in for Unity's UnityPlayer, which a game supplies: it only logs each message that the
// game would receive, under the tag "<gameObject>.<methodName>". It is left out of the built jar.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(gameObject + "." + methodName, message);
	}
}
