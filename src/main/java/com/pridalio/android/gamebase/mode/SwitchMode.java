/*
 * Lists three switch states, ON, OFF and SDK, with no behavior attached.
 */
package com.pridalio.android.gamebase.mode;

public enum SwitchMode {
    ON,
    OFF,
    SDK
}
