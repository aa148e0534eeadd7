/*
 * Unity player activity that connects the Gamebase SDK to the Android lifecycle. onCreate first
 * applies AsyncTask compatibility settings for old API levels, then reports a push open for the
 * launch intent, then activates the app. onNewIntent reports a push open for each later intent,
 * and onActivityResult forwards results to Gamebase. The push analytics class is reached by
 * reflection, so the app runs with or without it, and failures are caught and logged as warnings
 * rather than thrown.
 */
package com.pridalio.android.gamebase.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.GamebaseAuthPlugin;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class GamebaseMainActivity extends UnityPlayerActivity {

    private String domain = GamebasePluginUtil.makeDomain(GamebaseAuthPlugin.class.getSimpleName());
    /**
     * Prefix passed to makeMessage for this activity's warnings.
     */
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseAuthPlugin.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            initializeAsyncTask();
            onOpendPushAnalytics(getIntent());
            // Runs only if the calls above return normally; both catch their own exceptions, so a
            // missing push SDK does not skip activation.
            Gamebase.activeApp(getApplicationContext());
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Gamebase receives every result after the base activity handles it; a Gamebase error
            // is logged and not rethrown.
            Gamebase.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("onNewIntent : %s", intent.toString())));
            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("Extras : %s", intent.getExtras().toString())));

            onOpendPushAnalytics(intent);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    private void onOpendPushAnalytics(Intent intent) {
        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "onOpendPushAnalytics()"));
        try {
            // Loaded by name so the push SDK stays optional; when it is absent,
            // ClassNotFoundException lands in the catch below and is logged as a warning.
            final Class<?> pushAnalyticsClass = Class.forName("com.pridalio.android.pushsdk.PushAnalytics");

            final String methodName = "onOpened";
            final Class<?>[] parameterTypes = {Context.class, Intent.class};
            final Method method = pushAnalyticsClass.getDeclaredMethod(methodName, parameterTypes);
            // A null receiver means onOpened(Context, Intent) is called as a static method, with
            // this activity as the Context.
            method.invoke(null, this, intent);

            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "PushAnalytics.onOpened()"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("PushSdk is not exist : %s", e.getMessage())));
        }
    }

    /**
        [OS 버전에 따른 AsyncTask 호환성 대응]
    */
    private void initializeAsyncTask() {
        Logger.d(GamebasePluginUtil.tag, "initializeAsyncTask()");

        // API 11, 12 : 기본 Executor를 SERIAL_EXECUTOR로 지정
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                // setDefaultExecutor is reached through reflection; on any failure the default
                // executor is left as it is and a warning is logged.
                Method m = AsyncTask.class.getMethod("setDefaultExecutor", Executor.class);
                m.invoke(null, AsyncTask.SERIAL_EXECUTOR);
            } catch (Exception e) {
                Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            }
        }

        // API 16 미만 : AsyncTask 클래스를 미리 로드
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // Class.forName initializes AsyncTask here, on the main thread during onCreate,
                // before other code can load it first.
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            }
        }
    }
}
