/*
 * Checks the NetWorkUtil singleton: connectivity broadcasts map to status codes, init's timer
 * reports WiFi levels, and SyncPhoneSignal reports cell levels. The connect and signal helpers
 * change one shadow and return every value of that kind sent so far in the test. Each phone-signal
 * test calls init with its Activity before SyncPhoneSignal and ends with StopSyncPhoneSignal,
 * since the instance is shared between tests.
 */
package com.miletra.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilTest {

	private final Activity m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * The same instance in every test; Register and init hand it this test's Activity.
	 */
	private final NetWorkUtil m_Net = NetWorkUtil.getInstance();
	/**
	 * The shadow of this Activity's TelephonyManager, on which the phone-signal tests set the
	 * network type, signal and SIM state.
	 */
	private final ShadowTelephonyManager m_Phone = shadowOf(m_Activity.getSystemService(TelephonyManager.class));

	/** Sends a connectivity broadcast for this network (null: none) and returns the statuses sent so far. */
	private List<Integer> connect(Integer type) throws Exception {
		// null clears the active network, which is the no-network case.
		shadowOf(m_Activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		m_Activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		return UnityMessages.infoValues(Constants.CODE_SDK_NETSTATE_CHANGED, "status");
	}

	private static final CellSignalStrength GSM = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-93).build();	// ASU 10
	private static final CellSignalStrength LTE = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build();

	/** Feeds a signal with these cells on this network type and returns the levels sent so far. */
	private List<Integer> signal(int networkType, CellSignalStrength... cells) throws Exception {
		m_Phone.setNetworkType(networkType);
		// Setting the signal strength on the shadow is what makes a level message follow while the
		// sync is running.
		m_Phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(cells)).build());
		return UnityMessages.infoValues(Constants.CODE_SDK_PHONESIGNAL_LEVEL, "level");
	}

	@Test
	public void sendsWifiStateUntilUnRegister() throws Exception {
		m_Net.Register(m_Activity);
		assertEquals(List.of(2), connect(ConnectivityManager.TYPE_WIFI));
		m_Net.UnRegister(m_Activity);
		// After UnRegister, the mobile broadcast adds nothing, so the list still holds only 2.
		assertEquals(List.of(2), connect(ConnectivityManager.TYPE_MOBILE));
	}

	@Test
	public void mapsNoneAndMobileAndSkipsOtherTypes() throws Exception {
		m_Net.Register(m_Activity);
		connect(null);
		connect(ConnectivityManager.TYPE_MOBILE);
		// No network gives 0 and mobile gives 1; Ethernet adds no status.
		assertEquals(List.of(0, 1), connect(ConnectivityManager.TYPE_ETHERNET));
		m_Net.UnRegister(m_Activity);
	}

	// One test: each init starts a timer that outlives its test and shares the singleton's level.
	@Test
	public void wifiLevelIsSentOnlyWhenConnectedAndChanged() throws Exception {
		m_Net.init(m_Activity);
		// Gives the timer 1.5 s; nothing is sent while no WiFi is connected.
		Thread.sleep(1500);
		assertTrue(UnityMessages.withCode(Constants.CODE_SDK_WIFISIGNAL_LEVEL).isEmpty());

		WifiInfo _wifi = ShadowWifiInfo.newInstance();
		shadowOf(_wifi).setBSSID("02:00:00:00:00:01");
		shadowOf(m_Activity.getSystemService(WifiManager.class)).setConnectionInfo(_wifi);
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		m_Net.SyncWifiInfo(m_Activity);
		m_Net.init(m_Activity);
		// SyncWifiInfo has already recorded the half-signal level, so the new timer finds no
		// change and sends nothing.
		Thread.sleep(1500);
		assertTrue(UnityMessages.withCode(Constants.CODE_SDK_WIFISIGNAL_LEVEL).isEmpty());

		ShadowWifiManager.setSignalLevelInPercent(1f);
		m_Net.init(m_Activity);
		// At full signal, level 4 is expected within 3 s.
		assertEquals(4, UnityMessages.await(Constants.CODE_SDK_WIFISIGNAL_LEVEL, 3000).get(0).getJSONObject("info").getInt("level"));
	}

	@Test
	public void sendsLteDbmUntilStopped() throws Exception {
		m_Net.init(m_Activity);
		m_Net.SyncPhoneSignal();
		// On LTE, the LTE cell's RSRP of -95 dBm is sent as the level, not a computed step.
		assertEquals(List.of(-95), signal(TelephonyManager.NETWORK_TYPE_LTE, GSM, LTE));
		m_Net.StopSyncPhoneSignal();
		// After StopSyncPhoneSignal, a new network type and signal add nothing.
		assertEquals(List.of(-95), signal(TelephonyManager.NETWORK_TYPE_GPRS, GSM, LTE));
	}

	@Test
	public void levelsFromDbmOnUmtsAndFromAsuElseAndZeroOnceWithoutSim() throws Exception {
		m_Net.init(m_Activity);
		m_Net.SyncPhoneSignal();
		signal(TelephonyManager.NETWORK_TYPE_UMTS, GSM, LTE);
		signal(TelephonyManager.NETWORK_TYPE_GPRS, GSM, LTE);
		signal(TelephonyManager.NETWORK_TYPE_GPRS);
		m_Phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		signal(TelephonyManager.NETWORK_TYPE_GPRS, GSM, LTE);
		m_Phone.setSimState(TelephonyManager.SIM_STATE_READY);
		signal(TelephonyManager.NETWORK_TYPE_GPRS, GSM, LTE);
		m_Phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		signal(TelephonyManager.NETWORK_TYPE_GPRS, GSM, LTE);
		// Seven signals give five levels: 2 on UMTS, 3 on GPRS, then 0, 3 and 0 as the SIM goes
		// absent, ready and absent; the second absent signal in a row adds no second 0.
		assertEquals(List.of(2, 3, 0, 3, 0), signal(TelephonyManager.NETWORK_TYPE_GPRS, GSM, LTE));
		m_Net.StopSyncPhoneSignal();
	}
}
