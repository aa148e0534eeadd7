/*
 * Closes the web page screen on a gamebase dismiss request by finishing the Activity passed in.
 * The URL and WebView are not looked at. The class holds no state, so parcelling writes nothing
 * and unparcelling just makes a new instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.ProtocolHandler;

/**
 * 웹 페이지를 닫기 위한 {@link ProtocolHandler}.
 * <br/><br/>
 * 동작
 * <ul>
 *     <li>gamebase://dismiss</li>
 *     <li>action : 전달받은 Activity를 종료</li>
 * </ul>
 */
public class DismissProtocol implements ProtocolHandler {
    public static final String SCHEME = "gamebase";
    public static final String ACTION_NAME = "dismiss";

    /**
     * No fields exist, so a fresh instance is all that is needed to restore one.
     */
    public static Parcelable.Creator<DismissProtocol> CREATOR = new Parcelable.Creator<DismissProtocol>() {
        @Override
        public DismissProtocol createFromParcel(Parcel in) {
            return new DismissProtocol();
        }

        @Override
        public DismissProtocol[] newArray(int size) {
            return new DismissProtocol[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        // Finishes the activity whatever the URL contains, then reports the URL as handled.
        activity.finish();
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
