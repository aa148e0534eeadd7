/*
 * Answers a gamebase getBanInfo request from a web page by calling a JavaScript function named in
 * the URL's callback query parameter. The function receives the twelve ban-notice strings held by
 * the instance, in constructor order. The instance implements Parcelable so it can travel inside
 * an Intent extra. writeToParcel packs all fields into one Bundle, and CREATOR unpacks them under
 * the same keys. The two must stay in step, or fields read back as null.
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

import org.json.JSONObject;

/**
 * 계정 제재 안내에 필요한 정보를 웹 페이지에 전달하기 위한 {@link ProtocolHandler}.
 * <br/><br/>
 * 동작
 * <ul>
 *     <li>gamebase://getBanInfo?callback=(callback 이름)</li>
 *     <li>callback parameter : string(타이틀), string(안내 상세 정보), string(사용자 ID label), string(사용자 ID), string(제재사유 label), string(제재사유), string(제재 날짜 label), string(제재 날짜), string(제재 상세 사유), string(고객센터 URL 대체 문구), string(고객센터 url), string(고객센터 이메일 주소)</li>
 * </ul>
 */
public class BanInfoProtocol implements ProtocolHandler {


    private static final String TAG = "ContentValues";

    public static final String SCHEME = "gamebase";
    public static final String ACTION_NAME = "getBanInfo";

    /**
     * The twelve values are fixed at construction and passed to the page in this exact order, so
     * reordering the fields, the parcel keys or the script arguments must be done together.
     */
    private final String title;
    private final String description;
    private final String userIdLabel;
    private final String userId;
    private final String reasonLabel;
    private final String reason;
    private final String dateLabel;
    private final String date;
    private final String detail;
    private final String csUrlReplaceText;
    private final String csUrl;
    private final String csEmail;

    public BanInfoProtocol(String title, String description,
                            String userIdLabel, String userId,
                            String reasonLabel, String reason,
                            String dateLabel, String date,
                            String detail, String csUrlReplaceText,
                            String csUrl, String csEmail
    ) {
        this.title = title;
        this.description = description;
        this.userIdLabel = userIdLabel;
        this.userId = userId;
        this.reasonLabel = reasonLabel;
        this.reason = reason;
        this.dateLabel = dateLabel;
        this.date = date;
        this.detail = detail;
        this.csUrlReplaceText = csUrlReplaceText;
        this.csUrl = csUrl;
        this.csEmail = csEmail;
    }


    /**
     * Rebuilds an instance from the single Bundle written by writeToParcel. A key misspelled on
     * either side silently yields null for that argument.
     */
    public static Parcelable.Creator<BanInfoProtocol> CREATOR = new Parcelable.Creator<BanInfoProtocol>() {
        @Override
        public BanInfoProtocol createFromParcel(Parcel in) {
            // The class's own loader is passed so the Bundle can be unparcelled in this process.
            final Bundle bundle = in.readBundle(BanInfoProtocol.class.getClassLoader());
            return new BanInfoProtocol(bundle.getString("title"),
                    bundle.getString("description"),
                    bundle.getString("user_id_label"),
                    bundle.getString("user_id"),
                    bundle.getString("reason_label"),
                    bundle.getString("reason"),
                    bundle.getString("date_label"),
                    bundle.getString("date"),
                    bundle.getString("detail"),
                    bundle.getString("cs_url_replace_text"),
                    bundle.getString("cs_url"),
                    bundle.getString("cs_email")
            );
        }

        @Override
        public BanInfoProtocol[] newArray(int size) {
            return new BanInfoProtocol[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the callback name from the URL, builds a javascript: call with every field quoted as a
     * JS string literal, and runs it in the given WebView.
     */
    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        Uri uri = Uri.parse(url);
        String callbackName = uri.getQueryParameter("callback");

        // A missing or empty callback only logs a warning. The method does not return here, so the
        // script is still built and run.
        if (TextUtils.isEmpty(callbackName)) {
            Logger.w(TAG, "BanInfo callback parameter is empty.");
        }

        // javascript:callback("title", "description", "user_id_label", "user_id",
        // "reason_label", "reason", "date_label", "date", "detail",
        // "cs_url_replace_text", "cs_url", "cs_email")

        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(callbackName);
        sb.append("(");
        // JSONObject.quote adds surrounding double quotes and escapes quotes, backslashes and
        // control characters. For example, the text a"b becomes "a\"b", which keeps each value a
        // single string argument.
        sb.append(JSONObject.quote(title)).append(", ");
        sb.append(JSONObject.quote(description)).append(", ");
        sb.append(JSONObject.quote(userIdLabel)).append(", ");
        sb.append(JSONObject.quote(userId)).append(", ");
        sb.append(JSONObject.quote(reasonLabel)).append(", ");
        sb.append(JSONObject.quote(reason)).append(", ");
        sb.append(JSONObject.quote(dateLabel)).append(", ");
        sb.append(JSONObject.quote(date)).append(", ");
        sb.append(JSONObject.quote(detail)).append(", ");
        sb.append(JSONObject.quote(csUrlReplaceText)).append(", ");
        sb.append(JSONObject.quote(csUrl)).append(", ");
        sb.append(JSONObject.quote(csEmail));
        sb.append(")");

        final String callbackScript = sb.toString();

        Logger.d(TAG, "call " + callbackScript);

        // evaluateJavascript exists only from API 19 (KitKat). Older devices run the same
        // javascript: URL through loadUrl, which returns no result value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(callbackScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    logResult(value);
                }

                private void logResult(String value) {
                    // The value returned by the script is logged at error level whatever it is.
                    Logger.e(TAG, value);
                }
            });
        } else {
            view.loadUrl(callbackScript);
        }

        // Returns true on every path, including when the callback name was empty.
        return true;
    }

    /**
     * The Bundle keys here must match those read in CREATOR.createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("description",description);
        bundle.putString("user_id_label",userIdLabel);
        bundle.putString("user_id",userId);
        bundle.putString("reason_label",reasonLabel);
        bundle.putString("reason",reason);
        bundle.putString("date_label",dateLabel);
        bundle.putString("date",date);
        bundle.putString("detail",detail);
        bundle.putString("cs_url_replace_text",csUrlReplaceText);
        bundle.putString("cs_url",csUrl);
        bundle.putString("cs_email",csEmail);
        dest.writeBundle(bundle);
    }
}
