package com.pridalio.android.pushsdk.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.util.ObjectOutputStreams;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 실제적으로 re-send를 시도하는 queue 객체 구현체 입니다.
 */
public final class ResendQueue {

    private static final String RESEND_FILE_NAME = "tc_push_resend.bin";
    private ResendThread resendThread;

    public static final class InstanceHolder {
        private static final ResendQueue INSTANCE = new ResendQueue();

        private InstanceHolder() {
        }

        public static ResendQueue getInstance() {
            return INSTANCE;
        }
    }

    private ResendQueue() {
    }

    private static ResendQueue getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Queue에 분석 정보 전송 요청을 등록한다.
     */
    public boolean addTask(@NonNull Context context, ResendTask resendTask) {
        // Tasks are appended to one file in the app's files directory and stay there until
        // loadTasks reads the file to its end.
        return writeObjects(getResendFile(context), resendTask);
    }

    /**
     * 재전송 스레드를 실행하여 Queue에 담긴 내용을 재전송한다.
     */
    public synchronized void startResend(@NonNull Context context) {
        // Only one resend thread runs at a time; a call made while it is running does nothing.
        if (null != resendThread && resendThread.running) {
            PushLogger.logDebug("Already start re-send thread");
            return;
        }

        // Loading deletes the file once it has been read, so tasks that fail again must be added
        // back with addTask.
        Queue<ResendTask> resendQueue = loadTasks(context);
        if (resendQueue.isEmpty()) {
            PushLogger.logDebug("ResendTask is nothing");
            return;
        }

        resendThread = new ResendThread(context, resendQueue);
        resendThread.start();
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static void deleteFile(File file) {
        if (!file.delete()) {
            PushLogger.logErrorMessage("Fail to delete " + file.getAbsolutePath() + " file");
        }
    }

    private static File getResendFile(Context context) {
        File filesDir = context.getFilesDir();
        return new File(filesDir, RESEND_FILE_NAME);
    }

    /**
     * 로컬에 저장했던 전송 정보중 전송 실패하여 Queue에 담았던 전송 정보를 복원한다.
     * 읽은 뒤에는 읽기가 중간에 실패해도 파일을 삭제한다.
     */
    synchronized Queue<ResendTask> loadTasks(Context context) {
        File file = getResendFile(context);

        Queue<ResendTask> result = new LinkedList<>();
        // A file that is missing or unreadable yields an empty queue, not an error.
        if (!file.exists() || !file.canRead()) {
            return result;
        }

        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = new FileInputStream(file);
            is = new ObjectInputStream(fis);
            Object object;
            // readObject does not return null at the end of a stream but throws EOFException, so
            // end of file is normally handled by that catch.
            while ((object = is.readObject()) != null) {
                // Objects of any other type in the file are skipped.
                if (object instanceof ResendTask) {
                    final ResendTask resendTask = (ResendTask) object;
                    PushLogger.logDebug("saved task=" + resendTask.toString());
                    result.add(resendTask);
                }
            }
            deleteFile(file);
        } catch (EOFException ignored) {
            // Reaching EOF counts as a full read, so the file is deleted.
            deleteFile(file);
        } catch (IOException e) {
            // On any other error the tasks read before the error are still returned, and the file
            // goes too, so they are not read and resent again.
            PushLogger.logError("Fail to read a " + file.getAbsolutePath() + " but result=" + result.size(), e);
            deleteFile(file);
        } catch (Exception e) {
            PushLogger.logError("Fail to read a " + file.getAbsolutePath() + " but result=" + result.size(), e);
            deleteFile(file);
        } finally {
            closeQuietly(is);
            closeQuietly(fis);
        }

        return result;
    }

    /**
     * 해당 파일에 객체를 영속화 시킨다.
     */
    private synchronized boolean writeObjects(File file, Serializable... objects) {
        // Appending needs a stream opened for appending, so a second stream header is not written
        // into the middle of the file.
        ObjectOutputStream os = ObjectOutputStreams.openForAppending(file);
        if (null == os) {
            return false;
        }

        try {
            // Only the first object is written; any further arguments are ignored, and calling
            // with no object throws and returns false.
            for (int i = 0; i <= 0; ++i) {
                os.writeObject(objects[i]);
            }
            return true;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(os);
        }
    }
}
