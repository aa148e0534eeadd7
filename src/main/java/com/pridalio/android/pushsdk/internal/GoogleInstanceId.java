package com.pridalio.android.pushsdk.internal;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * This class supports the method to get a token using InstanceID class.
 *
 */
public class GoogleInstanceId {

    private static final String GCM_CLASS_NAME = "com.google.android.gms.iid.InstanceID";
    private static final String FCM_CLASS_NAME = "com.google.firebase.iid.FirebaseInstanceId";

    /**
     * The struct to return the result of instance id with internal methods
     */
    public static final class TokenResult {
        public String token;
        public String message;

        /**
         * instantiates a new Token result.
         *
         * @param token   the token
         * @param message the message
         */
        public TokenResult(String token, String message) {
            this.token = token;
            this.message = message;
        }

        /**
         * Has token boolean.
         *
         * @return the boolean
         */
        private boolean hasToken() {
            // Both null and empty tokens count as missing.
            return !TextUtils.isEmpty(token);
        }

        /**
         * Gets token.
         *
         * @return the token
         */
        private String getToken() {
            return token;
        }

        /**
         * Gets message.
         *
         * @return the message
         */
        private String getMessage() {
            return message;
        }

        @Override
        public final String toString() {
            return "TokenResult{" +
                    "mToken='" + token + '\'' +
                    ", mResultMessage='" + message + '\'' +
                    '}';
        }
    }

    /**
     * It returns a result of the InstanceID(GCM) or FirebaseInstanceID(FCM)'s getToken. It should
     * be called in a background thread.
     *
     * @param context  the context
     * @param senderId the sender id
     * @return the token result
     */
    @WorkerThread
    public static TokenResult getToken(Context context, String senderId) {
        TokenResult result;

        try {
            // The GCM check comes first, so when both libraries are present GCM is always used.
            Class.forName(GCM_CLASS_NAME);

            InstanceID iid = InstanceID.getInstance(context);
            // Blocking network call; that is why this must run off the main thread.
            String token = iid.getToken(senderId, "GCM");
            result = new TokenResult(token, "Success");
        } catch (ClassNotFoundException e) {
            try {
                Class.forName(FCM_CLASS_NAME);

                // Initialised here because the FCM path cannot assume the default FirebaseApp
                // already exists.
                FirebaseApp.initializeApp(context);
                final FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
                // May return null while the token is still being fetched; the result still says
                // "Success" with a null token.
                String token = iid.getToken();
                result = new TokenResult(token, "Success");
            } catch (ClassNotFoundException classEx) {
                String message = "Failed to load FCM class, you should reference GCM or FCM library";
                // On every failure path the token is null and the message says why; no exception
                // ever reaches the caller.
                result = new TokenResult(null, message);
            } catch (Exception firebaseEx) {
                PushLogger.logError("TCInstanceID.getToken," + firebaseEx.getMessage(), firebaseEx);
                PushLogger.logErrorMessage("TCInstanceID.getToken,stacktrace : " + Log.getStackTraceString(firebaseEx));
                // Includes the whole stack trace, so the message can be long.
                String message = "Failed to get a instance id" + Log.getStackTraceString(firebaseEx);
                result = new TokenResult(null, message);
            }
        } catch (IOException ex) {
            String message = "Failed to get the token of GCM : " + Log.getStackTraceString(ex);
            result = new TokenResult(null, message);
        } catch (Exception ex) {
            String message = "Failed to get a instance id : " + Log.getStackTraceString(ex);
            result = new TokenResult(null, message);
        }

        return result;
    }
}
