/*
 * Offers the user the choice of reusing an existing real-name record instead of entering one by
 * hand. An agree click starts authorization through AuthorizeModel, then fetches identity info
 * with tapTapModel, then submits the returned code with identifyModel. Each network step runs on
 * the io scheduler and reports back on the main thread. A disagree click, a missing code, a failed
 * fetch or a server error of status 500 or above passes control to the host's manual real-name
 * flow through AuthorizationCallback. The two Subscription fields hold the in-flight requests
 * until onDestroy releases them.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.entities.response.IdentifyState;
import com.tapsdk.antiaddiction.models.IdentifyModel;
import com.tapsdk.antiaddiction.reactor.Subscriber;
import com.tapsdk.antiaddiction.reactor.Subscription;
import com.tapsdk.antiaddiction.reactor.functions.Action1;
import com.tapsdk.antiaddiction.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.TapSDKHelper;
import com.tapsdk.antiaddictionui.utils.ToastUtils;
import com.tds.common.entities.AccessToken;
import com.tds.common.oauth.AuthorizeModel;
import com.tds.common.oauth.exception.AuthorizeException;

public class DialogTapAuthorization extends AbsBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DialogTapAuthorization";

    private LinearLayout llUseTapRealNameTips;

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivClose;

    private WebView webContent;

    private WebView webUserRealNameInfo;

    private TextView tvAgreeUseButton;
    private TextView tvDisagreeUseButton;
    private TextView tvUseTapAuthorizationConfirmButton;

    /**
     * Copied from the arguments bundle in handleArgumentsData; they stay null if no bundle was
     * set.
     */
    private String clientId;
    private String gameName;
    private String userIdentifier;

    /**
     * Last result delivered by fetchTapTapIdentifyInfo, stored even when it fails validation;
     * uploadTapTapAuthorizationInfo submits its code.
     */
    private TapTapIdentifyInfoResult identifyInfoResult;
    /**
     * True only after a fetch returned a non-empty code; the confirm button uses it to choose
     * between resubmitting and falling back to manual entry.
     */
    private boolean isIdentifyInfoResultEnable = false;

    private final TapTapModel tapTapModel = new TapTapModel();
    private final IdentifyModel identifyModel = new IdentifyModel();

    /**
     * Kept so a repeated fetch can be skipped, a repeated upload can replace the earlier one, and
     * both can be released in onDestroy.
     */
    private Subscription fetchTapTapInfoSubscription, identifyFromTapTapSubscription;

    /**
     * Builds the dialog with its three strings in the arguments bundle, which handleArgumentsData
     * reads back under the same keys.
     */
    public static DialogTapAuthorization getInstance(String clientId, String gameName,
                                                     String userIdentifier, AuthorizationCallback callback) {
        final DialogTapAuthorization dialogTapAuthorization = new DialogTapAuthorization();

        final Bundle bundle = new Bundle();

        bundle.putString("client_id", clientId);
        bundle.putString("game_name", gameName);
        bundle.putString("user_identifier", userIdentifier);

        dialogTapAuthorization.setArguments(bundle);
        // The callback is assigned to a field, not to the bundle, so it is only present on the
        // instance this factory created.
        dialogTapAuthorization.authorizationCallback = callback;

        return dialogTapAuthorization;
    }

    /**
     * Every use is null-checked, so close, disagree and fallback actions still dismiss the dialog
     * when no callback is set.
     */
    private AuthorizationCallback authorizationCallback;

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_tap_authorization;
    }

    @Override
    public void initView(View view) {
        // The back, title and close views live inside the included title bar, so they are looked
        // up through it rather than through the root view.
        final View includeTitleBar = view.findViewById(R.id.include_title_bar);
        ivBack = includeTitleBar.findViewById(R.id.iv_back);
        tvTitle = includeTitleBar.findViewById(R.id.tv_title);
        ivClose = includeTitleBar.findViewById(R.id.iv_close);

        llUseTapRealNameTips = view.findViewById(R.id.ll_use_tap_real_name_tips);

        webContent = view.findViewById(R.id.web_content);

        webUserRealNameInfo = view.findViewById(R.id.web_user_real_name_info);

        tvAgreeUseButton = view.findViewById(R.id.tv_agree_use_button);
        tvDisagreeUseButton = view.findViewById(R.id.tv_disagree_use_button);

        tvUseTapAuthorizationConfirmButton = view.findViewById(R.id.tv_use_tap_authorization_confirm_button);

        ivBack.setOnClickListener(this);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(this);

        tvAgreeUseButton.setOnClickListener(this);
        tvDisagreeUseButton.setOnClickListener(this);
        tvUseTapAuthorizationConfirmButton.setOnClickListener(this);

        // When no prompt is configured, the title, content and button texts keep whatever the
        // layout defines.
        final Prompt tapAuthorizationTipsPrompt = UIConfigHelper.INSTANCE.tapAuthorizationTipsPrompt;

        if (tapAuthorizationTipsPrompt != null) {
            tvTitle.setText(tapAuthorizationTipsPrompt.title);

            // Stays empty when the prompt has no description, so webContent then loads a blank
            // page.
            String resultContent = "";

            if (tapAuthorizationTipsPrompt.description != null) {
                resultContent = tapAuthorizationTipsPrompt.description;

                // Substitute the game name placeholder in the configured description
                if (resultContent.contains("#{gameName}#")) {
                    // For a description "Play #{gameName}#" and gameName "Foo" the page shows
                    // "Play Foo"; a null gameName leaves "Play ".
                    resultContent = resultContent.replace("#{gameName}#",
                            this.gameName == null ? "" : this.gameName);
                }
            }

            // The configured text is rendered as HTML with no base URL, so markup in the
            // description takes effect.
            webContent.loadDataWithBaseURL(null, resultContent, "text/html", "utf-8", null);

            tvAgreeUseButton.setText(tapAuthorizationTipsPrompt.positiveButton);
            tvDisagreeUseButton.setText(tapAuthorizationTipsPrompt.negativeButton);
        }
    }

    @Override
    public void handleArgumentsData() {
        final Bundle arguments = getArguments();

        if (arguments != null) {
            clientId = arguments.getString("client_id");
            gameName = arguments.getString("game_name");
            userIdentifier = arguments.getString("user_identifier");
        }
    }

    private void fetchTapTapIdentifyInfo() {
        // A fetch still in progress makes further calls return at once, so repeated taps send only
        // one request.
        if (fetchTapTapInfoSubscription != null && !fetchTapTapInfoSubscription.isUnsubscribed()) {
            return;
        }

        fetchTapTapInfoSubscription = tapTapModel.fetchTapTapIdentifyInfo(clientId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TapTapIdentifyInfoResult>() {
                    @Override
                    public void call(TapTapIdentifyInfoResult tapTapIdentifyInfoResult) {
                        identifyInfoResult = tapTapIdentifyInfoResult;

                        // A usable code goes straight to upload with no extra user step; a null
                        // result or empty code falls back to manual entry.
                        if (checkIdentifyInfoValid(tapTapIdentifyInfoResult)) {
                            isIdentifyInfoResultEnable = true;

                            uploadTapTapAuthorizationInfo();
                        } else {
                            navigateToManualIdentify();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Clearing the flag makes a later confirm click go to manual entry instead
                        // of resubmitting a stale code.
                        isIdentifyInfoResultEnable = false;

                        navigateToManualIdentify();
                    }
                });
    }

    private void authorizeFromTapTapAndFetchTapTapIdentifyInfo() {
        final Activity activity = getActivity();

        // Authorization needs a live activity; if it is gone, nothing happens and the dialog stays
        // as it is.
        if (ActivityUtils.isActivityNotAlive(activity)) return;

        try {
            AuthorizeModel.authorize(activity,
                    "tds_AntiAddiction", new AuthorizeModel.AuthorizationCallback() {
                        @Override
                        public void onSuccess(AccessToken accessToken) {
                            if (accessToken != null) {
                                // The token goes into TapTapModel's static field, shared by every
                                // instance, before the fetch starts.
                                TapTapModel.accessToken = accessToken;

                                fetchTapTapIdentifyInfo();
                            } else {
                                // A success callback without a token only shows a toast and leaves
                                // the dialog open, so the user can tap agree again.
                                ToastUtils.safeToast(activity, "授权失败（未获取授权Token）");
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error only show a toast; the dialog stays open for
                            // another attempt.
                            ToastUtils.safeToast(activity, "授权取消");
                        }

                        @Override
                        public void onError(AuthorizeException e) {
                            ToastUtils.safeToast(activity, "授权失败");
                        }
                    }, "compliance");
        } catch (Exception e) {
            // An exception thrown while starting authorization sends the user to manual entry
            // rather than leaving the dialog stuck.
            navigateToManualIdentify();
        }
    }

    private void uploadTapTapAuthorizationInfo() {
        // Happens when confirm is clicked before any fetch has stored a result; a toast is shown
        // and nothing is sent.
        if (identifyInfoResult == null) {
            ToastUtils.safeToast(getActivity(), "用户实名信息异常");

            return;
        }

        // Unlike the fetch guard, a newer upload cancels the pending one, so only the latest
        // request's result reaches processIdentifyResult.
        if (identifyFromTapTapSubscription != null && !identifyFromTapTapSubscription.isUnsubscribed()) {
            identifyFromTapTapSubscription.unsubscribe();
        }

        final String tapTokenJSONStr = TapSDKHelper.getTapTokenJSONStr();

        // 1 when a TapTap token is available, otherwise 0
        final int isAuthorized = TextUtils.isEmpty(tapTokenJSONStr) ? 0 : 1;
        identifyFromTapTapSubscription = identifyModel.identifyUserFromTapTap(clientId,
                        userIdentifier, identifyInfoResult.code, isAuthorized)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IdentifyState>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A status of 503 leads to manual entry; a status of 400 stays here and
                        // shows the server's message, or the default text if it has none.
                        if (throwable instanceof AntiServerException && ((AntiServerException) throwable).statusCode >= 500) {
                            navigateToManualIdentify();
                        } else {
                            String errorMessage;

                            if (throwable instanceof AntiServerException) {
                                errorMessage = ToastUtils.fetchErrorMessage(throwable, "认证未通过，请提交真实信息");
                            } else {
                                // Any error that is not an AntiServerException, for example a
                                // connection failure, gets a generic network message and the
                                // dialog stays open.
                                errorMessage = "网络异常，请稍后重试";
                            }

                            ToastUtils.safeToast(getActivity(), errorMessage);
                        }
                    }

                    @Override
                    public void onNext(IdentifyState identifyState) {
                        processIdentifyResult(identifyState);
                    }
                });
    }

    private void processIdentifyResult(IdentifyState identifyState) {
        // A null state closes the dialog without calling any callback.
        if (identifyState == null) {
            dismissAllowingStateLoss();
            return;
        }

        // 0: verification passed, 1: under review
        if (identifyState.identifyState == 0) {
            ToastUtils.safeToast(getActivity(), "提交成功");

            // Dismiss comes before the callback, so the host's next screen opens after this dialog
            // has been removed.
            dismissAllowingStateLoss();

            if (authorizationCallback != null) {
                authorizationCallback.onRealNameSuccess(identifyState);
            }
        } else if (identifyState.identifyState == 1) {
            dismissAllowingStateLoss();

            if (authorizationCallback != null) {
                authorizationCallback.navigateToUnderReview();
            }
        } else {
            // Any other state, for example 2, shows a toast and keeps the dialog open so the user
            // can choose again.
            AntiToastManager.instance().show(getActivity(), "认证未通过，请提交真实信息", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Switches between the tips mode with agree and disagree buttons and the result mode with a
     * back arrow, the info web view and the confirm button.
     */
    private void showFetchTapTapIdentifyInfoResult(boolean isShow) {
        if (isShow) {
            llUseTapRealNameTips.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);

            webUserRealNameInfo.setVisibility(View.VISIBLE);

            tvAgreeUseButton.setVisibility(View.GONE);
            tvDisagreeUseButton.setVisibility(View.GONE);
            tvUseTapAuthorizationConfirmButton.setVisibility(View.VISIBLE);
        } else {
            llUseTapRealNameTips.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);

            webUserRealNameInfo.setVisibility(View.GONE);

            tvAgreeUseButton.setVisibility(View.VISIBLE);
            tvDisagreeUseButton.setVisibility(View.VISIBLE);
            tvUseTapAuthorizationConfirmButton.setVisibility(View.GONE);
        }
    }

    private boolean checkIdentifyInfoValid(TapTapIdentifyInfoResult tapTapIdentifyInfoResult) {
        // A null result or a code of null or "" returns false; any non-empty code returns true
        // without further checks.
        return tapTapIdentifyInfoResult != null
                && !TextUtils.isEmpty(tapTapIdentifyInfoResult.code);
    }

    private void navigateToManualIdentify() {
        // The host is told to open manual entry before this dialog is dismissed.
        if (authorizationCallback != null) {
            authorizationCallback.navigateToRealName();
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        // Close notifies the host before dismissing, so the host can tell a user exit apart from a
        // fallback to manual entry.
        if (viewId == R.id.iv_close) {
            if (authorizationCallback != null) {
                authorizationCallback.onCloseRealName();
            }

            dismissAllowingStateLoss();
        } else if (viewId == R.id.iv_back) {
            // Back always restores the tips mode and leaves any stored result and flag untouched.
            showFetchTapTapIdentifyInfoResult(false);
        } else if (viewId == R.id.tv_agree_use_button) {
            authorizeFromTapTapAndFetchTapTapIdentifyInfo();
        } else if (viewId == R.id.tv_disagree_use_button) {
            navigateToManualIdentify();
        } else if (viewId == R.id.tv_use_tap_authorization_confirm_button) {
            // Confirm resubmits the stored code only when the last fetch produced a valid one;
            // otherwise it hands over to manual entry.
            if (isIdentifyInfoResultEnable) {
                uploadTapTapAuthorizationInfo();
            } else {
                navigateToManualIdentify();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribing stops pending results from calling back into a dialog whose views are
        // gone.
        if (fetchTapTapInfoSubscription != null) {
            fetchTapTapInfoSubscription.unsubscribe();
        }

        if (identifyFromTapTapSubscription != null) {
            identifyFromTapTapSubscription.unsubscribe();
        }
    }

    /**
     * Hooks by which the dialog hands control back to its host: success, user close, manual entry,
     * and the under-review screen.
     */
    public interface AuthorizationCallback {

        void onRealNameSuccess(IdentifyState identifyState);

        void onCloseRealName();

        void navigateToRealName();

        void navigateToUnderReview();
    }
}
