package com.core;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.activity.ParentActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the app's context and the screen in front, and encrypts what the app stores.
 */
public class SysCore {

    private static Application application;
    private static ParentActivity currentController;
    /** Derived from the package name once, on first use. */
    private static SecretKeySpec storageKey;

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setCurrentController(ParentActivity controller) {
        currentController = controller;
    }

    public static Context getAppContext() {
        return application;
    }

    /** The screen in front, or the app's context when no screen is. */
    public static Context getActContext() {
        return currentController != null ? currentController : application;
    }

    public static ParentActivity getCurrentController() {
        return currentController;
    }

    public static String getPackageName() {
        return application.getPackageName();
    }

    /** The same input always gives the same output, so encrypted keys can be looked up. */
    public static String encryptData(String data) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws when the data was not made by encryptData. */
    public static String decryptData(String data) throws GeneralSecurityException {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        if (storageKey == null) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(getPackageName().getBytes(StandardCharsets.UTF_8));
            storageKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, storageKey);
        return cipher;
    }
}
