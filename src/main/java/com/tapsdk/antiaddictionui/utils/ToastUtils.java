/*
 * Shows user-facing messages. Toasts are posted to the main thread, and error text is taken from
 * server failures when they carry one.
 */
package com.tapsdk.antiaddictionui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;

public class ToastUtils {

    /**
     * Shows a short toast from any thread; a null context or empty text shows nothing.
     */
    public static void safeToast(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Posting to the main looper lets background threads call this. The toast uses the
        // application context, so it does not depend on the caller's activity staying alive.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The server's message of an AntiServerException, else the given default.
     */
    public static String fetchErrorMessage(Throwable throwable, String defaultMessage) {
        // Any other exception, or a server failure with an empty message, falls back to the
        // default; for example, an IOException gives defaultMessage.
        if (throwable instanceof AntiServerException && !TextUtils.isEmpty(throwable.getMessage())) {
            return throwable.getMessage();
        }
        return defaultMessage;
    }
}
