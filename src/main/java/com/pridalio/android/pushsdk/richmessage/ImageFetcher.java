/*
 * Contract for loading the bitmap an ImageLoaderInput describes, returning a Future the caller
 * resolves when needed.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.concurrent.Future;

public interface ImageFetcher {
    @NonNull
    Future<Bitmap> fetch(@NonNull Context context, @NonNull ImageLoader.ImageLoaderInput input);
}
