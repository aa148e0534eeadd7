package com.milevo.ngtplugin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Unique id of this install of the app, kept in the app's preferences.
 */
public class HSPDeviceInfoUtil {
	private static final String PREFS_NAME = "hsp_device_info";
	private static final String KEY_UDID = "udid";

	/**
	 * Returns the kept id. When none is kept yet, a new one is made and kept if create is true,
	 * otherwise null is returned.
	 */
	public static synchronized String getUdid(Context context, boolean create) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String udid = prefs.getString(KEY_UDID, null);
		// Synchronized, so two first calls can't each make a different id and keep both.
		if (udid == null && create) {
			udid = UUID.randomUUID().toString();
			// apply updates the in-memory preferences at once, so the next call reads this id
			// before the disk write ends.
			prefs.edit().putString(KEY_UDID, udid).apply();
		}
		return udid;
	}
}
