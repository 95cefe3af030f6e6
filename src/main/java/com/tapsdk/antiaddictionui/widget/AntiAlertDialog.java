/*
 * Shows a single-button alert over a live activity. openAlert packs the texts into the fragment's
 * arguments, keeps the callback on the instance and shows the dialog. On creation the base class
 * reads the texts back before the views are filled. Pressing the button runs the callback first
 * and then dismisses.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tapsdk.antiaddictionui.Callback0;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;

/**
 * An alert with a title (hidden when empty), a message and one button that runs the given callback.
 */
public class AntiAlertDialog extends AbsBaseDialogFragment {

    /**
     * Held only in this field, not in the arguments, so a dialog the system recreates has no
     * callback and its button just dismisses.
     */
    private Callback0 callback;
    private String title;
    private String content;
    private String positiveText;

    public static void openAlert(Activity activity, String title, String content, String positiveText,
                                 Callback0 callback, boolean cancelable) {
        // A finishing or destroyed activity gets no dialog, and the callback never runs.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        AntiAlertDialog dialog = new AntiAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("positive_text", positiveText);
        // Texts go through arguments so they survive when the system recreates the fragment.
        dialog.setArguments(bundle);
        dialog.callback = callback;
        dialog.setCancelable(cancelable);
        dialog.show(activity.getFragmentManager(), "AntiAlertDialog");
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_alert;
    }

    @Override
    public void handleArgumentsData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
            content = arguments.getString("content");
            positiveText = arguments.getString("positive_text");
        }
    }

    @Override
    public void initView(View view) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        TextView tvPositive = view.findViewById(R.id.tv_positive_button);
        // Without positive text, the button keeps the label the layout gives it.
        if (!TextUtils.isEmpty(positiveText)) {
            tvPositive.setText(positiveText);
        }
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult();
                }
                // dismissAllowingStateLoss lets a press close the dialog even after the activity
                // has saved its state.
                dismissAllowingStateLoss();
            }
        });
    }
}
