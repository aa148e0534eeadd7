/*
 * Fetches remote settings for the project and keeps them in a JSON file on external storage. It
 * also measures the latency to a list of URLs and sends the results as a JSON array through the
 * transport's connector. fetchSettings downloads the settings, stores the enable flags and URL
 * list, and writes them to the file; if the download or parsing fails, it reads the three status
 * flags back from the file instead. run, executed as a thread, sends performance reports only when
 * fetched settings enabled the feature and supplied a URL array, so fetchSettings must run first
 * with settingsUrl set. The HTTP helpers keep their connection in shared fields, and sendMessage,
 * fetchSettings and sendPerformanceReports all synchronize on this instance.
 */
package com.pridalio.android.logncrash.internal;

import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkInsightSender extends Thread {
    /**
     * Both paths are built in the constructor as <external
     * storage>/logncrashAndroid/<projectName>/lnc_settings.data.
     */
    private String settingsDir = "";
    private String settingsFilePath = "";

    /**
     * Set only by fetchSettings from a parsed server response; together with urlArray it decides
     * whether run does any work.
     */
    private boolean networkInsightsEnabled;

    /**
     * These flags are reset to true by loadSettings, then overwritten from the settings file or
     * the server response.
     */
    public boolean logEnabled;
    public boolean sessionEnabled;
    public boolean crashEnabled;
    public String settingsUrl;

    /**
     * Non-null only after a server response has been parsed, so run does nothing before that.
     */
    private JSONArray urlArray;

    private boolean initialized = false;

    /**
     * performanceSize is the URL count when a report run starts. sentCount counts the URLs handled
     * so far and decides whether a comma follows each JSON entry.
     */
    public int performanceSize;
    public int sentCount;
    public LogRecord config = null;
    private String sessionId;
    private NeloTransport transport = null;
    /**
     * URLs to measure: fetchSettings fills the list and saveSettings writes it to the settings
     * file.
     */
    LinkedList urls = null;

    /**
     * Used by the request helpers, each of which disconnects its connection when done.
     */
    private HttpsURLConnection httpsConnection = null;
    private HttpURLConnection httpConnection = null;

    /**
     * Creates the network insight sender.
     *
     * @param logRecord log configuration
     * @param transport transport used for sending the results
     * @param sessionId session id put on each created event
     */
    NetworkInsightSender(final LogRecord logRecord, final NeloTransport transport, final String sessionId) {
        // Only stores references and builds paths; nothing is read or fetched until fetchSettings
        // or run is called.
        this.config = logRecord;
        this.transport = transport;
        this.sessionId = sessionId;

        this.settingsDir = Environment.getExternalStorageDirectory() + File.separator + "logncrashAndroid" + File.separator + logRecord.projectName;
        this.settingsFilePath = settingsDir + File.separator + "lnc_settings.data";
        String pathMessage = "NetworkInsight File Path : " + settingsFilePath;
    }

    /**
     * Resets the three flags to true, then overwrites them from the settings file if it exists. A
     * missing key stops the reading, so the keys before it still apply and the rest stay true. For
     * example, a file without crashStatus applies logStatus and sessionStatus and keeps
     * crashEnabled true.
     */
    private void loadSettings() {
        logEnabled = true;
        sessionEnabled = true;
        crashEnabled = true;

        try {
            JSONObject jsonObject;
            String jsonString;

            File settingData = new File(settingsFilePath);
            String setLogMessage = "[networkInsight] setDefault file path : " + settingsFilePath;

            if (settingData.exists()) {
                jsonString = readFile(settingData);
                jsonObject = new JSONObject(jsonString);
                logEnabled = jsonObject.getBoolean("logStatus");
                sessionEnabled = jsonObject.getBoolean("sessionStatus");
                crashEnabled = jsonObject.getBoolean("crashStatus");
            }
        } catch (Exception e) {
            String setLogMessage = "[networkInsight] setDefault Exception : " + e.toString();
        }

        String logMessage = "[networkInsight] logStatus : " + logEnabled;
        String sessionMessage = "[networkInsight] sessionStatus : " + sessionEnabled;
        String crashMessage = "[networkInsight] crashStatus : " + crashEnabled;
    }

    /**
     * Rewrites the file from scratch: it creates the directory if needed, deletes any old file and
     * creates an empty one before writing. If the old file cannot be deleted, it falls back to
     * loadSettings, which replaces the in-memory flags with the file's values. All errors are
     * logged and swallowed.
     */
    private void saveSettings() {
        try {
            File settingDataParent = new File(settingsDir);
            if (!settingDataParent.isDirectory())
                settingDataParent.mkdirs();

            File settingFile = new File(settingsFilePath);

            if (settingFile.exists())
                settingFile.delete();

            if (settingFile.exists()) {
                Log.e("LOGNCRASH", "[networkInsight] delete failed. setDefaultSetting");
                loadSettings();
                return;
            }

            settingFile.createNewFile();

            if (settingFile.exists()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("logStatus", logEnabled);
                jsonObject.put("sessionStatus", sessionEnabled);
                jsonObject.put("crashStatus", crashEnabled);
                // loadSettings reads back only the three status keys; the feature flag and URL
                // list are taken from the server response instead.
                jsonObject.put("networkInSightsStatus", networkInsightsEnabled);
                JSONArray jsonArray = new JSONArray();

                for (int index = 0; index < urls.size(); index++)
                    jsonArray.put(urls.get(index));

                jsonObject.put("urls", jsonArray);
                writeFile(settingFile, jsonObject.toString().getBytes());
            }
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[networkInsight] saveSettingsAPI set Recreate failed : " + e.toString());
        }
    }

    /**
     * Returns true even when nothing is written because the file is missing or bytes is null; only
     * an exception gives false.
     */
    private boolean writeFile(File file, byte[] bytes) {
        if (file != null && file.exists() && bytes != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                String text = new String(bytes);
                fos.write(bytes);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                Log.e("LOGNCRASH", "[networkInsight] FileOutputStream ERROR : " + e.toString());
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the file with one read call into a buffer sized from file.length() and decodes it with
     * the platform default charset. Returns empty text for a null or missing file and null on any
     * error.
     */
    private String readFile(File file) {
        String text = "";
        FileInputStream fis;
        byte[] bytes;
        int readByte = 0;

        if (file != null && file.exists()) {
            try {
                fis = new FileInputStream(file);
                bytes = new byte[(int) file.length()];
                readByte = fis.read(bytes);
                fis.close();
                text = new String(bytes);
            } catch (Exception e) {
                String exception = "[networkInsight] read Exception : " + e.toString();
                return null;
            }
        }
        return text;
    }

    /**
     * Mode 0 makes sendMessage return the response body. The response is expected to have
     * result.log, result.session, result.crash and result.networkinsights, each with an enable
     * flag, and networkinsights also has urls. The flags are set one by one, so a parse error
     * partway through keeps the server values assigned so far until loadSettings resets and
     * reloads the three status flags. An empty response goes straight to the file.
     */
    public final synchronized void fetchSettings() {

        JSONObject jsonObject;
        String response;

        response = sendMessage(this.settingsUrl, 0);

        if (response != null && !response.isEmpty()) {
            String message = "[networkInsight] SettingServerResponse : " + response;

            try {
                jsonObject = new JSONObject(response);
                logEnabled = jsonObject.getJSONObject("result").getJSONObject("log").getBoolean("enable");
                sessionEnabled = jsonObject.getJSONObject("result").getJSONObject("session").getBoolean("enable");
                crashEnabled = jsonObject.getJSONObject("result").getJSONObject("crash").getBoolean("enable");
                networkInsightsEnabled = jsonObject.getJSONObject("result").getJSONObject("networkinsights").getBoolean("enable");
                // urls is read as a string and parsed again, so it is accepted whether the server
                // sends a JSON array or text that holds one.
                urlArray = new JSONArray(jsonObject.getJSONObject("result").getJSONObject("networkinsights").getString("urls"));

                for (int index = 0; index < urlArray.length(); index++) {
                    try {
                        // Entries are appended without clearing urls first, so URLs from earlier
                        // fetches stay queued.
                        urls.offer(urlArray.getString(index));
                    } catch (Exception e) {
                        Log.e("LOGNCRASH", "[networkInsight] performance_array " + e.getMessage());
                    }
                }

                // Reached only when every field above was parsed.
                saveSettings();
            } catch (JSONException e) {
                String exception = "[networkInsight] server response json parsing failed : " + e.toString();
                loadSettings();
            }
        } else {
            loadSettings();
        }
    }

    /**
     * Joins the collector address A with a path and the project name P, giving A/v2/P/logsconf.
     * One specific collector address gets an extra segment instead: A/v2/settings/P/logsconf.
     * collectorAddress must not be null.
     */
    public final String buildSettingsUrl(final String collectorAddress) {
        String url;

        if (collectorAddress.equals("http://203.0.113.10:10092")) {
            url = collectorAddress + "/v2/settings/";
        } else {
            url = collectorAddress + "/v2/";
        }

        url += this.config.projectName + "/logsconf";

        return url;
    }

    private synchronized void sendPerformanceReports() {
        String jsonString = "[";
        performanceSize = urls.size();

        String network = "[networkInsight] performance size : " + performanceSize;
        for (int index = 0; index < urls.size(); index++) {
            try {
                String url = (String) urls.get(index);
                sentCount++;
                SystemClock.sleep(500); // pause between measurements
                String result = sendMessage(url, 1);

                try {
                    NeloEvent event = new NeloEvent("NETWORKINSIGHTS LOG", "INFO", "NETWORKINSIGHTS", config.logSource, config, sessionId);
                    if (event.fields == null) {
                        event.fields = new HashMap();
                    }

                    event.putField("NIVersion", "1.1.0");
                    event.putField("Latency", result.split(" ")[1]);
                    event.putField("Url", url);
                    event.putField("Status", result.split(" ")[0]);

                    String cachePut = "sysPut url : " + url;
                    jsonString += eventToJson(event);
                    // sentCount has already been incremented for this URL. For example, with three
                    // URLs and sentCount starting at 0, the first two entries get a comma and the
                    // last does not.
                    if (this.sentCount < urls.size()) {
                        jsonString += ",";
                    }
                    continue;
                } catch (Exception e) {
                    Log.e("LOGNCRASH", "[networkInsight] performance_measurement error : " + e);
                    continue;
                }
            } catch (Exception e) {
                // failed entry is counted once more below
            }
            sentCount++;
        }
        jsonString += "]";

        // "[]" is two bytes, so a run that produced no entries sends nothing.
        if (jsonString.getBytes().length > 2) {
            NeloTransport sender = this.transport;
            Connector connector = null;
            try {
                connector = sender.connectorFactory.getConnector();
                if (connector != null && !jsonString.isEmpty()) {
                    connector.send(jsonString);
                } else {
                    Log.e("LOGNCRASH", "[NeloHttpTransport] get connector failed : " + sender.config.collectorAddr + ":" + sender.config.collectorPort);
                }
            } catch (Exception e) {
                Log.e("LOGNCRASH", "[NeloHttpTransport] connectorFactory connection Exception : " + e.toString());
            }
            // The connector is closed whether or not the send succeeded.
            if (connector != null) {
                connector.close();
            }
        }
    }

    /**
     * Flattens an event into one JSON object. Fixed event, settings and device fields go in first,
     * then every entry of event.fields, which replaces a fixed key of the same name. logSource
     * comes from the transport, not from the event. putIfValid drops null or empty values, so
     * unset settings leave their key out, and any exception gives "{}".
     */
    private String eventToJson(NeloEvent event) {
        JSONObject obj;
        HashMap<String, String> json = new HashMap<String, String>();
        try {
            putIfValid(json, "body", event.body);
            putIfValid(json, "SessionID", event.sessionId);
            putIfValid(json, "logSource", transport.getLogSource());
            putIfValid(json, "logType", event.logType);
            putIfValid(json, "logLevel", event.logLevel);
            putIfValid(json, "projectName", config.projectName);
            putIfValid(json, "logVersion", "v2");
            putIfValid(json, "projectVersion", config.projectVersion);
            putIfValid(json, "host", NetworkUtils.getHostName(config.context));
            putIfValid(json, "NetworkType", NetworkUtils.getNetworkType(config.context));
            putIfValid(json, "UserID", config.userId);
            putIfValid(json, "DeviceID", config.deviceId);
            putIfValid(json, "SdkVersion", "android-sdk-2.6.3");
            putIfValid(json, "DeviceModel", Build.MODEL);

            putIfValid(json, "Platform", "Android " + android.os.Build.VERSION.RELEASE);

            // 국가코드
            putIfValid(json, "CountryCode", transport.countryCode);

            // 통신사
            putIfValid(json, "Carrier", transport.carrier);
            putIfValid(json, "sendTime", String.valueOf(config.sendTime));

            // SymMethod and CrashStyle are added only for CRASH and HANDLED events.
            if (event.logType != null) {
                if (event.logType.equals("CRASH") || event.logType.equals("HANDLED")) {
                    putIfValid(json, "SymMethod", this.config.symMethod);
                    putIfValid(json, "CrashStyle", this.config.crashStyle);
                }
            }

            if (event.fields == null) {
                event.fields = new HashMap<String, String>();
            }

            Iterator<Map.Entry<String, String>> iter = event.fields.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, String> pair = iter.next();
                putIfValid(json, pair.getKey(), pair.getValue());
            }
            obj = new JSONObject(json);
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[NeloEventToJSONString] Could not parse malformed JSON : " + e);
            json.clear();
            obj = new JSONObject(json);
        }
        return obj.toString();
    }

    private synchronized String sendMessage(String url, int mode) {
        String responseText = "";

        if (url.contains("http://")) {
            responseText = requestHttpPerformance(url, mode);
        } else if (url.contains("https://")) {
            responseText = requestHttpsPerformance(url, mode);
        }

        final String ONLY_SLOW_REQ_MONITORING = "[networkInsight] SendMessage result : " + responseText;
        return responseText;
    }

    /**
     * The timing covers only connect(), not reading the response. Any exception, such as a 20 s
     * timeout or a URL that does not give an HTTPS connection, gives "-400 10000". In mode 0 an
     * error status makes getInputStream throw, which leads to the same result.
     */
    private String requestHttpsPerformance(final String aUrl, int mode) {
        String text = "";

        URL url;
        long currentTime, rtt;

        try {
            url = new URL(aUrl);
            httpsConnection = (HttpsURLConnection) url.openConnection();

            httpsConnection.setRequestMethod("GET");
            httpsConnection.setConnectTimeout(20000);
            httpsConnection.setReadTimeout(20000);

            currentTime = System.currentTimeMillis();
            httpsConnection.connect();
            rtt = System.currentTimeMillis() - currentTime;

            int responseCode = httpsConnection.getResponseCode();

            if (mode == 0) {
                InputStream is = httpsConnection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[1024];

                while ((nRead = is.read(data, 0, data.length)) != -1) {
                    baos.write(data, 0, nRead);
                }

                byte[] sslret = baos.toByteArray();
                text = new String(sslret);
            } else {
                String responseTime = String.valueOf((int) rtt);
                text = Integer.toString(httpsConnection.getResponseCode()) + " " + responseTime;
            }
        } catch (Exception e) {
            String responseTime = "10000";
            text = "-400 " + responseTime;
            Log.e("LOGNCRASH", "[initPerformance] MalformedURLException occur : " + e.getMessage());
        }

        if (httpsConnection != null) {
            httpsConnection.disconnect();
        }
        return text;
    }

    /**
     * Works like the HTTPS helper but with 10 s timeouts; the result format and the "-400 10000"
     * failure value are the same.
     */
    private String requestHttpPerformance(final String aUrl, int mode) {

        String text = "";
        URL url;
        long currentTime, rtt;

        try {
            url = new URL(aUrl);

            httpConnection = (HttpURLConnection) url.openConnection();

            if (httpConnection != null) {
                httpConnection.setRequestMethod("GET");
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(10000);

                currentTime = System.currentTimeMillis();
                httpConnection.connect();
                rtt = System.currentTimeMillis() - currentTime;

                // Connection check
                int responseCode = httpConnection.getResponseCode();

                if (mode == 0) {
                    InputStream is = httpConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[1024];

                    while ((nRead = is.read(data, 0, data.length)) != -1) {
                        baos.write(data, 0, nRead);
                    }

                    byte[] ret = baos.toByteArray();
                    text = new String(ret);
                } else {
                    String responseTime = String.valueOf((int) rtt);
                    text = Integer.toString(httpConnection.getResponseCode()) + " " + responseTime;
                }
            } else {
                Log.e("LOGNCRASH", "[initPerformance] httpURLConnection failed");
            }

        } catch (Exception e) {
            String responseTime = "10000";
            text = "-400 " + responseTime;
            Log.e("LOGNCRASH", "[initPerformance] MalformedURLException occur : " + e.getMessage());
        }

        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        return text;
    }

    /**
     * Skips null or empty keys and values, so an empty value never replaces one already stored
     * under that key.
     */
    private static void putIfValid(HashMap<String, String> hashMap, String key, String value) {
        if (hashMap == null)
            return;

        if (key == null || key.isEmpty())
            return;

        if (value == null || value.isEmpty())
            return;

        hashMap.put(key, value);
    }

    @Override
    public final void run() {

        // Without a prior successful fetchSettings, both conditions stay unmet and the thread ends
        // at once.
        if (networkInsightsEnabled && urlArray != null) {
            sendPerformanceReports();
        }
    }
}
