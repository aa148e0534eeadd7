/*
 * Answers a gamebase getuserid request by calling the page's JavaScript function named in the
 * callback query parameter. It passes the value of Gamebase.getUserID() as one double-quoted
 * argument. The handler is stateless, so parcelling writes nothing and CREATOR just builds a new
 * instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.web.ProtocolHandler;

/**
 * JavaScript에서 GamebaseUserId를 받기 위한 {@link ProtocolHandler}.
 * <br/><br/>
 * 동작
 * <ul>
 *     <li>gamebase://getuserid?callback=(callback 이름)</li>
 *     <li>callback parameter : string(Gamebase.getUserID()로 확인 할 수 있는 GamebaseUserId)</li>
 * </ul>
 */
public class GetUserIdProtocol implements ProtocolHandler {
    public static final String SCHEME = "gamebase";
    public static final String ACTION_NAME = "getuserid";

    public static Parcelable.Creator<GetUserIdProtocol> CREATOR = new Parcelable.Creator<GetUserIdProtocol>() {
        @Override
        public GetUserIdProtocol createFromParcel(Parcel in) {
            return new GetUserIdProtocol();
        }

        @Override
        public GetUserIdProtocol[] newArray(int size) {
            return new GetUserIdProtocol[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        Uri uri = Uri.parse(url);
        String callbackName = uri.getQueryParameter("callback");

        // With no callback name, no script runs but the method still returns true.
        if (!TextUtils.isEmpty(callbackName)) {
            String gamebaseUserId = Gamebase.getUserID();

            StringBuilder sb = new StringBuilder();
            sb.append("javascript:");
            sb.append(callbackName);
            sb.append("(");

            // The ID is wrapped in plain double quotes. For callback onId and ID abc, the loaded
            // URL is javascript:onId("abc").
            sb.append("\"").append(gamebaseUserId).append("\"");

            sb.append(")");
            // Runs the script through loadUrl on every API level.
            view.loadUrl(sb.toString());
        }
        return true;
    }

    /**
     * Nothing to write, matching CREATOR, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
