/*
 * Reports network state to Unity through three independent channels, each sending a JSON message
 * only on change. A connectivity receiver added by Register sends 0, 1 or 2 for offline, mobile or
 * Wi-Fi. A timer started by init polls Wi-Fi strength, and a PhoneStateListener started by
 * SyncPhoneSignal grades cell signal into a level. init must run before SyncPhoneSignal or
 * StopSyncPhoneSignal because they use the TelephonyManager it fetches; SyncWifiInfo seeds the
 * last Wi-Fi level so an unchanged first poll sends nothing.
 */
package com.miletra.utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NetWorkUtil {

	// ================== 网络改变广播器 ===================
	private class NetWorkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network and an unavailable one both count as offline.
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// 无网络连接 
			if(networkInfo == null || !networkInfo.isAvailable()) {
				// 无连接
				SendToUnity_NetStateChanged(0);
			} else {
				// 网络类型
				switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:  // 蜂窝网络, 通常是流量
					SendToUnity_NetStateChanged(1);
					break;
				case ConnectivityManager.TYPE_WIFI:  // WIFI
					SendToUnity_NetStateChanged(2);
					break;
				// Other connection types send nothing, so the last reported state is not replaced.
				default:
					break;
				}
			}
			
		}
	}
	
	// ================== 单例模式 ==================
	private static NetWorkUtil s_Instance = null;
	public static NetWorkUtil getInstance() {
		if(s_Instance == null)
			s_Instance = new NetWorkUtil();
		return s_Instance;
	}
	
	private TelephonyManager m_TelephonyManager = null;
	/**
	 * Last Wi-Fi level sent or seeded, 0–4; written by the timer thread and by SyncWifiInfo.
	 */
	private int m_WifiSignalLevel;

	public void init(final Activity activity) {
		m_TelephonyManager = (TelephonyManager) activity.getSystemService(
				Context.TELEPHONY_SERVICE);

		Timer _timer = new Timer();
		TimerTask _task = new TimerTask() {
			@Override
			public void run() {
				WifiManager _wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
				WifiInfo _wifiInfo = _wifiManager.getConnectionInfo();
				// A null BSSID means no Wi-Fi connection; then nothing is sent and the stored
				// level is kept.
				if (_wifiInfo.getBSSID() != null) {
					// Grades RSSI into 5 levels, 0–4; e.g. -50 dBm gives 4.
					int _wifiSignalLevel = WifiManager.calculateSignalLevel(_wifiInfo.getRssi(), 5);
					if (m_WifiSignalLevel != _wifiSignalLevel) {
						SendToUnity_WifiSignalLevel(_wifiSignalLevel);
						m_WifiSignalLevel = _wifiSignalLevel;
					}
				}
			}
		};

		// First poll one second after init, then every five seconds.
		_timer.scheduleAtFixedRate(_task, 1000, 5000);
	}
	
	// =============== 网络广播 ===============
	private NetWorkChangeReceiver m_NetWorkChangeReceiver;
	
	/* 注册网络改变广播	 */
	public void Register(Context context) {
		m_NetWorkChangeReceiver = new NetWorkChangeReceiver();
		IntentFilter _filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(m_NetWorkChangeReceiver, _filter);
	}
	
	/* 注销广播 */
	public void UnRegister(Context context) {
		context.unregisterReceiver(m_NetWorkChangeReceiver);
		m_NetWorkChangeReceiver = null;
	}
	
	public void SyncWifiInfo(Context context) {
		WifiManager _wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo _wifiInfo = _wifiManager.getConnectionInfo();
		if(_wifiInfo.getBSSID() != null) {
			// Seeds the level without sending, so the timer reports only a change from this value.
			m_WifiSignalLevel = WifiManager.calculateSignalLevel(_wifiInfo.getRssi(), 5);
		}
	}
	
	// =======================================================
	
	public void SyncPhoneSignal() {
		// StopSyncPhoneSignal passes LISTEN_NONE on the same listener to end these callbacks.
		m_TelephonyManager.listen(m_PhoneStateListener, 
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	public void StopSyncPhoneSignal() {
		m_TelephonyManager.listen(m_PhoneStateListener, 
				PhoneStateListener.LISTEN_NONE);
	}
	
	// 信号强度变化监听器
	private PhoneStateListener m_PhoneStateListener = new PhoneStateListener() {
		
		// 上次发送的信号等级
		private int m_PrevSignalLevel;
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// 判读是否有SIM卡
			if(m_TelephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
				// m_PrevSignalLevel, the last value sent, starts at 0; without a ready SIM 0 is
				// sent once, then suppressed until another value goes out.
				if (m_PrevSignalLevel != 0) {
					m_PrevSignalLevel = 0;
					SendToUnity_PhoneSignalLevel(m_PrevSignalLevel);
				}
				return;
			}
				
			byte _level = 0;
			
			// LTE dBm is the RSRP of the LTE cell, or CellInfo.UNAVAILABLE when there is none.
			List<CellSignalStrengthLte> _lteCells = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
			// Only the first LTE cell's RSRP is used.
			int _lteDbm = _lteCells.isEmpty() ? CellInfo.UNAVAILABLE : _lteCells.get(0).getRsrp();//获得LTE信号强度
			
			int asu = signalStrength.getGsmSignalStrength();
			// E.g. asu 10 gives -93; only the UMTS/HSPA branch grades this value, e.g. -93 is
			// above -95 and gives 2.
			int dbm = -113 + 2*asu; //获得GSM信号强度
			
			//下面是常用的GSM、LTE信号强度阈值
			if(m_TelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
				//LTE网络直接使用LTE信号强度
				if (m_PrevSignalLevel != _lteDbm) {
					// LTE sends the dBm value itself, not a 0–4 level. It shares
					// m_PrevSignalLevel with the other branches.
					SendToUnity_PhoneSignalLevel(_lteDbm);
					m_PrevSignalLevel = _lteDbm;
				}
			} else if (m_TelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
					|| m_TelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
					|| m_TelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
					|| m_TelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
				
				//UMTS/HSPA网络按dBm计算信号等级
				if (dbm > -75)
					_level = 4;
				else if (dbm > -85)
					_level = 3;
				else if (dbm > -95)
					_level = 2;
				else if (dbm > -100)
					_level = 1;
				else
					_level = 0;
				
				// Because LTE stores dBm in the same field, switching from LTE always resends,
				// since a dBm value never equals a 0–4 level.
				if (m_PrevSignalLevel != _level) {
					SendToUnity_PhoneSignalLevel(_level);
					m_PrevSignalLevel = _level;
				}
				
			} else {
                
				//其他网络按GSM信号强度(ASU)计算信号等级
				if (asu >= 0 && asu < 99) {        
					// ASU outside 0–98 gives 0; e.g. asu 10 falls in 8–15 and gives 3.
					if (asu >= 16)
						_level = 4;
					else if (asu >= 8) 
						_level = 3;
					else if (asu >= 4)  
						_level = 2;
					else       
                            _level = 1;
				} else {        
					_level = 0;
				}
				
				if (m_PrevSignalLevel != _level) {
					SendToUnity_PhoneSignalLevel(_level);
					m_PrevSignalLevel = _level;
				}
			}
			
			super.onSignalStrengthsChanged(signalStrength);
		}
	};
	
	/**
	 * 发送网络状态改变信息
	 * @param status	当前网络状态
	 * 		0 - 断网 ; 1 - 3g/4g网络 ; 2 - WIFI
	 */
	private void SendToUnity_NetStateChanged(int status) {
		Map<String, Object> _netWorkStatus = new HashMap<String, Object>();
    	// Status codes are those listed above, nested under "info" beside the message code.
    	_netWorkStatus.put("status", status);
    	
		Map<String, Object> _msg = new HashMap<String, Object>();
		_msg.put("code", Constants.CODE_SDK_NETSTATE_CHANGED);
		_msg.put("info", _netWorkStatus);
		
		JSONObject _json = new JSONObject(_msg);
		UnityPlayer.UnitySendMessage("SDKUtility", "Recv_SDK_Callback", _json.toString());
	}
	
	/**
	 * 发送手机信号等级
	 * @param level
	 */
	private void SendToUnity_PhoneSignalLevel(int level) {
		Map<String, Object> _signalInfo = new HashMap<String, Object>();
    	_signalInfo.put("level", level);
    	
		Map<String, Object> _msg = new HashMap<String, Object>();
		_msg.put("code", Constants.CODE_SDK_PHONESIGNAL_LEVEL);
		_msg.put("info", _signalInfo);
		
		JSONObject _json = new JSONObject(_msg);
		UnityPlayer.UnitySendMessage("SDKUtility", "Recv_SDK_Callback", _json.toString());
	}
	
	/**
	 * 发送WiFi信号等级
	 * @param level
	 */
	private void SendToUnity_WifiSignalLevel(int level) {
		Map<String, Object> _signalInfo = new HashMap<String, Object>();
    	_signalInfo.put("level", level);
    	
		Map<String, Object> _msg = new HashMap<String, Object>();
		_msg.put("code", Constants.CODE_SDK_WIFISIGNAL_LEVEL);
		_msg.put("info", _signalInfo);
		
		JSONObject _json = new JSONObject(_msg);
		UnityPlayer.UnitySendMessage("SDKUtility", "Recv_SDK_Callback", _json.toString());
	}
}
