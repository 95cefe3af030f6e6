/*
 * Mutable holder for one login event's four public text fields, with chaining setters that return
 * the same instance. TdsTrackerManager copies the fields into login_type, login_action,
 * login_session_id and login_error_msg.
 */
package com.tds.common.tracker.model;

public class LoginModel {
    public String loginType;
    public String loginAction;
    public String loginSessionId;
    public String loginErrorMsg;

    public LoginModel withLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public LoginModel withLoginAction(String loginAction) {
        this.loginAction = loginAction;
        return this;
    }

    public LoginModel withLoginSessionId(String loginSessionId) {
        this.loginSessionId = loginSessionId;
        return this;
    }

    public LoginModel withLoginErrorMsg(String loginErrorMsg) {
        this.loginErrorMsg = loginErrorMsg;
        return this;
    }
}
