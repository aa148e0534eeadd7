/*
 * Offers a static prepare hook that does nothing with the activity.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

final class ActivityUtil {

    public static void prepare(Activity activity) {
        // Nothing to prepare.
    }

}
