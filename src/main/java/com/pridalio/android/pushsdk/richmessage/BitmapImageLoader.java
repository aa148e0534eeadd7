/*
 * Downloads an image over HTTP and decodes it into a Bitmap, retrying when a download fails or
 * decodes to nothing. The download runs on the calling thread, and the result is wrapped in an
 * already-completed future, which holds null on failure.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.executor.ResultFutures;
import com.pridalio.android.pushsdk.internal.PushLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

public final class BitmapImageLoader implements ImageFetcher {
    /**
     * Number of extra attempts after the first one; the default of 1 allows up to two downloads.
     */
    private int retryCount = 1;

    public BitmapImageLoader() {
    }

    public BitmapImageLoader(byte retryCount) {
        this.retryCount = retryCount;
    }

    private Bitmap downloadBitmap(URL url) throws IOException {
        Bitmap bitmap = null;

        // Counts down from retryCount to 0, so the body runs retryCount + 1 times unless a decoded
        // bitmap ends the loop early.
        for (int retries = retryCount; retries >= 0; -- retries) {
            InputStream is = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception ex) {
                PushLogger.logError("Fail to request a image", ex);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
            if (bitmap != null) {
                break;
            }
        }

        return bitmap;
    }

    @Override
    @NonNull
    public final Future<Bitmap> fetch(@NonNull Context context, @NonNull ImageLoader.ImageLoaderInput input) {
        final URL url;
        try {
            url = new URL(input.source);
            return ResultFutures.completed(downloadBitmap(url));
        } catch (IOException ex) {
            return ResultFutures.completed(null);
        }
    }
}
