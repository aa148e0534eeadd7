/*
 * Gives a Unity game static Android helpers: launching or checking installed apps by package name,
 * opening the SMS composer, switching Wi-Fi, reading device strings, and watching connectivity.
 * The connectivity part shares four static fields. AddNetworkConnectHandler records a listener
 * name, seeds networkState and isConnect, and registers mNetworkReceiver once. Each broadcast
 * compares the fresh NetworkStatus with networkState and calls SendNetworkStatus, which messages
 * every listener only when the connected flag flips. RemoveNetworkConnectHandler drops a name and
 * unregisters the receiver once no names remain.
 */
package com.milevo.ngtplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class Util {

	public static String TAG = "NGTUtil";
	/**
	 * Unity GameObject names that get OnNetworkConnect or OnNetworkDisconnect through
	 * UnitySendMessage; AddNetworkConnectHandler stores each name at most once.
	 */
	private static List<String> networkCallback = new ArrayList<String>();
	/**
	 * Status from the last broadcast, or seeded at registration; the receiver picks its messages
	 * by comparing this with the fresh status.
	 */
	private static NetworkStatus networkState = new NetworkStatus(false, false);

	/**
	 * Last connected value reported or seeded; SendNetworkStatus compares against it, so repeated
	 * calls with the same value send nothing.
	 */
	private static boolean isConnect = false;
	private static boolean isRegistered = false;

	public static void Init() {
		Log.i(TAG, "Util.Init entered");
	}

	/**
	 * Gets the package's launch intent from the application context's PackageManager. A null
	 * activity, context, manager or intent (unknown package or no launcher activity) only logs and
	 * returns, so the caller gets no failure signal.
	 */
	public static void OpenApp(String bundleId) {
		Log.i(TAG, "Util.OpenApp entered");
		if (UnityPlayer.currentActivity == null
				|| UnityPlayer.currentActivity.getApplicationContext() == null) {
			Log.i(TAG, String
					.format("Util.OpenApp: UnityPlayer.currentActivity(%s) or getApplicationContext(%s) is null",
							String.valueOf(UnityPlayer.currentActivity == null),
							String.valueOf(UnityPlayer.currentActivity != null
									&& UnityPlayer.currentActivity
											.getApplicationContext() == null)));
			return;
		}
		PackageManager pm = UnityPlayer.currentActivity
				.getApplicationContext().getPackageManager();
		if (pm == null) {
			Log.i(TAG, "Util.OpenApp: PackageManager is null");
			return;
		}
		Intent intent = pm.getLaunchIntentForPackage(bundleId);
		if (intent == null) {
			Log.i(TAG, "Util.OpenApp: Intent of bundleId" + bundleId
					+ " is null");
			return;
		}
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		UnityPlayer.currentActivity.getApplicationContext().startActivity(
				intent);
		return;
	}

	/**
	 * Existence is tested with getPackageInfo, which throws NameNotFoundException for an unknown
	 * package; the returned info is discarded. False also covers a missing activity, context or
	 * PackageManager.
	 */
	public static boolean IsInstalled(String bundleId) {
		Log.i(TAG, "Util.IsInstalled entered");
		if (UnityPlayer.currentActivity == null
				|| UnityPlayer.currentActivity.getApplicationContext() == null) {
			Log.i(TAG, String
					.format("Util.IsInstalled: UnityPlayer.currentActivity(%s) or getApplicationContext(%s) is null",
							String.valueOf(UnityPlayer.currentActivity == null),
							String.valueOf(UnityPlayer.currentActivity != null
									&& UnityPlayer.currentActivity
											.getApplicationContext() == null)));
			return false;
		}
		PackageManager pm = UnityPlayer.currentActivity
				.getApplicationContext().getPackageManager();
		if (pm == null) {
			Log.i(TAG, "Util.IsInstalled: PackageManager is null");
			return false;
		}
		try {
			pm.getPackageInfo(bundleId, PackageManager.GET_ACTIVITIES);
			Log.i(TAG, "Util.IsInstalled: found packageName : " + bundleId);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "Util.IsInstalled: not found packageName : " + bundleId);
			return false;
		}
	}

	/**
	 * Trace: previous (wifi=false, mobile=true) with isConnect true, new (true, false). The first
	 * branch sends false, which flips isConnect and posts OnNetworkDisconnect, then true, which
	 * posts OnNetworkConnect, so listeners see a reconnect on each move onto Wi-Fi.
	 */
	private static BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkStatus newStatus = NetworkStatus.checkNetworkConnect();

			if (!networkState.wifi && newStatus.wifi) {
				SendNetworkStatus(false, "0");// Wi-Fi로 변경
				SendNetworkStatus(true, "0");// Wi-Fi로 변경
			} else if (networkState.wifi && !newStatus.wifi) {
				SendNetworkStatus(false, "1"); // Wi-Fi에서 벗어남
				// A switch from Wi-Fi straight to mobile is reported as connected again.
				if (newStatus.mobile) {
					SendNetworkStatus(true, "1"); // 모바일은 연결되어 있기
												// 때문에 On
				}
			} else if (networkState.wifi || networkState.mobile) {
				if (!newStatus.wifi && !newStatus.mobile) // 이전에는 둘 중에 하나라도
															// 연결되어 있었는데 둘 다 끊겼다면
				{
					SendNetworkStatus(false, "2"); // 둘 다 끊겼기 때문에 Off
				}
			}
			// Runs whatever the chain above did. From (false,false) to (true,false) the first
			// branch already sent true, so this call finds isConnect true and sends nothing.
			if (!networkState.wifi && !networkState.mobile) {
				if (newStatus.wifi || newStatus.mobile) // 이전에는 둘다 접속되지 않았는데
														// 둘 중에 하나가 연결되었다면
				{
					SendNetworkStatus(true, "3"); // 하나라도 접속되었기 때문에 On
				}
			}

			if (networkState.wifi != newStatus.wifi
					|| networkState.mobile != newStatus.mobile) {
				Log.d(TAG,
						String.format("(%s,%s)=>(%s,%s)",
								String.valueOf(networkState.wifi),
								String.valueOf(networkState.mobile),
								String.valueOf(newStatus.wifi),
								String.valueOf(newStatus.mobile)));
			}

			// Must stay last, because every comparison above reads the old status.
			networkState = newStatus;
		}
	};

	/**
	 * Messages each listener with an empty argument only when connect differs from isConnect, then
	 * stores connect in either case.
	 */
	private static void SendNetworkStatus(boolean connect, String reason) {
		if (isConnect != connect) {
			String msg = connect ? "OnNetworkConnect" : "OnNetworkDisconnect";
			for (String listener : networkCallback) {
				UnityPlayer.UnitySendMessage(listener, msg, "");
			}
			Log.d(TAG,
					String.format("Connection : %s => %s : send %s",
							String.valueOf(isConnect),
							String.valueOf(connect), msg));
		}
		isConnect = connect;
	}

	public static void AddNetworkConnectHandler(String listener) {
		Log.d(TAG, "AddNetworkConnectHandler : " + listener);
		if (!networkCallback.contains(listener)) {
			networkCallback.add(listener);
		}
		// The name is kept even when there is no activity yet or the receiver is already
		// registered; a later call made with an activity does the registration.
		if (UnityPlayer.currentActivity == null
				|| UnityPlayer.currentActivity.getApplicationContext() == null
				|| isRegistered) {
			return;
		}
		// Seeding from the current status before registering makes the first broadcast compare
		// against the real state; isConnect is set without messaging anyone.
		networkState = NetworkStatus.checkNetworkConnect();
		isConnect = networkState.wifi || networkState.mobile;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		UnityPlayer.currentActivity.getApplicationContext().registerReceiver(
				mNetworkReceiver, filter);
		Log.d(TAG, "AddNetworkConnectHandler done");
		isRegistered = true;
	}

	public static void RemoveNetworkConnectHandler(String listener) {
		Log.d(TAG, "RemoveNetworkConnectHandler : " + listener);
		if (networkCallback.contains(listener)) {
			networkCallback.remove(listener);
		}
		// Unregisters once the last listener is removed; the others keep getting messages.
		if (UnityPlayer.currentActivity == null
				|| UnityPlayer.currentActivity.getApplicationContext() == null
				|| !isRegistered || !networkCallback.isEmpty()) {
			return;
		}
		UnityPlayer.currentActivity.getApplicationContext().unregisterReceiver(
				mNetworkReceiver);

		Log.d(TAG, "RemoveNetworkConnectHandler done");
		isRegistered = false;
	}

	public static void OpenSMS(String phoneNumber, String textBody) {
		Log.d(TAG, "OpenSMS : phoneNumber = " + phoneNumber + ", textBody = "
				+ textBody);
		Uri uri = Uri.parse("sms:" + phoneNumber);
		Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
		smsIntent.putExtra("sms_body", textBody);
		UnityPlayer.currentActivity.startActivity(smsIntent);
	}

	public static void EnableWifi(boolean enable) {
		Log.d(TAG, "EnableWifi : enable=" + enable);
		WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity
				.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enable);
	}

	public static String GetOSName() {
		return "Android " + android.os.Build.VERSION.RELEASE;
	}

	public static String GetDeviceName() {
		return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
	}

	public static String GetUniqueDeviceID() {
		return HSPDeviceInfoUtil.getUdid(UnityPlayer.currentActivity.getApplicationContext(),
				true);
	}

	public static String GetUserAgent() {
		// Returns the http.agent system property as is; System.getProperty gives null when it is
		// unset.
		String ua = System.getProperty("http.agent");
		Log.d(TAG, "GetUserAgent called : " + ua);
		return ua;
	}
}
