/*
 * Checks the BatteryUtil singleton, registered on the Application context. The broadcast helper
 * fakes ACTION_BATTERY_CHANGED with the scale fixed at 100, and the expected messages are read
 * back through UnityMessages. Each test unregisters at the end because the singleton outlives it.
 */
package com.miletra.utilities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryUtilTest {

	private final Application m_Context = RuntimeEnvironment.getApplication();

	private void broadcast(int level, int status) {
		m_Context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
	}

	@Test
	public void sendsLevelAndStatusUntilUnRegister() throws Exception {
		BatteryUtil.getInstance().Register(m_Context);
		broadcast(80, BatteryManager.BATTERY_STATUS_CHARGING);
		JSONObject _info = UnityMessages.withCode(Constants.CODE_SDK_BATTERY_CHANGED).get(0).getJSONObject("info");
		assertEquals(80, _info.getInt("level"));
		assertEquals(100, _info.getInt("scale"));
		// BATTERY_STATUS_CHARGING is expected to arrive as status 2.
		assertEquals(2, UnityMessages.withCode(Constants.CODE_SDK_BATTERY_STATUS_CHANGED).get(0).getInt("status"));

		BatteryUtil.getInstance().UnRegister(m_Context);
		// After UnRegister, a different level and status add nothing, so both counts stay at 1.
		broadcast(70, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(1, UnityMessages.withCode(Constants.CODE_SDK_BATTERY_CHANGED).size());
		assertEquals(1, UnityMessages.withCode(Constants.CODE_SDK_BATTERY_STATUS_CHANGED).size());
	}

	@Test
	public void mapsEachStatusChangeAndSkipsARepeatedLevel() throws Exception {
		BatteryUtil.getInstance().Register(m_Context);
		// Five broadcasts with the same level 50 and five different statuses.
		for (int _status : new int[] {BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_DISCHARGING,
				BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_FULL,
				BatteryManager.BATTERY_STATUS_UNKNOWN}) {
			broadcast(50, _status);
		}
		List<Integer> _sent = new ArrayList<>();
		for (JSONObject _msg : UnityMessages.withCode(Constants.CODE_SDK_BATTERY_STATUS_CHANGED)) {
			_sent.add(_msg.getInt("status"));
		}
		// Every status change is sent, even when two statuses map to the same value (discharging
		// and not charging both give 1), while the unchanged level is sent only once.
		assertEquals(List.of(2, 1, 1, 3, 0), _sent);
		assertEquals(1, UnityMessages.withCode(Constants.CODE_SDK_BATTERY_CHANGED).size());
		BatteryUtil.getInstance().UnRegister(m_Context);
	}
}
