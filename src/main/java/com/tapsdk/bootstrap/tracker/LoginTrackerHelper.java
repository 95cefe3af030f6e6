/*
 * Records login-funnel analytics: each public method sends one tracker event of type 0 for a step
 * of the TapTap authorization and TDS login flow, tagged with the session id kept in slot 1 of
 * SessionIdManager. authorizationStart opens that slot, and the terminal steps (authorization fail
 * or cancel, TDS login success or fail) close it after sending their event, so callers are
 * expected to begin with authorizationStart. The methods share the static loginType, which
 * authorizationOpen sets and tdsLoginSuccess reports. Every method is static synchronized, so
 * events from different threads are built and sent one at a time under the class lock.
 */
package com.tapsdk.bootstrap.tracker;

import cn.leancloud.LCUser;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.utils.BootstrapLogger;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.tracker.model.LoginModel;
import com.tds.common.tracker.model.PageModel;
import com.tds.common.tracker.model.UserModel;
import com.tds.common.tracker.session.SessionIdManager;

public class LoginTrackerHelper {
    /**
     * Last authorization type passed to authorizationOpen, starting as an empty string. Nothing in
     * this class resets it, so tdsLoginSuccess after a flow that skipped authorizationOpen reports
     * the previous flow's type, or "" if there was none.
     */
    private static String loginType = "";

    public static synchronized void authorizationStart() {
        // Unregistering before registering restarts slot 1 even when an earlier flow never reached
        // a step that closes it, so this flow's events get their own session id.
        SessionIdManager.getInstance().unRegisterSession(1);
        SessionIdManager.getInstance().registerSession(1);
        BootstrapLogger.d("track authorization start");
        TdsTrackerManager.getInstance().withTrackerType(0)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                        withPageModel(new PageModel().withPageId("page_game").withPageName("游戏"))
                        .withLoginModel(new LoginModel().withLoginAction("taptap_authorization_start").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1))))
                .track();
    }

    /**
     * Maps the three supported authorization types to page ids, for example "webview" to the web
     * authorization page. Any other value, including a type added elsewhere later, throws; the
     * callers catch this, and that event is then not tracked at all.
     */
    private static String getAuthorizationPageId(String authorizationType) throws Exception {
        switch (authorizationType) {
            case "taptap":
                return "page_taptap_authorization_taptap_client";
            case "webview":
                return "page_taptap_authorization_web";
            case "cloud_play":
                return "taptap_authorization_cloud_play";
            default:
                throw new Exception("not support pageId");
        }
    }

    /**
     * Must accept exactly the same keys as getAuthorizationPageId, because both are evaluated for
     * the same event and a failure in either one aborts the whole track call.
     */
    private static String getAuthorizationPageName(String authorizationType) throws Exception {
        switch (authorizationType) {
            case "taptap":
                return "TapTap客户端";
            case "webview":
                return "TapTap网页授权";
            case "cloud_play":
                return "云玩";
            default:
                throw new Exception("not support pageId");
        }
    }

    public static synchronized void authorizationOpen(AuthorizationOpenEvent e) {
        BootstrapLogger.d("track authorizationOpen " + e.getAuthorizationType());
        // Stored before the try block, so an unsupported type is still remembered and later
        // reported by tdsLoginSuccess even though its open event was never sent.
        loginType = e.getAuthorizationType();
        try {
            TdsTrackerManager.getInstance().withTrackerType(0)
                    .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                            withPageModel(new PageModel().withPageId(getAuthorizationPageId(e.getAuthorizationType())).withPageName(getAuthorizationPageName(e.getAuthorizationType())).withPageAction("appear"))
                            .withLoginModel(new LoginModel().withLoginType(e.getAuthorizationType()).withLoginAction("taptap_authorization_open").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1))))
                    .track();
        } catch (Exception ex) {
            // Only the message is logged and nothing is rethrown, so a caller cannot tell that the
            // event was dropped.
            BootstrapLogger.e(ex.getMessage());
        }
    }

    /**
     * Mirror of authorizationOpen with page action "disappear"; unlike it, this leaves loginType
     * as it is.
     */
    public static synchronized void authorizationBack(AuthorizationBackEvent e) {
        BootstrapLogger.d("track authorizationBack " + e.getAuthorizationType());
        try {
            TdsTrackerManager.getInstance().withTrackerType(0)
                    .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                            withPageModel(new PageModel().withPageId(getAuthorizationPageId(e.getAuthorizationType())).withPageName(getAuthorizationPageName(e.getAuthorizationType())).withPageAction("disappear"))
                            .withLoginModel(new LoginModel().withLoginType(e.getAuthorizationType()).withLoginAction("taptap_authorization_back").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1))))
                    .track();
        } catch (Exception ex) {
            BootstrapLogger.e(ex.getMessage());
        }
    }

    /**
     * Token, profile and success steps differ only in their login action; none of them closes the
     * session, because the TDS login steps that follow still need the same id.
     */
    public static synchronized void authorizationToken() {
        BootstrapLogger.d("track authorization token");
        TdsTrackerManager.getInstance().withTrackerType(0)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                        withPageModel(new PageModel().withPageId("page_game").withPageName("游戏"))
                        .withLoginModel(new LoginModel().withLoginAction("taptap_authorization_token").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1))))
                .track();
    }

    public static synchronized void authorizationProfile() {
        BootstrapLogger.d("track authorization profile");
        TdsTrackerManager.getInstance().withTrackerType(0)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                        withPageModel(new PageModel().withPageId("page_game").withPageName("游戏"))
                        .withLoginModel(new LoginModel().withLoginAction("taptap_authorization_profile").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1))))
                .track();
    }

    public static synchronized void authorizationSuccess() {
        BootstrapLogger.d("track authorization success");
        TdsTrackerManager.getInstance().withTrackerType(0)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                        withPageModel(new PageModel().withPageId("page_game").withPageName("游戏"))
                        .withLoginModel(new LoginModel().withLoginAction("taptap_authorization_success").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1))))
                .track();
    }

    /**
     * The error text is attached to the event.
     */
    public static synchronized void authorizationFail(String error) {
        BootstrapLogger.d("track authorization fail " + error);
        TdsTrackerManager.getInstance().withTrackerType(0)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                        withPageModel(new PageModel().withPageId("page_game").withPageName("游戏"))
                        .withLoginModel(new LoginModel().withLoginAction("taptap_authorization_fail").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1)).withLoginErrorMsg(error)))
                .track();
        // Unregistering only after track() lets this final event still carry the session id that
        // getSessionId(1) returned.
        SessionIdManager.getInstance().unRegisterSession(1);
    }

    public static synchronized void authorizationCancel() {
        BootstrapLogger.d("track authorization cancel");
        TdsTrackerManager.getInstance().withTrackerType(0)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                        withPageModel(new PageModel().withPageId("page_game").withPageName("游戏"))
                        .withLoginModel(new LoginModel().withLoginAction("taptap_authorization_cancel").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1))))
                .track();
        SessionIdManager.getInstance().unRegisterSession(1);
    }

    public static synchronized void tdsLoginStart() {
        BootstrapLogger.d("track tdsLogin start");
        TdsTrackerManager.getInstance().withTrackerType(0)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                        withPageModel(new PageModel().withPageId("page_game").withPageName("游戏"))
                        .withLoginModel(new LoginModel().withLoginAction("tds_login_start").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1))))
                .track();
    }

    /**
     * isAutoLogin replaces the remembered authorization type with "auto" for this event only;
     * loginType itself is not changed.
     */
    public static synchronized void tdsLoginSuccess(boolean isAutoLogin) {
        BootstrapLogger.d("track tdsLogin success");
        String loginTypeStr = loginType;
        if (isAutoLogin) {
            loginTypeStr = "auto";
        }
        // Without a TapTap profile, both the open id and the user name are sent as empty strings.
        Profile profile = TapLoginHelper.getCurrentProfile();
        String taptapOpenId = "";
        if (profile != null) {
            taptapOpenId = profile.getOpenid();
        }
        UserModel user = new UserModel();
        final LCUser lcUser = TDSUser.currentUser();
        // With no current TDS user, tdsUserId is left at whatever default UserModel gives it.
        if (lcUser != null) {
            user.tdsUserId = lcUser.getObjectId();
        }
        user.taptapOpenId = taptapOpenId;
        user.tdsUserName = profile != null ? profile.getName() : "";
        TdsTrackerManager.getInstance().withTrackerType(0)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                        withPageModel(new PageModel().withPageId("page_game").withPageName("游戏"))
                        .withLoginModel(new LoginModel().withLoginType(loginTypeStr).withLoginAction("tds_login_success").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1)))
                        .withMeModel(user))
                .track();
        // Closes the session after a successful login; a later authorizationStart opens a new one.
        SessionIdManager.getInstance().unRegisterSession(1);
    }

    /**
     * Same as authorizationFail but for the TDS login step; it also closes the session after the
     * event is sent.
     */
    public static synchronized void tdsLoginFail(String msg) {
        BootstrapLogger.d("track tdsLogin fail");
        TdsTrackerManager.getInstance().withTrackerType(0)
                .withTrackerEvent(new TdsTrackerManager.TrackerEvent().
                        withPageModel(new PageModel().withPageId("page_game").withPageName("游戏"))
                        .withLoginModel(new LoginModel().withLoginAction("tds_login_fail").withLoginSessionId(SessionIdManager.getInstance().getSessionId(1)).withLoginErrorMsg(msg)))
                .track();
        SessionIdManager.getInstance().unRegisterSession(1);
    }
}
