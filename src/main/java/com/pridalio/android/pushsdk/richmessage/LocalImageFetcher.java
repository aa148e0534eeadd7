package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.executor.ResultFutures;
import com.pridalio.android.pushsdk.internal.PushLogger;

import java.util.concurrent.Future;

/**
 * Loads an image that ships inside the app: the source names a drawable resource of the app.
 */
public final class LocalImageFetcher implements ImageFetcher {

    public LocalImageFetcher() {
    }

    @Override
    @NonNull
    public final Future<Bitmap> fetch(@NonNull Context context, @NonNull ImageLoader.ImageLoaderInput input) {
        // Looks up input.source as a drawable name in the app's own package; 0 means no such
        // drawable.
        int resId = context.getResources().getIdentifier(input.source, "drawable", context.getPackageName());
        // An unknown name gives a completed future holding null, as a failed remote load does.
        if (resId == 0) {
            PushLogger.logErrorMessage("Fail to find a local image : " + input.source);
            return ResultFutures.completed(null);
        }
        // Decoded on the calling thread, so the future is already done; the bitmap may still be
        // null.
        return ResultFutures.completed(BitmapFactory.decodeResource(context.getResources(), resId));
    }
}
