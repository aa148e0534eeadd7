/*
 * Converts an HTML string to styled text, using legacy mode on Android N and later so both
 * branches behave alike; null or empty input is returned unchanged.
 */
package com.pridalio.android.pushsdk.util;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;

public final class HtmlUtils {
    private HtmlUtils() {
    }

    @Nullable
    public static CharSequence fromHtml(@Nullable final String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(html);
        }
    }
}
