/*
 * Answers a gamebase getMaintenanceInfo request by calling the page's JavaScript function named in
 * the callback query parameter with six strings. These are the message, the start date and time,
 * the end date and time, and the detail message. The dates and times come from two millisecond
 * timestamps, formatted in the device's default locale and time zone. The instance implements
 * Parcelable. writeToParcel and CREATOR share one Bundle and its key names, and these must stay in
 * step.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.ProtocolHandler;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 게임 점검 안내에 필요한 정보를 웹 페이지에 전달하기 위한 {@link ProtocolHandler}.
 * <br/><br/>
 * 동작
 * <ul>
 *     <li>gamebase://getMaintenanceInfo?callback=(callback 이름)</li>
 *     <li>callback parameter : string(메시지), string(시작 날짜), string(시작 시간), string(종료 날짜), string(종료 시간), string(상세 메시지)</li>
 * </ul>
 */
public class MaintenanceInfoProtocol implements ProtocolHandler {

    private static final String TAG = "ContentValues";

    public static final String SCHEME = "gamebase";
    public static final String ACTION_NAME = "getMaintenanceInfo";

    private final String message;
    private final String detailMessage;
    private final String beginDate;
    private final String endDate;
    private final String timeZone;
    /**
     * Milliseconds since the epoch, as taken by new Date(long). A timestamp of 0 formats as the
     * epoch instant.
     */
    private final long localBeginDate;
    private final long localEndDate;
    /**
     * The string dates, time zone and page type code travel through the parcel with the other
     * fields but are not passed to the page.
     */
    private final String pageTypeCode;

    public MaintenanceInfoProtocol(String message, String detailMessage,
                                   String beginDate, String endDate,
                                   String timeZone, long localBeginDate,
                                   long localEndDate, String pageTypeCode) {
        this.message = message;
        this.detailMessage = detailMessage;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.timeZone = timeZone;
        this.localBeginDate = localBeginDate;
        this.localEndDate = localEndDate;
        this.pageTypeCode = pageTypeCode;
    }

    /**
     * Restores every field from the Bundle written by writeToParcel. A missing long key reads back
     * as 0 and a missing string key as null.
     */
    public static Parcelable.Creator<MaintenanceInfoProtocol> CREATOR = new Parcelable.Creator<MaintenanceInfoProtocol>() {
        @Override
        public MaintenanceInfoProtocol createFromParcel(Parcel in) {
            // The class's own loader is passed so the Bundle can be unparcelled in this process.
            final Bundle bundle = in.readBundle(MaintenanceInfoProtocol.class.getClassLoader());
            return new MaintenanceInfoProtocol(bundle.getString("message"),
                    bundle.getString("detail_message"),
                    bundle.getString("begin_date"),
                    bundle.getString("end_date"),
                    bundle.getString("time_zone"),
                    bundle.getLong("local_begin_date"),
                    bundle.getLong("local_end_date"),
                    bundle.getString("page_type_code")
            );
        }

        @Override
        public MaintenanceInfoProtocol[] newArray(int size) {
            return new MaintenanceInfoProtocol[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Formats the timestamps, builds a javascript: call with each argument quoted as a JS string
     * literal, and runs it in the given WebView.
     */
    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String callbackName = uri.getQueryParameter("callback");

        Locale locale = Locale.getDefault();
        Date localBeginDate = new Date(this.localBeginDate);
        Date localEndDate = new Date(this.localEndDate);
        // Each timestamp is split into a MEDIUM date string and a LONG time string. The LONG style
        // usually includes the time zone name, and the exact text depends on the default locale.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, locale);
        String beginDay = dateFormat.format(localBeginDate);
        String beginTime = timeFormat.format(localBeginDate);
        String endDay = dateFormat.format(localEndDate);
        String endTime = timeFormat.format(localEndDate);

        // Unlike the ban-info handler, this returns before building any script when the callback
        // is missing or empty. The formatting above still runs first.
        if (TextUtils.isEmpty(callbackName)) {
            Logger.w(TAG, "Maintenance callback parameter is empty.");
            return true;
        }

        // javascript:callback("message", "beginDay", "beginTime", "endDay", "endTime", "detailMessage")

        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(callbackName);
        sb.append("(");
        // JSONObject.quote escapes quotes, backslashes and control characters, so a message with a
        // double quote stays one JS string argument.
        sb.append(JSONObject.quote(message)).append(", ");
        sb.append(JSONObject.quote(beginDay)).append(", ");
        sb.append(JSONObject.quote(beginTime)).append(", ");
        sb.append(JSONObject.quote(endDay)).append(", ");
        sb.append(JSONObject.quote(endTime)).append(", ");
        sb.append(JSONObject.quote(detailMessage));
        sb.append(")");

        final String callbackScript = sb.toString();

        Logger.d(TAG, "call " + callbackScript);
        // evaluateJavascript needs API 19 (KitKat). Older devices load the same javascript: URL
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(callbackScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    logResult(value);
                }

                private void logResult(String value) {
                    Logger.e(TAG, value);
                }
            });
        } else {
            webView.loadUrl(callbackScript);
        }

        // Returns true on every path.
        return true;
    }

    /**
     * Key names and types here must match those read in CREATOR.createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("detail_message", detailMessage);
        bundle.putString("begin_date", beginDate);
        bundle.putString("end_date", endDate);
        bundle.putString("time_zone", timeZone);
        bundle.putLong("local_begin_date", localBeginDate);
        bundle.putLong("local_end_date", localEndDate);
        bundle.putString("page_type_code", pageTypeCode);
        dest.writeBundle(bundle);
    }
}
