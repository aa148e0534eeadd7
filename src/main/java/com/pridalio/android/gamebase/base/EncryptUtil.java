package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to encrypting and decrypting a String using the password. This class need a prepared password or key.
 *
 */
public final class EncryptUtil {
    /**
     * Set by either initialize overload, and encrypt and decrypt return null until then. No
     * synchronization guards these two fields.
     */
    private static boolean initialized = false;
    /**
     * Every key is derived from this value, so changing it makes earlier ciphertexts
     * undecryptable.
     */
    private static String passphrase = null;

    /**
     * Constructor fix.
     */
    private EncryptUtil() {

    }


    /**
     * Creates an AES key from the SHA-256 digest of the passphrase.
     *
     * @return If it is normal, a SecretKey is returned. If not SHA-256 library, or an exception occurs, it is null.
     */
    private static SecretKey getPassphraseKey() {
        SecretKey key = null;
        if (passphrase == null) {
            throw new NullPointerException("Input string for updating digest is null. Please EncryptUtil.initialize() first.");
        }
        try {
            // SHA-256 yields 32 bytes, so this is a 256-bit AES key. The passphrase is encoded
            // with the platform default charset.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(passphrase.getBytes());

            key = new SecretKeySpec(md.digest(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Derives an AES key from the password and salt with PBKDF2.
     *
     * @return If it is normal, a SecretKey is returned. If not, or an exception occurs, it is null.
     */
    private static SecretKey deriveKey(char[] password, byte[] salt) {
        // Null or empty inputs return null, and the caller's Cipher.init then has no key to use.
        if (password == null || password.length == 0 ||
                salt == null || salt.length == 0) {
            return null;
        }

        try {
            SecretKeyFactory keyFactory;
            // From KitKat the 8bit variant uses only the low 8 bits of each password char, so keys
            // derived on older and newer OS versions match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            } else {
                keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            }
            // 1000 iterations and a 128-bit output give a 16-byte AES key.
            PBEKeySpec keySpec = new PBEKeySpec(password, salt, 1000, 128);

            try {
                byte[] keyValues = keyFactory.generateSecret(keySpec).getEncoded();
                return new SecretKeySpec(keyValues, "AES");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("EncryptUtil", "Exception : " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return null;
    }

    public static void initialize(@NonNull Context context) {
        // Uses the package name as the passphrase.
        passphrase = context.getPackageName();
        initialized = true;
    }

    public static void initialize(@NonNull final String key) {
        // Calling initialize again replaces the passphrase for all later calls.
        passphrase = key;
        initialized = true;
    }

    /**
     * Reverses the bit order within each byte of the value.
     *
     * @param value value to convert.
     * @return Converted value
     */
    private static int reverseInt(int value) {
        // Reversing the whole int and then its byte order leaves each byte in place with its bits
        // mirrored. For example, 1 becomes 128, and 0x01000000 becomes 0x80000000.
        return Integer.reverse(Integer.reverseBytes(value));
    }

    /**
     * Converts the value with reverseInt() and returns it as a String prefixed with "0".
     * If the converted value is negative, or at least 410065408 and less than 510065408,
     * 8589934592 is added first.
     *
     * @param value converted value.
     * @return Formatted String
     */
    public static String formatReversedInt(int value) {
        // Widened to long so the added constant cannot overflow. Example: 1 gives 128 and "0128";
        // 0x01000000 gives -2147483648, then 6442450944, then "06442450944".
        long intervalValue = reverseInt(value);

        if (intervalValue < 0 || intervalValue >= 410065408L && intervalValue < 510065408L) {
            intervalValue += 8589934592L;
        }

        return "0" + intervalValue;
    }

    /**
     * Encrypt one bytes and return to Base64 String. Return null if encryption fails.
     *
     * @return If it is normal, a String is returned. If not, or an exception occurs, it is null.
     */
    private static String encryptBytes(byte[] bytes) {
        String ret = null;

        try {
            // Must give the same output for the same key on every call, because getEncodedKey's
            // result is the PBKDF2 password and decryption needs it unchanged.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, getPassphraseKey());

            ret = android.util.Base64.encodeToString(cipher.doFinal(bytes), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return ret;
    }

    /**
     * Retrieves the key.
     *
     * @return Key to encrypt the password
     */
    private static String getEncodedKey() {
        // This initial value is returned only when getPassphraseKey or encryptBytes throws. A null
        // from encryptBytes is returned as null.
        String encodedKey = "DEFAULT_KEY_PLACEHOLDER";
        try {
            encodedKey = encryptBytes(getPassphraseKey().getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return encodedKey;
    }

    /**
     * Encrypts the text with a key derived from the password.
     *
     * @return ciphertext(Base64 String) + "]" + iv(Base64 String) + "]" + salt(Base64 String)
     * If the password or text is empty, null is returned.
     */
    private static String encryptWithPassword(char[] password, String plainText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        if (password != null && password.length != 0 &&
                plainText != null && plainText.length() != 0) {
            // A new random salt and IV on each call mean the same text encrypts differently every
            // time. Both are stored with the ciphertext.
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[8];
            random.nextBytes(salt);

            SecretKey key = deriveKey(password, salt);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES blocks are 16 bytes, so the IV is 16 bytes.
            byte[] iv = new byte[cipher.getBlockSize()];
            random.nextBytes(iv);

            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            byte[] cipherTextBytes = cipher.doFinal(plainText.getBytes("UTF-8"));

            // With no padding or line wrapping, "]" stays the only separator, and Base64 never
            // produces "]".
            return android.util.Base64.encodeToString(cipherTextBytes, android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP) +
                    "]" + android.util.Base64.encodeToString(iv, android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP) +
                    "]" + android.util.Base64.encodeToString(salt, android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        } else {
            return null;
        }
    }

    /**
     * Entering Phone Number
     *
     * @param phoneNumberStr input phone number
     * @return result encoded phone number(int)
     */
    public static int parsePhoneNumber(String phoneNumberStr) {
        // A null input gives 0.
        if (phoneNumberStr == null) {
            return 0;
        }

        // The check looks only at the start of the string, but replace rewrites every "+82" in it.
        if (phoneNumberStr.startsWith("+82")) { // korea country code
            phoneNumberStr = phoneNumberStr.replace("+82", "0");
        }

        int res = 0;
        int val = 0;
        int len = phoneNumberStr.length();

        // Non-digits are skipped: "+82 10-1234" becomes "0 10-1234" and yields 101234 before
        // reversal. Past about ten digits the int wraps without error.
        for (int i = 0; i < len; i++) {
            val = phoneNumberStr.charAt(i);

            if (val < '0' || val > '9') {
                continue;
            }

            val -= '0';
            res = res * 10 + val;
        }

        return reverseInt(res);
    }

    /**
     * Encrypt data with the registered key.
     *
     * @param plainText String data to be encrypted.
     * @return If the encryption succeeds, a encrypted String is returned.
     * If Encryption is not initialized, it returns null.
     * If an error occurs during encryption, it returns null.
     */
    public static String encrypt(String plainText) {
        if (!initialized) {
            Logger.w("EncryptUtil", "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        // encryptWithKey catches its own exceptions and returns null, and plainText is then
        // replaced by that null.
        try {
            plainText = encryptWithKey(plainText);
        } catch (Exception e) {
            Logger.e("EncryptUtil", e.getMessage());
        }

        return plainText;
    }

    /**
     * Decrypt data with the registered key.
     *
     * @param cipherText String data to be decrypted.
     * @return If the decryption succeeds, a decrypted String is returned.
     * If Encryption is not initialized, it returns null.
     * If an error occurs during decryption, it returns null.
     */
    public static String decrypt(String cipherText) {
        if (!initialized) {
            Logger.w("EncryptUtil", "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        try {
            cipherText = decryptWithKey(cipherText);
        } catch (Exception e) {
            Logger.e("EncryptUtil", e.getMessage());
        }

        return cipherText;
    }


    /**
     * Encrypt data using the password, which encrypts the registered key. The encrypted data is a key.
     *
     * @param plainText String data to be encrypted.
     * @return If it is successfully encrypted, a String type is returned. On exception, return null.
     */
    private static String encryptWithKey(String plainText) {
        try {
            // The PBKDF2 password is the Base64 text of the encrypted passphrase key, not the
            // passphrase itself.
            return encryptWithPassword(getEncodedKey().toCharArray(), plainText);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return null;

    }


    /**
     * Decrypt data using the encrypted password, which encrypted the key stored. The encrypted data is a key.
     *
     * @param cipherText String data to be decrypted.
     * @return If it is successfully decrypted, a String type is returned. On exception, return null.
     */
    private static String decryptWithKey(String cipherText) {
        try {
            return decryptWithPassword(getEncodedKey().toCharArray(), cipherText);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return null;
    }

    /**
     * Decrypts text in the form ciphertext]iv]salt with a key derived from the password.
     *
     * @param cipherText String data to be decrypted.
     * @return If it is successfully decrypted, a String type is returned. If the input is empty or malformed, return null.
     */
    private static String decryptWithPassword(char[] password, String cipherText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        if (password != null && password.length != 0 &&
                cipherText != null && cipherText.length() != 0) {

            // keys (ciphertext, iv, salt)
            final String[] cipherTexts = cipherText.split("]");
            // At least three parts are needed; any parts after the salt are ignored.
            if (cipherTexts == null || cipherTexts.length < 3) {
                return null;
            }

            // DEFAULT decoding accepts the unpadded Base64 written by encryptWithPassword.
            byte[] ctBytes = android.util.Base64.decode(cipherTexts[0], android.util.Base64.DEFAULT);
            byte[] iv = android.util.Base64.decode(cipherTexts[1], android.util.Base64.DEFAULT);
            byte[] salt = android.util.Base64.decode(cipherTexts[2], android.util.Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            // A wrong key or altered data typically fails with BadPaddingException, which
            // decryptWithKey catches and turns into null.
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), ivspec);
            return new String(cipher.doFinal(ctBytes), "UTF-8");
        } else {
            return null;
        }
    }

    /**
     * MD5 hash of the data
     *
     * @param message input data
     * @return returns the MD5 hash as a hex string.
     */
    public static String md5(String message) throws NoSuchAlgorithmException {
        StringBuffer hexString = new StringBuffer();
        MessageDigest md = MessageDigest.getInstance("MD5");
        // A null message throws here. The bytes use the platform default charset.
        md.update(message.getBytes());
        byte[] hash = md.digest();

        for (int i = 0; i < hash.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: 0x0a
            // gives "10a", then "0a". The result is always 32 characters.
            hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }


}
