/*
 * Encrypts values before they enter the Cocos2d-x string store and decrypts them on the way out,
 * with a key derived from the package name, so the same app reads back what it wrote across
 * restarts. Writes that fail keep the old value; reads that fail or find nothing give the caller's
 * default.
 */
package com.qualedex.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

// User default values kept AES-encrypted: Base64 of a random IV followed by the AES/GCM output.
public class NativeUtilsUserDefault {
    private static final String TAG = "NativeUtilsUserDefault";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Both methods split stored data at this offset, so they must agree on it.
     */
    private static final int IV_LENGTH = 12;

    private static SecretKeySpec getKey() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                Cocos2dxActivity.getContext().getPackageName().getBytes(StandardCharsets.UTF_8));
        // AES-128 key: the first 16 of the 32 digest bytes.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static void setEncryptedStringForKey(String key, String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV per write, so storing the same value twice yields different text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV, then the ciphertext with its 16-byte tag: a 2-byte value gives
            // 12 + 2 + 16 = 30 bytes, which is 40 Base64 characters.
            byte[] stored = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            Cocos2dxHelper.setStringForKey(key, Base64.encodeToString(stored, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Encryption failed: " + e.getMessage());
        }
    }

    public static String getEncryptedStringForKey(String key, String defaultValue) {
        String stored = Cocos2dxHelper.getStringForKey(key, "");
        if (stored.isEmpty())
            return defaultValue;
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Decryption failed: " + e.getMessage());
            return defaultValue;
        }
    }
}
