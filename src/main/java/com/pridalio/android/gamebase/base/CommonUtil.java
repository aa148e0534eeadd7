package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * This utility class provides common and overlapping tools.
 * <p/>
 *
 */
public class CommonUtil {

    /**
     * Value returned by getResourceId when no resource is found; Resources.getIdentifier also uses
     * 0 for that case.
     */
    public static final int NONE = 0;


    /**
     * Get the ID value of the local resource using 'Resources.getIdentifier'.
     *
     * @param name    Resource name
     * @param type    Resource type
     * @return the resource identifier or 0 when not found
     */
    public static int getResourceId(@NonNull Context context, @NonNull String name, @NonNull String type) {

        int resourceId = NONE;

        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // With no resources or no package name the lookup is skipped and NONE is returned.
        if (resources != null && !TextUtils.isEmpty(packageName)) {
            // A null name is passed on as the empty string, so getIdentifier never receives null.
            if (name == null) {
                name = "";
            }

            resourceId = resources.getIdentifier(name, type, packageName);
        }

        return resourceId;
    }

    /**
     * Generates a random UUID.
     *
     * @return uuid string
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Obtain the key hash (Base64 SHA digest) of the app's signing certificate.
     *
     * @return Application Key value (keyhash)
     */
    public static String getKeyHash(Context context) {
        PackageInfo packageInfo;

        String packageName;

        String keyHash = null;

        try {
            packageName = context.getPackageName();

            Logger.d("Utility", "PackageName: " + packageName);

            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            // Each signature overwrites keyHash, so with several signing certificates only the
            // last one's hash is returned.
            for (Signature signature : packageInfo.signatures) {
                // "SHA" names SHA-1 in the Java security API, giving a 20-byte digest.
                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());

                // Base64.DEFAULT ends the output with a newline, so callers comparing the hash
                // must allow for it.
                keyHash = android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT);

                Logger.d("Utility", "KeyHash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Null when the package lookup or the digest fails, or when there are no signatures.
        return keyHash;
    }

    /**
     * open external browse
     *
     * @param url URL
     */
    public static void openUrl(@NonNull Context context, @NonNull String url) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse(url));
        // Throws ActivityNotFoundException when no installed app handles the URL.
        context.startActivity(it);
    }

    /**
     * Check whether the value is not 0
     *
     * @param opt converted value.
     * @return returns true if not 0
     */
    public static boolean isNotZero(int opt) {
        return (opt != 0);
    }

    /**
     * Determines if a public String field of a class equals the string passed.
     *
     * @param name class name to verify
     * @param desc string to verify
     * @return returns true if match, otherwise false.
     */
    public static boolean containsStringConstant(@NonNull String name, @NonNull String desc) {
        Class<?> cls;
        try {
            cls = Class.forName(name);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Utility", "ClassNotFoundException : " + name + " : " + e.getMessage());
            return false;
        }

        // Without an instance (a private constructor or one with arguments), static fields are
        // still read.
        Object instance = null;
        try {
            instance = cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Utility", "An error occurred in instantiating new class instance. : " + e.getMessage());
        }

        Field field[] = cls.getFields();
        for (int i = 0; i < field.length; i++) {
            // Only public String fields are compared, including inherited ones, because getFields
            // returns every public field.
            if (field[i].getType() != String.class) {
                continue;
            }

            try {
                // With a null instance, reading an instance field throws and the catch skips that
                // field, while static fields are still read. A null desc never matches.
                String value = (String) cls.getField(field[i].getName()).get(instance);
                if (value != null) {
                    if (value.equals(desc)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("Utility", "An error occurred casting field to String. : " + e.getMessage());
            }
        }
        return false;
    }
}
