/*
 * Decides for each URL whether an http address must be rewritten to https by asking the platform's
 * network security policy. On Android N and later the policy is checked for the URL's host, on M
 * for the whole app, and below M not at all, so http URLs there are returned unchanged.
 */
package com.pridalio.android.pushsdk.util;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.pridalio.android.pushsdk.internal.PushLogger;

/**
 * Checks http:// or https:// and upgrades to https where cleartext traffic is not permitted.
 */
public final class UrlSchemes {
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";

    private static String toHttps(Uri uri) {
        // Only the scheme changes; e.g. http with port 8080, path /a and query b=1 becomes https
        // with the same host, port, path and query.
        final String https = uri.buildUpon().scheme(HTTPS_SCHEME).build().toString();
        PushLogger.logDebug(String.format("Change HTTP(%s) to HTTPS(%s)", uri.toString(), https));

        return https;
    }

    @NonNull
    public static String upgradeToHttpsIfNeeded(@NonNull String url) {
        final Uri uri = Uri.parse(url);

        if (isHttp(uri)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isCleartextPermittedFor(uri)) {
                    return toHttps(uri);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isCleartextTrafficPermitted()) {
                    return toHttps(uri);
                }
            }
        }

        // Non-http URLs, including https and relative ones, pass through untouched.
        return url;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean isCleartextTrafficPermitted() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    private static boolean isHttp(@NonNull Uri uri) {
        // Case-insensitive, so HTTP also counts; a URL without a scheme gives false and is left as
        // it is.
        return HTTP_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean isCleartextPermittedFor(@NonNull Uri uri) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost());
    }

    private UrlSchemes() {

    }
}
