package com.pridalio.android.gamebase.unityplugin;

/**
 * The Gamebase u3d auth plugin; its class name labels the entry activity's log lines and errors.
 */
public class GamebaseAuthPlugin {
}
