/*
 * Fetches a Google instance-id token off the main thread with the sender id stored in the
 * PushType. register starts a GcmTokenTask and returns ERROR_NONE at once, so the outcome reaches
 * the caller only through the listener.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.annotations.PushIdentityName;
import com.pridalio.android.pushsdk.annotations.PushResultCode;
import com.pridalio.android.pushsdk.internal.GoogleInstanceId;

public final class GcmProvider implements RegistrationProvider {

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the listener
     * is always called on the main thread.
     */
    static final class GcmTokenTask extends AsyncTask<String, Void, GoogleInstanceId.TokenResult> {

        private Context context;
        private RegistrationListener listener;

        GcmTokenTask(Context context, RegistrationListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected GoogleInstanceId.TokenResult doInBackground(String... params) {
            String senderId = params[0];
            if (TextUtils.isEmpty(senderId)) {
                // A null result is the signal onPostExecute turns into the empty-sender-id
                // failure.
                return null;
            }
            return GoogleInstanceId.getToken(context, senderId);
        }

        @Override
        protected void onPostExecute(GoogleInstanceId.TokenResult result) {
            // No result is produced when the sender id is empty
            if (result == null) {
                listener.onFailure("Sender ID is empty");
                return;
            }
            // A result without a token is a failure whose message comes from GoogleInstanceId.
            if (TextUtils.isEmpty(result.token)) {
                listener.onFailure(result.message);
            } else {
                listener.onSuccess(result.token);
            }
        }

    }

    private String senderId;

    public GcmProvider(PushType type) {
        senderId = (String)type.getIdentity(PushIdentityName.SENDER_ID);
    }

    @Override
    public int register(Context context, RegistrationListener listener) {
        GcmTokenTask task = new GcmTokenTask(context, listener);
        // AsyncTask.execute has to be called from the main thread.
        task.execute(senderId);
        return PushResultCode.ERROR_NONE;
    }

}
