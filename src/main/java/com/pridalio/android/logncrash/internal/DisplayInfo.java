/*
 * Builds a plain-text summary of every display the device reports, giving height, width and
 * rotation for each one. getDisplayInfo chooses how to get the display list from the API level,
 * then calls getRotationInfo for each display to add its rotation line. A reflection failure
 * inside the rotation lookup only drops that fragment. Any other failure turns the whole result
 * into a fixed fallback string.
 */
package com.pridalio.android.logncrash.internal;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DisplayInfo {

    static {
        new SparseArray<String>();
        new SparseArray<String>();
    }

    /**
     * Returns text such as "0.rotation: ROTATION_90\n" for display id 0 with rotation 1; a value
     * outside the four Surface constants is written as the raw number. getRotation is found and
     * called by reflection before anything is appended, so any reflection error is swallowed and
     * the method returns an empty string. The declared type is Object, but the value is always a
     * String.
     */
    private static Object getRotationInfo(final Display display) {

        StringBuilder info = new StringBuilder();

        try {
            Method getRotation = display.getClass().getMethod("getRotation");
            int rotation = (Integer) getRotation.invoke(display);
            info.append(display.getDisplayId()).append(".rotation: ");
            switch (rotation) {
                case Surface.ROTATION_0:
                    info.append("ROTATION_0");
                    break;
                case Surface.ROTATION_90:
                    info.append("ROTATION_90");
                    break;
                case Surface.ROTATION_180:
                    info.append("ROTATION_180");
                    break;
                case Surface.ROTATION_270:
                    info.append("ROTATION_270");
                    break;
                default:
                    info.append(rotation);
                    break;
            }
            info.append('\n');
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return info.toString();
    }

    /**
     * Returns one entry per display, e.g. "0.height: 1920, 0.width: 1080, 0.rotation:
     * ROTATION_0\n". Below API 17 only the default display from WindowManager is used. From API 17
     * the display service is reached by reflection through the DISPLAY_SERVICE constant and its
     * getDisplays method. If that reflection fails, the error is logged and the array stays null,
     * so the loop throws and the outer catch returns "No Infomation".
     */
    public static String getDisplayInfo(Context context) {
        StringBuilder buffer = new StringBuilder();
        try {
            Display[] displays = null;
            if (CommonUtils.sdkInt() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Android version < 4.2: Only 1 display
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                displays = new Display[]{wm.getDefaultDisplay()};
            } else {
                try {
                    String displayServiceName;
                    Field displayServiceField = context.getClass().getField("DISPLAY_SERVICE");
                    displayServiceName = (String) displayServiceField.get(null);
                    Object displayService = context.getSystemService(displayServiceName);
                    Method method = displayService.getClass().getMethod("getDisplays");
                    displays = (Display[]) method.invoke(displayService);
                } catch (IllegalArgumentException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                } catch (SecurityException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                } catch (IllegalAccessException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                } catch (NoSuchFieldException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                } catch (NoSuchMethodException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                } catch (InvocationTargetException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                }

            }

            for (Display display : displays) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                buffer.append(
                        display.getDisplayId() + ".height: " + display.getHeight() + ", " +
                                display.getDisplayId() + ".width: " + display.getWidth() + ", " +
                                getRotationInfo(display));
            }
        } catch (Exception e) {
            return "No Infomation";
        }
        return buffer.toString();
    }
}
