/*
 * Runs every utility in one long test, in an order the code needs: each Register comes before its
 * broadcasts, init comes before the WiFi and phone-signal syncs, and each UnRegister or
 * StopSyncPhoneSignal follows its step. Robolectric shadows fake the phone state before each call.
 * After each step, printUnityMessages reads what the UnityPlayer stub logged under the Unity tag.
 * The m_Printed counter keeps its place in that log, so each step prints only its own new
 * messages.
 */
package com.miletra.utilities;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * The start: plays the Unity game's part, and through Robolectric the phone's. It creates the
 * game's Activity, calls each job as Unity would, feeds it what a phone would, and prints every
 * message that Unity receives and each value that comes back. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Number of log entries under the Unity tag already printed. It only grows, so the log for
	 * that tag must only ever be appended to.
	 */
	private int m_Printed;

	/** Prints the messages that reached Unity since the last call, waiting up to 3 s for the first. */
	private void printUnityMessages() throws InterruptedException {
		// Runs the tasks waiting on the main thread, so broadcasts are delivered and their
		// messages are logged before the log is read.
		idleMainLooper();
		List<ShadowLog.LogItem> _logs = ShadowLog.getLogsForTag("SDKUtility.Recv_SDK_Callback");
		// Polls for up to 30 × 100 ms = 3 s and stops at the first new entry, so a message that
		// arrives late, such as the copy's, is still caught.
		for (int i = 0; i < 30 && _logs.size() == m_Printed; i++) {
			Thread.sleep(100);
			_logs = ShadowLog.getLogsForTag("SDKUtility.Recv_SDK_Callback");
		}
		// Prints only the entries after the counter; if nothing came within 3 s, it prints nothing
		// and moves on.
		for (; m_Printed < _logs.size(); m_Printed++) {
			System.out.println("  Unity received: " + _logs.get(m_Printed).msg);
		}
	}

	@Test
	public void run() throws Exception {
		// setup() takes the Activity through create, start and resume, so it can serve as the
		// running game.
		Activity _game = Robolectric.buildActivity(Activity.class).setup().get();

		System.out.println("GetVersionName: " + GeneralUtil.GetVersionName(_game));

		// Printed before and after the copy; the tests expect false before and true once the copy
		// has finished.
		System.out.println("CheckAssetCopy: " + AssetsCopyUtil.CheckAssetCopy(_game));
		System.out.println("CopyAssets");
		AssetsCopyUtil.CopyAssets(_game);
		printUnityMessages();
		System.out.println("CheckAssetCopy: " + AssetsCopyUtil.CheckAssetCopy(_game));
		// The copy lands in the app's external files directory; the tests read the copied files
		// back from there.
		Path _dest = _game.getExternalFilesDir("").toPath();
		try (Stream<Path> _files = Files.walk(_dest)) {
			// Files.walk yields the start directory first, so skip(1) leaves only the copied
			// entries.
			_files.skip(1).forEach(p -> System.out.println("  copied: " + _dest.relativize(p)));
		}

		System.out.println("SendToUnity_ExternalStorageDirecory");
		AssetsCopyUtil.SendToUnity_ExternalStorageDirecory();
		printUnityMessages();

		System.out.println("BatteryUtil Register; the phone charges at 80 of 100");
		// Register must run first, or the battery broadcast below reaches no receiver.
		BatteryUtil.getInstance().Register(_game);
		// BatteryUtilTest expects these extras to arrive as level 80, scale 100 and status 2.
		_game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		printUnityMessages();
		BatteryUtil.getInstance().UnRegister(_game);

		NetWorkUtil _net = NetWorkUtil.getInstance();
		System.out.println("NetWorkUtil Register; the phone joins WiFi, then mobile data");
		_net.Register(_game);
		ConnectivityManager _connectivity = _game.getSystemService(ConnectivityManager.class);
		// Sets the active network before each broadcast, so the receiver reads the new type; the
		// tests expect status 2 for WiFi and then 1 for mobile.
		for (int _type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(_connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, _type, 0, true, NetworkInfo.State.CONNECTED));
			_game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			printUnityMessages();
		}
		_net.UnRegister(_game);

		System.out.println("NetWorkUtil init, SyncWifiInfo at half signal; then the WiFi gets full signal");
		// A WifiInfo with a BSSID, set as the connection info, makes the phone count as joined to
		// WiFi.
		WifiInfo _wifi = ShadowWifiInfo.newInstance();
		shadowOf(_wifi).setBSSID("02:00:00:00:00:01");
		shadowOf(_game.getSystemService(WifiManager.class)).setConnectionInfo(_wifi);
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		_net.init(_game);
		_net.SyncWifiInfo(_game);
		// Raising the signal after init lets init's timer see a change; NetWorkUtilTest expects
		// level 4 within 3 s, which printUnityMessages waits for.
		ShadowWifiManager.setSignalLevelInPercent(1f);
		printUnityMessages();

		System.out.println("SyncPhoneSignal on LTE; the signal changes to RSRP -95 dBm");
		TelephonyManager _telephony = _game.getSystemService(TelephonyManager.class);
		// The network type is set before SyncPhoneSignal, and setting the signal strength
		// afterwards is what makes a level message follow; on LTE the test expects -95.
		shadowOf(_telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		_net.SyncPhoneSignal();
		shadowOf(_telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(-93).build(),
				CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())).build());
		printUnityMessages();
		// Stops the sync, so later signal changes send nothing.
		_net.StopSyncPhoneSignal();

		System.out.println("OpenUrl https://example.com/notice");
		GeneralUtil.OpenUrl(_game, "https://example.com/notice");
		// Robolectric records the Intent from OpenUrl without launching it, so WebViewActivity is
		// built from that Intent here.
		Intent _started = shadowOf(_game).getNextStartedActivity();
		WebViewActivity _page = Robolectric.buildActivity(WebViewActivity.class, _started).setup().get();
		WebView _view = _page.findViewById(R.id.webView);
		// Prints the loaded URL and the WebView's size; that size depends on the default screen,
		// not on the one GeneralUtilTest configures.
		System.out.println("  " + _page.getClass().getSimpleName() + " shows " + shadowOf(_view).getLastLoadedUrl()
				+ " at " + _view.getLayoutParams().width + "x" + _view.getLayoutParams().height);
	}
}
