/*
 * Loads localized UI strings from the raw resource "localizedstring", a JSON object that maps
 * language codes to key-to-text maps, and exposes the chosen language as a LanguageSet with fixed
 * fields. initialize creates the single instance. Its constructor parses the resource into a
 * StringTable and then picks a language through setLanguage, which tries codes in turn through
 * trySetLanguage until StringTable has one. The chosen LanguageSet is kept in a static field that
 * getLanguageSet returns, and setDisplayLanguageCode replaces it later through the same fallback
 * path. Any missing text shows as "-" instead of failing.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DisplayLanguage {

    private static final String TAG = "DisplayLanguage";

    /**
     * Passed to getIdentifier as name and type, so the file is looked up as the raw resource
     * "localizedstring" in the app's own package.
     */
    private static final String GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME = "localizedstring";
    private static final String GAMEBASE_RAW_DIR_NAME = "raw";

    private StringTable displayStringTable;
    /**
     * Assigned in the constructor, so it is non-null once initialize has run. getInstance and
     * getLanguageSet only log an error while it is still null.
     */
    private static DisplayLanguage instance;
    /**
     * The current language's texts. trySetLanguage replaces it each time the display code actually
     * changes, and it stays null if no language could ever be set.
     */
    private static LanguageSet languageSet;

    private String consoleLanguageCode;
    private String configurationLanguageCode;
    private String displayLanguageCode;
    /**
     * Cached device code; while it is null or empty, getDeviceLanguageCode reads it again from
     * LocaleUtil.
     */
    private String deviceLanguageCode;

    /**
     * The last code setLanguage tries, and the table StringTable prefers as the base for default
     * texts.
     */
    private static final String DEFAULT_DISPLAY_LANGUAGE_CODE = Code.English;

    /**
     * Codes are matched against the JSON keys as exact, case-sensitive strings, so a table keyed
     * "zh-cn" would not match Chinese_Simplified.
     */
    public static class Code {
        public static final String English = "en";
        public static final String Chinese_Simplified = "zh-CN";
        public static final String Indonesian = "id";
        public static final String Malay = "ms";
        public static final String Vietnamese = "vi";
        public static final String Thai = "th";
        public static final String Spanish = "es";
        public static final String Portuguese = "pt";
        public static final String Russian = "ru";
        public static final String French = "fr";
        public static final String German = "de";
        public static final String Italian = "it";
        public static final String Finish = "fi";
        public static final String Japanese = "ja";
        public static final String Korean = "ko";
    }

    /**
     * Holds every parsed language table and builds LanguageSets from them, filling keys a language
     * lacks from a default table.
     */
    public class StringTable {
        /**
         * Built lazily by buildDefaultTexts on the first createLanguageSet call, then reused for
         * every later language.
         */
        Map<String, String> defaultTexts;
        /**
         * Null when the resource could not be found or parsed; hasLanguage and createLanguageSet
         * both check for this.
         */
        Map<String, Map<String, String>> languageTables;

        public StringTable(Activity activity) {
            String packageName = activity.getApplicationContext().getPackageName();
            Resources resources = activity.getResources();

            // getIdentifier returns 0 when there is no such resource. openRawResource then throws
            // Resources.NotFoundException, which is caught below, so languageTables stays null.
            int resId = resources.getIdentifier(GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME,
                    GAMEBASE_RAW_DIR_NAME, packageName);
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            Reader reader = null;

            try {
                inputStream = resources.openRawResource(resId);
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader);

                // The anonymous TypeToken subclass keeps the nested generic type, so Gson builds
                // maps of string maps instead of untyped objects.
                Type type = new TypeToken<Map<String, Map<String, String>>>() {}.getType();
                // Reads the outer instance's gson field, so the DisplayLanguage constructor must
                // create gson before initFromJson builds this table.
                languageTables = gson.fromJson(reader, type);

            } catch (JsonSyntaxException e) {
                Logger.e(TAG, "Json Syntax exception - " + GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME);
            } catch (Resources.NotFoundException e) {
                Logger.e(TAG, "file not found - " + GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception occured while closing Reader");
                    }
                }

                if (null != inputStreamReader) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "Exception occured "
                                + "while closing InputStreamReader");
                    }
                }

                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "Exception occured "
                                + "while closing InputStream");
                    }
                }
            }

        }

        /**
         * Takes the English table, or, if there is none, whichever table the map's iterator yields
         * first. It then copies that table so defaultTexts is a map separate from the parsed one.
         */
        private void buildDefaultTexts() {
            defaultTexts = languageTables.get(DEFAULT_DISPLAY_LANGUAGE_CODE);
            if (defaultTexts == null) {
                defaultTexts = languageTables.entrySet().iterator().next().getValue();
            }

            defaultTexts = new HashMap<String, String>(defaultTexts);
        }

        /**
         * For "ko", this copies the default English texts and overlays the Korean table. A key
         * found only in English then shows English text, and a key found in neither reads "-" in
         * the LanguageSet. trySetLanguage only passes codes that hasLanguage has accepted.
         */
        public LanguageSet createLanguageSet(String languageCode) {
            if (languageTables == null) {
                Log.e(TAG, "Display Language Object was not created."
                        + " Language Setting is failed.");
                // With no parsed tables, every field of the returned set reads "-".
                return new LanguageSet(null);
            }

            if (defaultTexts == null) {
                buildDefaultTexts();
            }

            Map<String, String> texts = new HashMap<String, String>(defaultTexts);
            texts.putAll(languageTables.get(languageCode));

            return new LanguageSet(texts);
        }

        /**
         * An exact key lookup that returns false when parsing failed.
         */
        public boolean hasLanguage(String languageCode) {
            if (languageTables == null) {
                return false;
            }

            return languageTables.containsKey(languageCode);
        }
    }

    /**
     * Keys looked up in each language table. Each constant's string equals its own name, and
     * LanguageSet reads one field per constant.
     */
    private enum ResourceKey {
        common_ok_button("common_ok_button"),
        common_cancel_button("common_cancel_button"),
        common_close_button("common_close_button"),
        common_positive_button("common_positive_button"),
        common_negative_button("common_negative_button"),
        common_show_detail_button("common_show_detail_button"),
        common_show_detail_message("common_show_detail_message"),
        common_error_label("common_error_label"),
        common_notice_title("common_notice_title"),
        ban_title("ban_title"),
        ban_detailpage_title("ban_detailpage_title"),
        ban_detailpage_cs_guide_message("ban_detailpage_cs_guide_message"),
        ban_user_message("ban_user_message"),
        ban_description_label("ban_description_label"),
        ban_user_id_label("ban_user_id_label"),
        ban_reason_label("ban_reason_label"),
        ban_date_label("ban_date_label"),
        ban_cs_label("ban_cs_label"),
        ban_permanent_label("ban_permanent_label"),
        launching_maintenance_title("launching_maintenance_title"),
        launching_maintenance_message("launching_maintenance_message"),
        launching_update_required_title("launching_update_required_title"),
        launching_update_recommended_title("launching_update_recommended_title"),
        launching_update_now_label("launching_update_now_label"),
        launching_update_later_label("launching_update_later_label"),
        launching_blocked_user_title("launching_blocked_user_title"),
        launching_service_closed_title("launching_service_closed_title"),
        server_push_kickout_message("server_push_kickout_message"),
        android_launching_market_app_not_exist_message
                ("android_launching_market_app_not_exist_message");

        private final String resourceKey;

        ResourceKey(String key) {
            resourceKey = key;
        }

        public String getKey() {
            return resourceKey;
        }
    }

    /**
     * Shown in place of any text whose key is missing, including every field of an empty
     * LanguageSet.
     */
    private final String PARSING_ERROR_STRING = "-";

    private Gson gson = null;

    /**
     * The order matters. instance is assigned first, then gson is created because StringTable
     * reads it, then the tables are parsed, and only after that is the language set, because
     * trySetLanguage needs displayStringTable.
     */
    private DisplayLanguage(Activity activity, String configurationLC) {
        Logger.d(TAG, "DisplayLanguage - Create Instance.");

        instance = this;

        gson = new GsonBuilder().setPrettyPrinting().create();

        initFromJson(activity);

        setConfigurationLanguageCode(configurationLC);
        // Starts with the configured language, then falls back to the device language, then English.
        setLanguage(configurationLC);
    }

    private LanguageSet getEmptyLanguageSet() {
        return new LanguageSet(null);
    }

    /**
     * Logs and returns null when initialize has not run.
     */
    public static synchronized DisplayLanguage getInstance() {
        if (instance == null) {
            Logger.e(TAG, "DisplayLanguage.getInstance() is null. Please initialize first.");
        }
        return instance;
    }

    /**
     * Handles two cases differently. With no instance it returns null. With an instance whose
     * language could not be set, it returns an empty set whose fields all read "-", and caches
     * that set in languageSet so later calls reuse it.
     */
    public static LanguageSet getLanguageSet() {
        if (instance == null) {
            Logger.e(TAG, "DisplayLanguage is not initialized.");
            return null;
        }

        if (languageSet == null) {
            Logger.e(TAG, "DisplayLanguage is not initialized.");
            languageSet = instance.getEmptyLanguageSet();
        }

        return languageSet;
    }

    private void initFromJson(Activity activity) {
        displayStringTable = new StringTable(activity);
    }

    /**
     * Only the first call creates the instance; later calls, even with another activity or code,
     * are ignored. setDisplayLanguageCode is the way to change the language afterwards.
     */
    public static void initialize(Activity activity, String configurationLC) {
        Logger.d(TAG, "initialize.");
        if (instance == null) {
            new DisplayLanguage(activity, configurationLC);
        }
    }

    /**
     * Each step ends the chain when it succeeds. If all three fail, languageSet keeps its previous
     * value, which is null on the first run.
     */
    private void setLanguage(String languageCode) {

        if (trySetLanguage(languageCode) == false) {
            Logger.w(TAG, "try device language code : " + getDeviceLanguageCode());
            if (trySetLanguage(getDeviceLanguageCode()) == false) {
                Logger.w(TAG, "try default language code : " + DEFAULT_DISPLAY_LANGUAGE_CODE);
                if (trySetLanguage(DEFAULT_DISPLAY_LANGUAGE_CODE) == false) {
                    Logger.e(TAG,
                            "trySet DEFAULT_DISPLAY_LANGUAGE_CODE failed : " +
                                    DEFAULT_DISPLAY_LANGUAGE_CODE);
                }
            }
        }
    }

    /**
     * Returns false for null, for a code missing from the tables, or when no table was built. A
     * code equal to the current display code returns true without rebuilding, so calling with "ja"
     * twice builds the Japanese set only once.
     */
    private boolean trySetLanguage(String languageCode) {
        Logger.d(TAG, "trySetLanguage " + languageCode);
        if (languageCode == null) {
            return false;
        }

        if (displayStringTable == null || displayStringTable.hasLanguage(languageCode) == false) {
            Logger.d(TAG, "trySet languageCode failed : " + languageCode);

            return false;
        }

        if (displayLanguageCode != null && displayLanguageCode.equals(languageCode)) {
            return true;
        }

        Log.d(TAG, String.format("setLanguage : %s to %s", displayLanguageCode, languageCode));

        displayLanguageCode = languageCode;

        // Builds a new LanguageSet, so anyone still holding the old set keeps the old texts.
        languageSet = displayStringTable.createLanguageSet(languageCode);

        return true;
    }

    public String getConfigurationLanguageCode() {
        return configurationLanguageCode;
    }

    public String getConsoleLanguageCode() {
        return consoleLanguageCode;
    }

    /**
     * Reads LocaleUtil only while the cache is null or empty, so a code stored with
     * setDeviceLanguageCode takes precedence over the locale.
     */
    public String getDeviceLanguageCode() {
        if (TextUtils.isEmpty(deviceLanguageCode)) {
            deviceLanguageCode = LocaleUtil.getLanguage();
        }
        Logger.v(TAG, "DeviceLanguage code: " + deviceLanguageCode);
        return deviceLanguageCode;
    }

    public String getDisplayLanguageCode() {
        return displayLanguageCode;
    }

    /**
     * Only stores the code; the displayed language is not changed.
     */
    public void setConfigurationLanguageCode(String languageCode) {
        configurationLanguageCode = languageCode;
    }

    public void setConsoleLanguageCode(String languageCode) {
        consoleLanguageCode = languageCode;
    }

    public void setDeviceLanguageCode(String languageCode) {
        deviceLanguageCode = languageCode;
    }

    /**
     * Runs the full fallback chain, so an unknown code can end on the device language or English
     * instead.
     */
    public void setDisplayLanguageCode(String languageCode) {
        setLanguage(languageCode);
    }

    /**
     * A fixed snapshot of one language's texts: each public field is resolved once in the
     * constructor from a copy of the given map.
     */
    public class LanguageSet {
        private Map<String, String> translations;

        // 일반
        public final String common_ok_button;
        public final String common_cancel_button;
        public final String common_close_button;            // 종료
        public final String common_positive_button;         // button positive
        public final String common_negative_button;         // button negative
        public final String common_show_detail_button;      // 상세정보 button
        public final String common_show_detail_message;     // 상세정보 message
        public final String common_error_label;
        public final String common_notice_title;            // 공지

        // 서비스이용제한(ban)
        public final String ban_title;                  // 서비스이용제한
        public final String ban_detailpage_title;       // 서비스이용제한 상세내용
        public final String ban_detailpage_cs_guide_message;    // 서비스이용제한 고객센터 문의 안내
        public final String ban_user_message;           // 서비스이용제한 사용자 안내
        public final String ban_description_label;      // 서비스이용제한 label
        public final String ban_user_id_label;          // 서비스이용제한 label
        public final String ban_reason_label;           // 서비스이용제한 label
        public final String ban_date_label;             // 서비스이용제한 label
        public final String ban_cs_label;               // 서비스이용제한 label
        public final String ban_permanent_label;        // 서비스이용제한 permanent

        // 런칭 설정 관련(업데이트, 블럭유저, 서비스 상태)
        public final String launching_maintenance_title;
        public final String launching_maintenance_message;
        public final String launching_update_required_title;        // 업데이트
        public final String launching_update_recommended_title;
        public final String launching_update_now_label;
        public final String launching_update_later_label;
        public final String launching_blocked_user_title;
        public final String launching_service_closed_title;

        // 서버 푸시
        public final String server_push_kickout_message;

        // 일반 - 앱 없음
        public final String android_launching_market_app_not_exist_message;

        /**
         * A null table leaves translations null, so every field becomes "-".
         */
        private LanguageSet(Map<String, String> table) {

            if (table != null) {
                translations = new HashMap<String, String>(table);
            }

            common_ok_button = getText(ResourceKey.common_ok_button);
            common_cancel_button = getText(ResourceKey.common_cancel_button);
            common_close_button = getText(ResourceKey.common_close_button);
            common_positive_button = getText(ResourceKey.common_positive_button);
            common_negative_button = getText(ResourceKey.common_negative_button);
            common_show_detail_button = getText(ResourceKey.common_show_detail_button);
            common_show_detail_message = getText(ResourceKey.common_show_detail_message);
            common_error_label = getText(ResourceKey.common_error_label);
            common_notice_title = getText(ResourceKey.common_notice_title);

            ban_title = getText(ResourceKey.ban_title);
            ban_detailpage_title = getText(ResourceKey.ban_detailpage_title);
            ban_detailpage_cs_guide_message = getText(ResourceKey.ban_detailpage_cs_guide_message);
            ban_user_message = getText(ResourceKey.ban_user_message);
            ban_description_label = getText(ResourceKey.ban_description_label);
            ban_user_id_label = getText(ResourceKey.ban_user_id_label);
            ban_reason_label = getText(ResourceKey.ban_reason_label);
            ban_date_label = getText(ResourceKey.ban_date_label);
            ban_cs_label = getText(ResourceKey.ban_cs_label);
            ban_permanent_label = getText(ResourceKey.ban_permanent_label);

            launching_maintenance_title = getText(ResourceKey.launching_maintenance_title);
            launching_maintenance_message = getText(ResourceKey.launching_maintenance_message);
            launching_update_required_title = getText(ResourceKey.launching_update_required_title);
            launching_update_recommended_title = getText(
                    ResourceKey.launching_update_recommended_title);
            launching_update_now_label = getText(ResourceKey.launching_update_now_label);
            launching_update_later_label = getText(ResourceKey.launching_update_later_label);
            launching_blocked_user_title = getText(ResourceKey.launching_blocked_user_title);
            launching_service_closed_title = getText(ResourceKey.launching_service_closed_title);

            server_push_kickout_message = getText(ResourceKey.server_push_kickout_message);

            android_launching_market_app_not_exist_message
                    = getText(ResourceKey.android_launching_market_app_not_exist_message);
        }

        /**
         * Uses containsKey, so a key that is present with a null value returns null instead of
         * "-".
         */
        private String getText(ResourceKey key) {
            String keyName = key.getKey();
            if (translations != null && translations.containsKey(keyName)) {
                return translations.get(keyName);
            } else {
                Log.w(TAG, "not contains text : " + keyName);
                return PARSING_ERROR_STRING;
            }
        }
    }
}
