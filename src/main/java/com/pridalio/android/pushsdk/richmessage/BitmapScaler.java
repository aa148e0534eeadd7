/*
 * Scales a bitmap to a square icon 64 dp wide in device pixels, stretching it if the source is not
 * square.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public final class BitmapScaler {

    private BitmapScaler() {
    }

    @NonNull
    public static Bitmap scale(@NonNull Context context, @NonNull Bitmap source) {
        final double marketAndroidIconSizeinDp = 64.0;
        final float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 this gives 128, so the result is 128×128; the cast drops any fraction.
        int imageSizeInPixel = (int) (marketAndroidIconSizeinDp * density);
        return Bitmap.createScaledBitmap(source, imageSizeInPixel, imageSizeInPixel, true);
    }
}
