package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to request App Permissions at Runtime (Dangerous part only) - Such as Android Marshmallow Runtime permission check, caller etc.
 * <p/>
 * <example>
 * call requestPermissions(Context, List of permissions, Callback)
 * </example>
 * <p/>
 * Starting with Android Marshmallow API 23, there is a change to the method of obtaining permission on Android.
 * In the installation package, there is no change. All permissions are listed and all permissions are required.
 * But some of the Dangerous Permissions must be granted by the user when running the App.
 * <p/>
 * The user must permit the permissions at runtime
 * in order to bring the dangerous permissions to the app. However, the status of permission permitted by the user may change,
 * and the App must constantly confirm it.
 * And when using dangerous permission, you must check and request that permission function in the code.
 * <p/>
 * Permission list by group
 * group:android.permission-group.CALENDAR
 * permission:android.permission.READ_CALENDAR
 * permission:android.permission.WRITE_CALENDAR
 * <p/>
 * group:android.permission-group.CAMERA
 * permission:android.permission.CAMERA
 * <p/>
 * group:android.permission-group.CONTACTS
 * permission:android.permission.READ_CONTACTS
 * permission:android.permission.WRITE_CONTACTS
 * permission:android.permission.GET_ACCOUNTS
 * <p/>
 * group:android.permission-group.LOCATION
 * permission:android.permission.ACCESS_FINE_LOCATION
 * permission:android.permission.ACCESS_COARSE_LOCATION
 * <p/>
 * group:android.permission-group.MICROPHONE
 * permission:android.permission.RECORD_AUDIO
 * <p/>
 * group:android.permission-group.PHONE
 * permission:android.permission.READ_PHONE_STATE
 * permission:android.permission.CALL_PHONE
 * permission:android.permission.READ_CALL_LOG
 * permission:android.permission.WRITE_CALL_LOG
 * permission:com.android.voicemail.permission.ADD_VOICEMAIL
 * permission:android.permission.USE_SIP
 * permission:android.permission.PROCESS_OUTGOING_CALLS
 * <p/>
 * group:android.permission-group.SENSORS
 * permission:android.permission.BODY_SENSORS
 * <p/>
 * group:android.permission-group.SMS
 * permission:android.permission.SEND_SMS
 * permission:android.permission.RECEIVE_SMS
 * permission:android.permission.READ_SMS
 * permission:android.permission.RECEIVE_WAP_PUSH
 * permission:android.permission.RECEIVE_MMS
 * group:android.permission-group.STORAGE
 * permission:android.permission.READ_EXTERNAL_STORAGE
 * permission:android.permission.WRITE_EXTERNAL_STORAGE
 *
 */
public class PermissionsUtil {

    /** Intent extra key for the list of permissions */
    public static final String EXTRA_PERMISSIONS = "permissions";

    // For Multi-Thread
    private static final Object lock = new Object();

    // For Callback result handling
    private static Callback2 callback = null;

    /**
     * Callback function for request permissions
     * <p/>
     * Please use PermissionsUtil.onPermissionResult();
     */
    public interface Callback2 {
        /**
         * call back when request permissions
         */
        void onSuccess();

        /**
         * call back when request permissions
         */
        void onFailure(GamebaseException exception);
    }

    /**
     * Only SUCCESS leads to onSuccess; FAIL and DESTROY both report a USER_PERMISSION failure.
     */
    public enum Result {
        SUCCESS, FAIL, DESTROY
    }

    /**
     * Request permission for Dangerous Permission, which is one of the permissions that the App must run at runtime under Android 6.0 (API Level 23).
     * <p/>
     * GetPermissionsActivity (inner Activity) remains in the background (transparent) and requests permissions.
     *
     * @param permissions list of permissions to request.
     *                    (if 'permissions' is null or empty, the callback receives a failure.)
     */
    public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, @Nullable PermissionsUtil.Callback2 callback) {
        Logger.d("PermissionsUtil", "requestPermission permissions : " + permissions);

        // The failure is reported synchronously on the calling thread, and no activity is started.
        if (permissions == null || permissions.size() == 0) {
            Logger.w("PermissionsUtil", "Please put permissions in array.");
            if (callback != null) {
                callback.onFailure(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.PermissionsUtil", GamebaseError.INVALID_PARAMETER, "Please put permissions in array."));
            }
            return;
        }

        // There is one callback slot. A second request before the first result replaces the
        // earlier callback, which is then never called.
        synchronized (lock) {
            // Stored before the activity starts, so a result cannot arrive before there is a
            // callback to receive it.
            PermissionsUtil.callback = callback;
        }

        Intent intent = new Intent(context, GetPermissionsActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // putStringArrayListExtra takes an ArrayList, so any List is copied into one.
        ArrayList<String> list = new ArrayList<>(permissions);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, list);
        context.startActivity(intent);
    }

    /**
     * Handling Permission results from GetPermissionsActivity
     */
    public static void onPermissionResult(Result result) {
        // result must not be null.
        Logger.d("PermissionsUtil", "onRequestPermission(" + result.toString() + ")");

        // The callback runs while the lock is held. Java locks are reentrant, so a
        // requestPermissions call from the callback on the same thread proceeds, while other
        // threads wait until the callback returns.
        synchronized (lock) {
            if (callback == null) {
                return;
            }

            // Cleared before it is called, so a request made from inside the callback keeps its own.
            Callback2 current = callback;
            callback = null;
            if (result == Result.SUCCESS) {
                current.onSuccess();
            } else {
                current.onFailure(GamebaseError.newError("com.pridalio.android.gamebase.base.PermissionsUtil", GamebaseError.USER_PERMISSION));
            }
        }
    }

    /**
     * Check if the permission has permission.
     * Check the Runtime permission of OS6.0 Marshmallow (API 23) or above.
     *
     * @return Whether to have permission
     */
    public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
        Logger.d("PermissionsUtil", "checkPermissions ");

        // An empty list counts as not granted.
        if (permissions.size() == 0) {
            Logger.w("PermissionsUtil", "permissions are empty");
            return false;
        }

        // Below API 23 permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.d("PermissionsUtil", "Can't check permissions under OS 6.0.");
            return true;
        }

        // Stops at the first permission that is not granted.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.w("PermissionsUtil", "requestPermissions : " + permission);
                return false;
            }
        }

        return true;
    }
}
