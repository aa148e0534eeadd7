/*
 * Keeps the class of the app's reply listener and builds a new instance of it on demand. The class
 * can be set in memory for the running process, or saved by name in private shared preferences so
 * that a reply arriving after a process restart can still find it. getReplyListener prefers the
 * in-memory class; otherwise it loads the saved name and caches the resulting class in the same
 * field.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.ReplyActionListener;
import com.pridalio.android.pushsdk.internal.PushLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ReplyListenerRegistry {
    /**
     * Holder-class idiom: INSTANCE is created when Holder is first used, and the JVM's class
     * initialization makes that thread-safe.
     */
    public static final class Holder {
        public static final ReplyListenerRegistry INSTANCE = new ReplyListenerRegistry();

        private Holder() {
        }
    }

    private static final String LISTENER_KEY = "richmessage.action.reply.listener";

    public Class<? extends ReplyActionListener> replyListener;

    private ReplyListenerRegistry() {
    }

    public static ReplyListenerRegistry getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Persists only the class name and leaves the field alone, so a process that has already
     * cached a class keeps using that class.
     */
    public static void saveListenerClass(@NonNull Context context, @NonNull Class<? extends ReplyActionListener> clazz) {
        String className = clazz.getName();

        final SharedPreferences.Editor editor = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE).edit();
        editor.putString(LISTENER_KEY, className);
        editor.apply();
    }

    public void setListenerClass(@NonNull Class<? extends ReplyActionListener> clazz) {
        this.replyListener = clazz;
    }

    @Nullable
    private static Class<? extends ReplyActionListener> loadListenerClass(@NonNull Context context) throws ClassNotFoundException {
        final SharedPreferences prefs = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        String className = prefs.getString(LISTENER_KEY, null);

        // A missing key means nothing was saved; otherwise the name is resolved with
        // Class.forName, and the generic cast is unchecked.
        if (className == null) {
            return null;
        } else {
            //noinspection unchecked
            return (Class<? extends ReplyActionListener>)Class.forName(className);
        }
    }

    @Nullable
    public final ReplyActionListener getReplyListener(@NonNull Context context) {
        if (replyListener == null) {
            try {
                replyListener = loadListenerClass(context);

                if (replyListener == null) {
                    PushLogger.logWarning("Fail to read saved class for " + ReplyActionListener.class.getSimpleName());
                    return null;
                }
            } catch (ClassNotFoundException ex) {
                PushLogger.logError("Fail to find " + ReplyActionListener.class.getSimpleName() + "class", ex);
                return null;
            }
        }

        try {
            //noinspection Java8ReflectionClassVisibility
            Constructor<? extends ReplyActionListener> constructor = replyListener.getDeclaredConstructor();
            // Lets a listener whose no-argument constructor is private still be created.
            constructor.setAccessible(true);

            return constructor.newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
            PushLogger.logError("Fail to create " + replyListener.getSimpleName() + " class", ex);
        } catch (NoSuchMethodException ex) {
            PushLogger.logError("Fail to find constructor with no arguments in " + replyListener.getSimpleName() + " class", ex);
        } catch (InvocationTargetException ex) {
            PushLogger.logError("Fail to create " + replyListener.getSimpleName() + " class", ex);
        }

        // Every failure to create the listener ends here after logging, so callers get null rather
        // than an exception.
        return null;
    }
}
