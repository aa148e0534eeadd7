package com.milevo.vpoker.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

public class VPokerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// getExternalCacheDir can return null. The path is then built from the text "null".
		String filePath = context.getExternalCacheDir()
				+ "/__temporary_referrer.data";
		Log.i("VPoker",
				"VPokerReceiver.onReceive,intent=" + intent + ",extra="
						+ (intent.getExtras() == null ? null : intent.getExtras().keySet()));
		try (FileWriter fw = new FileWriter(filePath)) {
			// The referrer string overwrites any previous file contents. A missing referrer extra,
			// or missing extras, writes an empty file.
			fw.write(intent.getExtras() == null ? "" : intent.getExtras().getString("referrer", ""));
		} catch (IOException e) {
			// write failures are ignored
		}
	}
}
