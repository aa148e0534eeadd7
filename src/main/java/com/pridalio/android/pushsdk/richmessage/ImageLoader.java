/*
 * Chooses an ImageFetcher by the input's source type, BitmapImageLoader for REMOTE and
 * LocalImageFetcher for LOCAL, and returns the Future it yields. An exception thrown while
 * starting the fetch becomes an already completed Future holding null, so callers must handle a
 * null bitmap. ImageLoaderInput is the value object naming the source type and the source string;
 * its equality and hash cover both fields.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.executor.ResultFutures;

import java.util.concurrent.Future;

public final class ImageLoader {

    private static final int MAX_CONCURRENT = 2;

    private ImageLoaderInput input;

    public ImageLoader(@NonNull ImageLoaderInput input) {
        this.input = input;
    }

    public final Future<Bitmap> load(@NonNull Context context) {
        ImageFetcher resourceReader = null;

        switch (input.getSourceType()) {
            case REMOTE:
                resourceReader = new BitmapImageLoader();
                break;
            case LOCAL:
                resourceReader = new LocalImageFetcher();
        }

        Future<Bitmap> result;
        try {
            result = resourceReader.fetch(context, input);
        } catch (Exception e) {
            // Only exceptions thrown by fetch itself land here, not failures inside the returned
            // Future; the caller then gets a finished Future whose value is null.
            result = ResultFutures.completed(null);
        }
        return result;
    }

    public static final class ImageLoaderInput {
        @NonNull
        SourceType sourceType;

        @NonNull
        String source;

        public ImageLoaderInput(@NonNull SourceType sourceType, @NonNull String source) {
            // These checks enforce @NonNull at run time, since the annotation alone does not stop
            // a null argument.
            if (sourceType == null) {
                throw new NullPointerException("sourceType is marked @NonNull but is null");
            }
            if (source == null) {
                throw new NullPointerException("source is marked @NonNull but is null");
            }
            this.sourceType = sourceType;
            this.source = source;
        }

        /**
         * Private to the nested class, yet ImageLoader.load can call it because Java lets an outer
         * class reach its nested class's private members.
         */
        @NonNull
        private SourceType getSourceType() {
            return sourceType;
        }

        private void setSourceType(@NonNull SourceType sourceType) {
            if (sourceType == null) {
                throw new NullPointerException("sourceType is marked @NonNull but is null");
            }
            this.sourceType = sourceType;
        }

        private void setSource(@NonNull String source) {
            if (source == null) {
                throw new NullPointerException("source is marked @NonNull but is null");
            }
            this.source = source;
        }

        private static boolean canEqual(Object other) {
            return other instanceof ImageLoaderInput;
        }

        @NonNull
        private String getSource() {
            return source;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            // instanceof rejects null and other types, so equal inputs match in both source type
            // and source string.
            if (!(o instanceof ImageLoaderInput)) {
                return false;
            }
            ImageLoaderInput other = (ImageLoaderInput) o;
            SourceType thisSourceType = sourceType;
            SourceType otherSourceType = other.sourceType;
            if (thisSourceType == null ? otherSourceType != null : !thisSourceType.equals(otherSourceType)) {
                return false;
            }
            String thisSource = source;
            String otherSource = other.source;
            if (thisSource == null ? otherSource != null : !thisSource.equals(otherSource)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // 59를 곱하고 null 값에는 43을 사용하는 해시 계산입니다.
            final int prime = 59;
            int result = 1;
            // Starting from 1, each field folds in as result*59 plus its hash, with 43 used for
            // null; with both fields null the result would be (1*59+43)*59+43 = 6061.
            result = result * prime + (sourceType == null ? 43 : sourceType.hashCode());
            result = result * prime + (source == null ? 43 : source.hashCode());
            return result;
        }

        @Override
        public final String toString() {
            return "ImageLoader.Input(sourceType=" + sourceType + ", source=" + source + ")";
        }
    }
}
