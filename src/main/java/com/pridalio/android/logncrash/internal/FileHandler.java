/*
 * Saves events to a text file on external storage and reloads them into the outgoing queue of
 * LogQueue. appendLogLine writes each JSON object followed by a comma. readEventsFromFile later
 * strips the final comma, wraps the text in brackets, parses it as a JSON array and rebuilds one
 * NeloEvent per element. The queue, paths, host, directory name and append counter are static, so
 * each new instance overwrites them for all instances. Saving and loading are skipped when
 * external storage is not mounted or the directory cannot be created.
 */
package com.pridalio.android.logncrash.internal;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FileHandler {
    private boolean disabled;
    private boolean initialized;
    private static LogQueue logQueue;
    private static String dirPath = "";
    private static String filePath = "";
    /**
     * Counts successful appends across all instances; appendLogLine refuses lines once this
     * reaches 2000.
     */
    private static int writtenCount;
    private static String host = "";
    private static String logDirName = "";

    FileHandler(Context context, LogQueue logQueue, String host, String logDir) {
        this.disabled = false;
        this.initialized = false;
        this.logQueue = logQueue;
        this.host = host;
        this.logDirName = logDir;
        // The storage state must be the mounted value. The path then becomes external
        // root/logncrashAndroid/logDir/lnc_android_log.txt.
        if (!this.disabled && Environment.getExternalStorageState().equals("mounted")) {
            this.dirPath = Environment.getExternalStorageDirectory() + File.separator + "logncrashAndroid" + File.separator + logDir;
            this.filePath = this.dirPath + File.separator + "lnc_android_log.txt";
            File extDir = new File(this.dirPath);
            if (!extDir.isDirectory()) {
                // If mkdirs fails the handler stays disabled, so later appends and loads return
                // false.
                if (!extDir.mkdirs()) {
                    this.disabled = true;
                }
            }
        } else {
            this.disabled = true;
        }
    }

    private static File createFile(String filePath) {
        File logFile = new File(filePath);
        try {
            // If createNewFile returns false because the file already exists, the method still
            // returns the File; only an IOException yields null.
            logFile.createNewFile();
        } catch(IOException e) {
            Log.e("LOGNCRASH", "[FileHandler] file createNew Failed : " + e.toString());
            return null;
        }

        return logFile;
    }

    final boolean appendLogLine(String line) {
        if (this.disabled) {
            return false;
        }

        // The cap is checked before the null check and before any file access.
        if (writtenCount >= 2000) {
            return false;
        }

        if (line == null) {
            return false;
        }

        File logFile = new File(this.filePath);

        if(!logFile.exists()) {
            if (null == createFile(this.filePath))
                return false;
        }

        try (FileOutputStream outputStream = new FileOutputStream(logFile, true)) {
            OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream);
            // The trailing comma is the separator the reader relies on: after three appends the
            // file holds {a},{b},{c}, and the reader turns this into [{a},{b},{c}].
            streamWriter.append(line + ",");
            streamWriter.flush();
            streamWriter.close();
            outputStream.close();
            writtenCount++;
        } catch(Throwable ex) {
            Log.e("LOGNCRASH", "Could not parse malformed JSON");
            return false;
        }

        String str = "FileCount : " + writtenCount;

        return true;
    }

    final boolean loadSavedEvents(LogRecord config) {
        if (this.disabled){
            return false;
        }

        // The result of the read is ignored, so this returns true whenever the handler is enabled,
        // even if the file is missing or fails to parse.
        readEventsFromFile(config, this.filePath);

        return true;
    }

    private boolean readEventsFromFile(LogRecord config, String filePath) {
        File input = new File(filePath);
        if(!input.exists()) {
            return false;
        }

        String returnStr = "";
        try (FileInputStream inputStream = new FileInputStream(input)) {
            // The buffer is sized from the file length and filled by a single read call, then
            // decoded with the platform charset.
            byte[] buff = new byte[(int)input.length()];
            inputStream.read(buff);
            returnStr = new String(buff);
            inputStream.close();

            if (returnStr.length() == 0) {
                return false;
            }
        } catch (Throwable e) {
            Log.e("LOGNCRASH", "[FileHander] File Read Failed");
            return false;
        }

        // The file is deleted before parsing, so a later load finds nothing whether or not the
        // parse below succeeds.
        if (input.exists())
            input.delete();

        // Removes the last character, which is the comma appendLogLine wrote after the final
        // object, before the text is wrapped in brackets.
        returnStr = returnStr.substring(0, returnStr.length() - 1);
        returnStr = "[" + returnStr + "]";
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(returnStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element makes keys() throw. The outer catch then ends the whole
                // loop, so the remaining elements are skipped.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                Iterator keyIterator = jsonObject.keys();

                LogRecord record = new LogRecord();
                HashMap extraFields = new HashMap();
                String body = "";
                String logLevel = "";
                // Collector address and port come from the current config, not from the saved
                // line.
                record.collectorAddr = config.collectorAddr;
                record.collectorPort = config.collectorPort;

                while(keyIterator.hasNext()) {
                    String key = (String)keyIterator.next();
                    // getString turns numbers and booleans into text, so every saved value is
                    // handled as a string.
                    String value = jsonObject.getString(key);
                    if (key.equals("logVersion")) {
                        record.logVersion = value;
                    } else if (key.equals("userId")) {
                        record.userId = value;
                    } else if (key.equals("SessiodID")) {
                        record.sessionId = value;
                    } else if (key.equals("DeviceID")) {
                        record.deviceId = value;
                    } else if (key.equals("projectName")) {
                        record.projectName = value;
                    } else if (key.equals("projectVersion")) {
                        record.projectVersion = value;
                    } else if (key.equals("logType")) {
                        record.logType = value;
                    } else if (key.equals("logSource")) {
                        record.logSource = value;
                    } else if (key.equals("NetworkType")) {
                        record.networkType = value;
                    } else if (key.equals("host")) {
                        // The saved host is discarded. The record gets the current host only when
                        // one was given; otherwise its host stays unset.
                        if (host != null && !host.equals("")) {
                            record.host = host;
                        }
                        continue;
                    } else if (key.equals("SdkVersion")) {
                        record.sdkVersion = value;
                    } else if (key.equals("DeviceModel")) {
                        record.deviceModel = value;
                    } else if (key.equals("Platform")) {
                        record.platform = value;
                    } else if (key.equals("SymMethod")) {
                        record.symMethod = value;
                    } else if (key.equals("CrashStyle")) {
                        record.crashStyle = value;
                    } else if (key.equals("CountryCode")) {
                        record.countryCode = value;
                    } else if (key.equals("Carrier")) {
                        record.carrier = value;
                    } else if (key.equals("sendTime")) {
                        // The saved send time is replaced by the time of reloading.
                        record.sendTime = String.valueOf(System.currentTimeMillis());
                    } else if (key.equals("body")) {
                        body = value;
                    } else if (key.equals("logLevel")) {
                        logLevel = value;
                    } else {
                        // Any key not matched above is kept and copied onto the event as a field.
                        extraFields.put(key, value);
                    }
                }

                // Building the event also stamps record.sendTime with the current time.
                NeloEvent event = new NeloEvent(body, logLevel, record.logType, record.logSource, record, record.sessionId);
                Iterator iterator = extraFields.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry)iterator.next();
                    event.putField((String)pair.getKey(), (String)pair.getValue());
                }

                // These are put after the extra fields, so they override an extra field with the
                // same name. putField skips empty values, so an unset record field leaves the
                // extra value in place.
                event.putField("NetworkType", record.networkType);
                event.putField("SymMethod", record.symMethod);
                event.putField("CrashStyle", record.crashStyle);
                event.putField("SdkVersion", record.sdkVersion);
                event.putField("CountryCode", record.countryCode);
                event.putField("Carrier", record.carrier);
                event.putField("logVersion", record.logVersion);
                event.putField("Platform", record.platform);
                event.putField("DeviceModel", record.deviceModel);
                // Reloaded events go to the outgoing queue, which LogSendThread drains in its
                // startup bulk phase.
                logQueue.offerOutgoing(event);
            }
        } catch(Throwable ex) {
            // A parse failure logs the full rebuilt text. Events queued before the failure stay
            // queued.
            Log.e("LOGNCRASH", "Could not parse malformed JSON : " + returnStr);
        }

        return true;
    }
}
