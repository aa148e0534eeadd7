package com.milevo.ngtplugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

/**
 * Wi-Fi and mobile connection state of the device, read from the current Unity activity.
 */
public class NetworkStatus {
	public boolean wifi;
	public boolean mobile;

	public NetworkStatus(boolean wifi, boolean mobile) {
		this.wifi = wifi;
		this.mobile = mobile;
	}

	/**
	 * Both flags are false when there is no activity.
	 */
	public static NetworkStatus checkNetworkConnect() {
		if (UnityPlayer.currentActivity == null) {
			return new NetworkStatus(false, false);
		}
		ConnectivityManager connect = (ConnectivityManager) UnityPlayer.currentActivity
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return new NetworkStatus(isConnected(connect, ConnectivityManager.TYPE_WIFI),
				isConnected(connect, ConnectivityManager.TYPE_MOBILE));
	}

	/**
	 * False when the connectivity service is missing or the device has no network of this type.
	 */
	private static boolean isConnected(ConnectivityManager connect, int type) {
		if (connect == null) {
			return false;
		}
		// getNetworkInfo gives null for a network type the device does not support.
		NetworkInfo info = connect.getNetworkInfo(type);
		return info != null && info.isConnected();
	}
}
