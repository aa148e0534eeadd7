/*
 * Makes the WebView go back one history entry on a gamebase goback request. If there is no history
 * it does nothing. The handler is stateless, so parcelling writes nothing and CREATOR returns a
 * new instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.ProtocolHandler;

/**
 * WebView에서 이전 페이지로 돌아가기 위한 {@link ProtocolHandler}.
 * <br/><br/>
 * 동작
 * <ul>
 *     <li>gamebase://goback</li>
 *     <li>action : 이전 페이지가 있으면 로딩을 멈추고 뒤로 이동</li>
 * </ul>
 */
public class GoBackProtocol implements ProtocolHandler {
    public static final String SCHEME = "gamebase";
    public static final String ACTION_NAME = "goback";

    public static Parcelable.Creator<GoBackProtocol> CREATOR = new Parcelable.Creator<GoBackProtocol>() {
        @Override
        public GoBackProtocol createFromParcel(Parcel in) {
            return new GoBackProtocol();
        }

        @Override
        public GoBackProtocol[] newArray(int size) {
            return new GoBackProtocol[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        // Without an earlier entry the call is skipped but still reported as handled.
        if (view.canGoBack()) {
            // Stops the page that is loading now so it does not keep loading once the view goes
            // back.
            view.stopLoading();
            view.goBack();
        }

        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
