/*
 * Reads back what the UnityPlayer stub logged, parsing each entry as JSON with a "code" and an
 * "info". Every helper idles the main looper and rescans the whole log on each call, so the
 * results include all messages sent so far.
 */
package com.miletra.utilities;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** What Unity received through the stand-in, read back from its log. */
final class UnityMessages {

	/** The messages with this code, after the main looper has delivered what is pending. */
	static List<JSONObject> withCode(int code) throws Exception {
		idleMainLooper();
		List<JSONObject> _found = new ArrayList<>();
		for (ShadowLog.LogItem _item : ShadowLog.getLogsForTag("SDKUtility.Recv_SDK_Callback")) {
			JSONObject _json = new JSONObject(_item.msg);
			// Messages with other codes are skipped; an entry under this tag that is not JSON
			// makes the JSONObject constructor throw.
			if (_json.getInt("code") == code) _found.add(_json);
		}
		return _found;
	}

	/** The value under this key of each info with this code. */
	static List<Integer> infoValues(int code, String key) throws Exception {
		List<Integer> _values = new ArrayList<>();
		for (JSONObject _msg : withCode(code)) _values.add(_msg.getJSONObject("info").getInt(key));
		return _values;
	}

	/** Waits up to the given time for a message with this code, and returns those that came. */
	static List<JSONObject> await(int code, long millis) throws Exception {
		// Polls every 50 ms; on timeout it returns an empty list, so a caller's get(0) then
		// throws.
		for (long _end = System.currentTimeMillis() + millis; withCode(code).isEmpty() && System.currentTimeMillis() < _end; ) {
			Thread.sleep(50);
		}
		return withCode(code);
	}
}
