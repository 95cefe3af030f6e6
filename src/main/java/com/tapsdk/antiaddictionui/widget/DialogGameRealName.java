/*
 * Collects a player's name and ID number and submits them for manual identification. getInstance
 * puts the ids, and whether an earlier attempt exists, into arguments; the base class reads them
 * back before initView wires the close and submit buttons. submit checks the input, shows a
 * loading indicator and subscribes to the request on an I/O thread, with results delivered on the
 * main thread. The kept subscription makes repeated presses no-ops and is dropped when the
 * fragment is destroyed. Failures and unverified states only toast, leaving the dialog open for
 * another try.
 */
package com.tapsdk.antiaddictionui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.reactor.Subscriber;
import com.tapsdk.antiaddiction.reactor.Subscription;
import com.tapsdk.antiaddiction.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.utils.ToastUtils;

/**
 * Manual real-name entry: the name and ID number go to the kit; only a verified identity closes
 * the dialog with onRealNameSuccess, closing it by hand reports onCloseRealName.
 */
public class DialogGameRealName extends AbsBaseDialogFragment {

    private final IdentifyModel identifyModel = new IdentifyModel();

    /**
     * Kept in a field only, so a dialog the system recreates has none, and success or close then
     * reaches no one.
     */
    private RealNameResultCallback callback;
    private String clientId;
    private String userIdentifier;
    /**
     * True switches the tip text to the retry message; false keeps the layout's own tips.
     */
    private boolean hasAuthRecord;

    private EditText etName;
    private EditText etIdCard;
    /**
     * Non-null and still subscribed while a submission is in flight; onDestroy unsubscribes it.
     */
    private Subscription identifySubscription;

    public static DialogGameRealName getInstance(String clientId, String userIdentifier, boolean hasAuthRecord,
                                                 RealNameResultCallback callback) {
        DialogGameRealName dialog = new DialogGameRealName();
        Bundle bundle = new Bundle();
        bundle.putString("client_id", clientId);
        bundle.putString("user_identifier", userIdentifier);
        bundle.putBoolean("has_auth_record", hasAuthRecord);
        dialog.setArguments(bundle);
        // Not cancelable, so only the close icon or a verified identity ends it.
        dialog.setCancelable(false);
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_real_name;
    }

    @Override
    public void handleArgumentsData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            clientId = arguments.getString("client_id");
            userIdentifier = arguments.getString("user_identifier");
            hasAuthRecord = arguments.getBoolean("has_auth_record");
        }
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("实名认证");
        if (hasAuthRecord) {
            ((TextView) view.findViewById(R.id.tv_tips)).setText("您的实名信息未通过认证，请重新填写真实信息");
        }
        etName = view.findViewById(R.id.et_name);
        etIdCard = view.findViewById(R.id.et_id_card);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCloseRealName();
                }
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.tv_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Input is trimmed, so an entry of only spaces counts as empty and is refused before any
        // request is made.
        String name = etName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            AntiToastManager.instance().show(getActivity(), "请输入真实姓名和身份证号", Toast.LENGTH_SHORT);
            return;
        }
        // A submission in flight is not sent twice.
        if (identifySubscription != null && !identifySubscription.isUnsubscribed()) {
            return;
        }
        // The indicator goes up before subscribing and comes down in both onError and onNext, so
        // every outcome removes it.
        AntiToastManager.instance().showLoading(getActivity());
        // subscribeOn runs the request off the main thread, and observeOn brings the callbacks
        // back to it, because they touch views and dismiss the dialog.
        identifySubscription = identifyModel.identifyManually(clientId, userIdentifier, name, idCard)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IdentifyState>() {
                    // Nothing to do on completion; the loading indicator was already removed in
                    // onNext or onError.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AntiToastManager.instance().dismissLoading();
                        // getActivity may be null once the fragment is detached, and safeToast
                        // then shows nothing. A server failure shows its own message, or the fixed
                        // default when it has none; any other error shows the network message.
                        ToastUtils.safeToast(getActivity(), throwable instanceof AntiServerException
                                ? ToastUtils.fetchErrorMessage(throwable, "认证未通过，请提交真实信息")
                                : "网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(IdentifyState identifyState) {
                        AntiToastManager.instance().dismissLoading();
                        // Only state 0 counts as verified; a null answer or any other value, e.g.
                        // 1, keeps the dialog open with a toast.
                        if (identifyState != null && identifyState.identifyState == 0) {
                            // dismissAllowingStateLoss avoids an exception when the answer arrives
                            // after the activity saved its state, and it runs before the callback.
                            dismissAllowingStateLoss();
                            if (callback != null) {
                                callback.onRealNameSuccess(identifyState);
                            }
                        } else {
                            ToastUtils.safeToast(getActivity(), "认证未通过，请提交真实信息");
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops delivery to a destroyed fragment, so no toast or callback runs for
        // it afterwards.
        if (identifySubscription != null) {
            identifySubscription.unsubscribe();
        }
    }

    /**
     * onRealNameSuccess receives the verified state; onCloseRealName reports a manual close that
     * carries no result.
     */
    public interface RealNameResultCallback {

        void onRealNameSuccess(IdentifyState identifyState);

        void onCloseRealName();
    }
}
