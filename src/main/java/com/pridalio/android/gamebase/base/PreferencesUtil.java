package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade over one SharedPreferences file. initialize must be called before any static
 * accessor, or they throw IllegalStateException.
 */
public class PreferencesUtil {
    private static PreferencesUtil instance;

    private final SharedPreferences preferences;

    /**
     * Public so separate instances can be created, but the static methods only ever use the
     * singleton built by initialize.
     */
    public PreferencesUtil(Context context, String preferenceName) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    private static synchronized PreferencesUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException(PreferencesUtil.class.getSimpleName() + " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Remove all preference that stored in SharedPreferences
     *
     * @param context Application context
     */
    public static void clearAll(Context context) {
        // The context parameter is ignored. Only the file given to initialize is cleared, and
        // apply writes to disk asynchronously.
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Checks whether preferences contains a preference.
     *
     * @param key The name of the preference to check
     * @return Returns true if the preference exists in the preferences, otherwise false.
     */
    public static boolean contains(String key) {
        return getInstance().getPreferences().contains(key);
    }

    /**
     * Retrieve all values from the preferences.
     *
     * @return A map containing a list of pairs key/value representing
     * the preferences.
     * @see SharedPreferences#getAll()
     */
    public static Map<String, ?> getAll() {
        return getInstance().getPreferences().getAll();
    }

    /**
     * Retrieve a boolean value from the preferences.
     *
     * @param key The name of the preference to retrieve.
     * @param defaultValue Value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue. Throws
     * ClassCastException if there is a preference with this name that is not
     * a Boolean.
     * @see SharedPreferences#getBoolean(String, boolean)
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getInstance().getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Retrieve a string value from the preferences and decrypt it.
     *
     * @param key The name of the preference to retrieve.
     * @param defaultValue Value to use if this preference does not exist.
     * @return Returns the decrypted preference value if it exists, or the decrypted defValue.
     * @see SharedPreferences#getString(String, String)
     */
    @Nullable
    public static String getEncryptedString(String key, @Nullable String defaultValue) {
        // The default value is decrypted as well, so it must already be in encrypted form, or
        // null.
        return EncryptUtil.decrypt(getInstance().getPreferences().getString(key, defaultValue));
    }

    /**
     * Retrieve a float value from the preferences.
     *
     * @param key The name of the preference to retrieve.
     * @param defaultValue Value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue. Throws
     * ClassCastException if there is a preference with this name that is not
     * a float.
     * @see SharedPreferences#getFloat(String, float)
     */
    public static float getFloat(String key, float defaultValue) {
        return getInstance().getPreferences().getFloat(key, defaultValue);
    }

    /**
     * Retrieve a int value from the preferences.
     *
     * @param key The name of the preference to retrieve.
     * @param defaultValue Value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue. Throws
     * ClassCastException if there is a preference with this name that is not
     * a int.
     * @see SharedPreferences#getInt(String, int)
     */
    public static int getInt(String key, int defaultValue) {
        return getInstance().getPreferences().getInt(key, defaultValue);
    }

    /**
     * Retrieve a JSONObject value from the preferences.
     *
     * @param key The name of the preference to retrieve.
     * @return Returns the preference value if it exists, or null. Throws
     * JSONException if the JSON string is invalid.
     */
    @Nullable
    public static JSONObject getJsonObject(String key) throws JSONException {
        //return JSON object from String
        String stringValue = getString(key, null);
        // Stores JSON as a plain string. A stored value that is not valid JSON throws
        // JSONException here rather than returning null.
        return stringValue != null ? new JSONObject(stringValue) : null;
    }

    /**
     * Retrieve a long value from the preferences.
     *
     * @param key The name of the preference to retrieve.
     * @param defaultValue Value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue. Throws
     * ClassCastException if there is a preference with this name that is not
     * a long.
     * @see SharedPreferences#getLong(String, long)
     */
    public static long getLong(String key, long defaultValue) {
        return getInstance().getPreferences().getLong(key, defaultValue);
    }

    /**
     * Retrieve a map value from the preferences.
     *
     * @param key The name of the preference to retrieve.
     * @return Returns the preference value if it exists, or null. Throws
     * JSONException if the JSON string is invalid.
     */
    @Nullable
    public static Map<String, Object> getMap(String key) throws JSONException {
        //return map from JSON object String
        JSONObject jsonObject = getJsonObject(key);
        // Uses the legacy converter, so JSON nulls inside the stored value come back as
        // JSONObject.NULL rather than null.
        return jsonObject != null ? JsonUtil.jsonObjectToMap(jsonObject) : null;
    }

    /**
     * Retrieve a string value from the preferences.
     *
     * @param key The name of the preference to retrieve.
     * @param defaultValue Value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue.
     * @see SharedPreferences#getString(String, String)
     */
    @Nullable
    @SuppressWarnings({"ConstantConditions", "SameParameterValue"})
    public static String getString(String key, @Nullable String defaultValue) {
        return getInstance().getPreferences().getString(key, defaultValue);
    }

    /**
     * Retrieve a set of string values from the preferences.
     *
     * @param key The name of the preference to retrieve.
     * @param defaultValue Value to return if this preference does not exist.
     * @return Returns the preference values if they exist, or defValue.
     * @see SharedPreferences#getStringSet(String, Set)
     */
    @Nullable
    public static Set<String> getStringSet(String key, @Nullable Set<String> defaultValue) {
        return getInstance().getPreferences().getStringSet(key, defaultValue);
    }

    /**
     * Initialize the {@link PreferencesUtil}.
     *
     * @param context Application context
     * @param preferenceName Preference name which want to initialize
     */
    public static synchronized void initialize(Context context, String preferenceName) {
        // Later calls are ignored, even with a different preference name, so the first name stays
        // for the whole process.
        if (instance == null) {
            instance = new PreferencesUtil(context, preferenceName);

            // The encryption helper is initialized together with the preferences so that the
            // encrypted getters and setters can be used right after.
            EncryptUtil.initialize(context);
        }
    }

    /**
     * Set a boolean value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     * @see SharedPreferences.Editor#putBoolean(String, boolean)
     */
    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Encrypt a string value and set it in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     * @see SharedPreferences.Editor#putString(String, String)
     */
    public static void putEncryptedString(String key, @Nullable String value) {
        // A null value is passed to the encryption helper and the result is stored as given.
        putString(key, EncryptUtil.encrypt(value));
    }

    /**
     * Set a float value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     * @see SharedPreferences.Editor#putFloat(String, float)
     */
    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Set a int value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     * @see SharedPreferences.Editor#putInt(String, int)
     */
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Set a JSONObject value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param jsonObject The new value for the preference.
     * @see SharedPreferences.Editor#putString(String, String)
     */
    public static void putJsonObject(String key, JSONObject jsonObject) {
        // A null jsonObject throws NullPointerException. To remove a key, use remove instead.
        putString(key, jsonObject.toString());
    }

    /**
     * Set a long value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     * @see SharedPreferences.Editor#putLong(String, long)
     */
    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Set a Map value as JSON String value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param map The new value for the preference.
     * @see SharedPreferences.Editor#putString(String, String)
     */
    @SuppressWarnings("unchecked")
    public static void putMap(String key, Map<String, Object> map) throws JSONException {
        // A null map throws NullPointerException inside jsonStringFromMap. Entries with null
        // values are dropped from the stored JSON.
        putString(key, JsonUtil.jsonStringFromMap(map));
    }

    /**
     * Set a string value in the preferences.
     *
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     * @see SharedPreferences.Editor#putString(String, String)
     */
    public static void putString(String key, @Nullable String value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        // apply commits asynchronously, so a reader in the same process sees the new value right
        // away, but the disk write may still be pending. Storing null removes the key.
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Removes preference that stored in SharedPreferences
     *
     * @param context Application context
     * @param key Key of preference which want to delete
     */
    public static void remove(Context context, String key) {
        // The context parameter is unused.
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }
}
