/*
 * Hands out a shared connector for a collector URL. A connector that is still connected is reused,
 * and a stale one is disposed. A new CommonUtils is built only when the URL parses with an http or
 * https protocol; otherwise null is returned. getConnector is synchronized, so concurrent callers
 * see one instance.
 */
package com.pridalio.android.logncrash.internal;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public final class ConnectorFactory {
	private String url;
	private Connector connector = null;

    boolean debugEnabled = false;

	public ConnectorFactory(String url, int port,
							Charset charset, int timeout, String type)
	{
		this.url = url;
	}

	public final synchronized Connector getConnector()
	{
		if (connector != null && connector.isConnected()) {
			debugLog("[Nelo2ConnectorFactory] getConnector : connector is not null");
			return this.connector;
		}

		if (connector != null) {
			debugLog("[Nelo2ConnectorFactory] getConnector : connector is null or closed > try to dispose");
			connector.dispose();
		}

		connector = null;

		String protocol = "";
		try {
			URL realUrl = new URL(this.url);
			protocol = realUrl.getProtocol();
		} catch (MalformedURLException e) {
            // A malformed URL leaves the protocol empty, which takes the no-connector branch, so
            // getConnector returns null.
            protocol = "";
		}

		if ("http".equals(protocol)
			|| "https".equals(protocol))
		{
			debugLog("[Nelo2ConnectorFactory] getConnector : create HttpsConnector, " + protocol);
			connector = new CommonUtils(url);
		}
		else
		{
			debugLog("NO Connector: " + protocol);
		}

		return this.connector;
	}

	private void debugLog(String msg) {
        if (this.debugEnabled) {
            Log.d("LOGNCRASH", msg);
        }
    }
}
