package com.pridalio.android.gamebase.base;

public class GamebaseException2 extends Exception {

    public GamebaseException2() {
        super();
    }

    public GamebaseException2(String message) {
        super(message);
    }

    public GamebaseException2(String message, Throwable cause) {
        super(message, cause);
    }

    public GamebaseException2(Throwable cause) {
        super(cause);
    }
}
