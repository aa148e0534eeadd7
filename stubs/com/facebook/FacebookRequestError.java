// Stand-in for the Facebook SDK's FacebookRequestError (the SDK can't be had here).
package com.facebook;

public final class FacebookRequestError {

    private final FacebookException exception;

    public FacebookRequestError(FacebookException exception) {
        this.exception = exception;
    }

    public FacebookException getException() {
        return exception;
    }
}
