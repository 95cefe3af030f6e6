/*
 * Manages one blocking loading dialog and short toasts over activities. Loading dialogs are
 * replaced, never stacked, because each show dismisses the previous one first.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tapsdk.antiaddictionui.utils.ActivityUtils;

/**
 * One loading indicator at a time, and short messages.
 */
public class AntiToastManager {

    private static final AntiToastManager INSTANCE = new AntiToastManager();

    /**
     * Only the latest loading dialog is tracked; it is null when none is shown.
     */
    private Dialog loadingDialog;

    public static AntiToastManager instance() {
        return INSTANCE;
    }

    public void showLoading(Activity activity) {
        // Dismissing first means that even a call with a dead activity clears the earlier
        // indicator.
        dismissLoading();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        loadingDialog = new Dialog(activity);
        loadingDialog.setContentView(new ProgressBar(activity));
        // Not cancelable, so only dismissLoading removes it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so a stale reference is never
        // reused.
        loadingDialog = null;
    }

    public void show(Activity activity, String text, int duration) {
        if (ActivityUtils.isActivityNotAlive(activity) || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(activity, text, duration).show();
    }
}
