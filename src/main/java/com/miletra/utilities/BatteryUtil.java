/*
 * Forwards battery changes to Unity as JSON messages. A receiver registered for
 * ACTION_BATTERY_CHANGED compares each broadcast with the values it last sent and sends
 * level/scale, and separately a mapped charging status, only when they differ. Those last-sent
 * values live in the receiver's own BatteryInfo, so each Register starts again from zeros. The
 * class is reached through a lazily created singleton, and UnRegister removes the receiver that
 * Register last created.
 */
package com.miletra.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BatteryUtil {

	// ====================== 电池信息类 =================================
	public class BatteryInfo {
		/**
		 * Fields start at 0, so the first broadcast with a non-zero level or scale is always sent.
		 */
		private int level;		// 当前电量
		public void setLevel(int _level) { level = _level; }
		public int getLevel() { return level; }
		/**
		 * Read and written directly by the receiver; it has no accessors.
		 */
		private int status;		// 充电状态

		private int scale;		// 总电量
		public void setScale(int _scale) { scale = _scale; }
		public int getScale() { return scale; }
	}

	// ======================== 电池信息广播接收 ===========================
	private class BatteryBroadCastReceiver extends BroadcastReceiver {

		private BatteryInfo m_BatteryInfo;

		public BatteryBroadCastReceiver() {
			m_BatteryInfo = new BatteryInfo();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

				// --- 充电状态改变 ---
		        int _status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		        Log.i("BatteryUtil", "当前充电状态: " + _status);

				// --- 电量变化 ---
		    	int _batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		    	int _batteryTotal = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				// E.g. 57/100 after 58/100 is sent; a repeated 57/100 broadcast is dropped.
				if(_batteryLevel != m_BatteryInfo.getLevel() || _batteryTotal != m_BatteryInfo.getScale()) {
					try {
						// 发送给Unity
						Map<String, Object> _batteryInfo = new HashMap<String, Object>();
						_batteryInfo.put("level", _batteryLevel);
						_batteryInfo.put("scale", _batteryTotal);

						Map<String, Object> _msg=new HashMap<String, Object>();
						_msg.put("code", Constants.CODE_SDK_BATTERY_CHANGED);
						_msg.put("info", _batteryInfo);

						JSONObject _json = new JSONObject(_msg);

						UnityPlayer.UnitySendMessage("SDKUtility", "Recv_SDK_Callback", _json.toString());

						// Stored only after the send returns, so a send that throws is retried on
						// the next broadcast.
						m_BatteryInfo.setLevel(_batteryLevel);
						m_BatteryInfo.setScale(_batteryTotal);

						Log.i("BatteryUtil", "发送电量信息, level: " + _batteryLevel + ", Total: " + _batteryTotal);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				// 判断充电状态
				if(_status != m_BatteryInfo.status) {

					// Maps platform status to the code Unity receives: charging 2, discharging or
					// not charging 1, full 3; anything else, including a missing extra read as 0,
					// stays 0.
					int _transCode = 0;
					if(_status == BatteryManager.BATTERY_STATUS_CHARGING) {
						_transCode = 2;
					}	// 充电中
					else if(_status == BatteryManager.BATTERY_STATUS_DISCHARGING || _status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
						_transCode = 1;
					}   // 没有充电
					else if(_status == BatteryManager.BATTERY_STATUS_FULL) {
						_transCode = 3;
					}  	// 满电

					// 发送充电状态
					Map<String, Object> _msg=new HashMap<String, Object>();
					_msg.put("code", Constants.CODE_SDK_BATTERY_STATUS_CHANGED);
					_msg.put("status", _transCode);

					JSONObject _json = new JSONObject(_msg);

					UnityPlayer.UnitySendMessage("SDKUtility", "Recv_SDK_Callback", _json.toString());

					Log.i("BatteryUtil", "发送充电状态: " + _status);

					m_BatteryInfo.status = _status;

				}

			}
		}

	}

	// ======== 单例模式 ========

	private static BatteryUtil s_Instance = null;

	public static BatteryUtil getInstance() {
		if(s_Instance == null)
			s_Instance = new BatteryUtil();
		return s_Instance;
	}

	private BatteryUtil() {

	}

	// ===========================================================

	private BatteryBroadCastReceiver m_BatteryBroadCastReceiver;

	/* 注册电量广播	 */
	public void Register(Context context) {
		m_BatteryBroadCastReceiver = new BatteryBroadCastReceiver();
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
		// the first messages go out immediately.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(m_BatteryBroadCastReceiver, filter);
	}

	/* 注销广播 */
	public void UnRegister(Context context) {
		context.unregisterReceiver(m_BatteryBroadCastReceiver);
		m_BatteryBroadCastReceiver = null;
	}
}
