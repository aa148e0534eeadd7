package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Notice shown after launching; url (optional) is its detail page.
 */
public class LaunchingNoticeInfo extends ValueObject {
    private String title;
    private String message;
    /**
     * May be null, and then the notice has no detail page.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
