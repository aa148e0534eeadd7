/*
 * Opens a file so serialized objects can be appended across sessions and the whole file still
 * reads back as one object stream. A new file gets the normal stream header; an existing one is
 * opened in append mode with the header suppressed. Returns null if the file cannot be opened, and
 * the caller closes the stream.
 */
package com.pridalio.android.pushsdk.util;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class ObjectOutputStreams {
    static final class AppendingObjectOutputStream extends ObjectOutputStream {
        private AppendingObjectOutputStream(OutputStream out) throws IOException {
            super(out);
        }

        @Override
        protected final void writeStreamHeader() throws IOException {
            // Appending to an existing stream: write a reset marker instead of a second header
            reset();
        }
    }

    @Nullable
    public static ObjectOutputStream openForAppending(File file) {
        try {
            if (file.exists()) {
                return new AppendingObjectOutputStream(new FileOutputStream(file, true));
            } else {
                return new ObjectOutputStream(new FileOutputStream(file));
            }
        } catch (IOException ex) {
            return null;
        }
    }

    private ObjectOutputStreams() {

    }
}
