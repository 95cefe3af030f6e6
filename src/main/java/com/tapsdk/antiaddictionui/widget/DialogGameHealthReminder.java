/*
 * Shows a non-cancelable health reminder built from a type code and optional texts, and routes its
 * two buttons to the caller's callback. getInstance stores the texts in arguments and the callback
 * in a field. The base class reads them back before initView fills the views. The negative button
 * appears only when it has text and leads to real-name entry. The positive button enters the game
 * or confirms, depending on type, and each press calls the callback before dismissing.
 */
package com.tapsdk.antiaddictionui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tapsdk.antiaddictionui.R;

/**
 * Health reminder of one type (1001 time used up, 1002 under review, 1003 curfew, 1004 time
 * left, 1005 pay refused). Its button enters the game for 1004 and confirms the notice otherwise.
 */
public class DialogGameHealthReminder extends AbsBaseDialogFragment {

    /**
     * Not kept in the arguments, so after the system recreates the dialog it is null and the
     * buttons only dismiss.
     */
    private Callback callback;
    private int type;
    private String title;
    private String description;
    private String negativeButtonText;
    private String positiveButtonText;

    public static DialogGameHealthReminder getInstance(String clientId, String userIdentifier, int type,
                                                       String title, String description,
                                                       String negativeButtonText, String positiveButtonText,
                                                       Callback callback) {
        DialogGameHealthReminder dialog = new DialogGameHealthReminder();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("negative_button", negativeButtonText);
        bundle.putString("positive_button", positiveButtonText);
        dialog.setArguments(bundle);
        // Not cancelable, so the back key or an outside tap cannot close it without a choice.
        dialog.setCancelable(false);
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_health_reminder;
    }

    @Override
    public void handleArgumentsData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type");
            title = arguments.getString("title");
            description = arguments.getString("description");
            negativeButtonText = arguments.getString("negative_button");
            positiveButtonText = arguments.getString("positive_button");
        }
    }

    @Override
    public void initView(View view) {
        // Empty texts keep the layout's own words; the under-review notice comes without any.
        setTextIfAny((TextView) view.findViewById(R.id.tv_title), title);
        // Only type 1002 gets this fallback; other types with an empty description keep the
        // layout's text.
        if (type == 1002 && TextUtils.isEmpty(description)) {
            description = "您的实名信息正在审核中，审核通过后即可进入游戏";
        }
        // setTextIfAny is used for the title, description and positive label; the negative label
        // is set directly because its view is hidden when empty.
        setTextIfAny((TextView) view.findViewById(R.id.tv_description), description);
        setTextIfAny((TextView) view.findViewById(R.id.tv_positive_button), positiveButtonText);
        TextView tvNegative = view.findViewById(R.id.tv_negative_button);
        // GONE hides the button without leaving space; e.g. a null negativeButtonText leaves only
        // the positive button.
        tvNegative.setVisibility(TextUtils.isEmpty(negativeButtonText) ? View.GONE : View.VISIBLE);
        tvNegative.setText(negativeButtonText);
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.navigateToRealName();
                }
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.tv_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is checked at click time: 1004 gets enterGame, and every other type,
                // listed or not, gets confirmNotice.
                if (callback != null && type == 1004) {
                    callback.enterGame();
                } else if (callback != null) {
                    callback.confirmNotice();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    private static void setTextIfAny(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    /**
     * Implemented by the caller; each method runs on the main thread from a button press, before
     * the dialog dismisses.
     */
    public interface Callback {

        void navigateToRealName();

        void enterGame();

        void confirmNotice();
    }
}
