package com.melsadex.join.homed.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters; e.g. md5("111111") is
     * "96244031016f096de0d8ceff486d16f7". Passwords and request signatures are sent this way.
     */
    public static String md5(String text) {
        try {
            // MD5 and UTF-8 are always present, so both catches only wrap the checked exceptions.
            // A null text throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two digits per byte, high nibble first, keeping leading zeros. Byte 0x0a gives
                // "0a", and -1 gives "ff" because the mask drops the bits the signed shift copied
                // in.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The form a password is sent and stored in: its MD5 (see {@link #md5(String)}). */
    public static String encrypt(String password) {
        return md5(password);
    }

    /** Closes the soft keyboard of the activity's focused view, or of its window when nothing has focus. */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's token still lets the keyboard be closed.
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
