/*
 * Seven states that name which account-limit tip applies on entry, on quit or at countdown.
 */
package com.tapsdk.antiaddiction.enums;

public enum AccountLimitTipEnum {
    STATE_CHILD_ENTER_STRICT,
    STATE_CHILD_ENTER_NO_LIMIT,
    STATE_ENTER_LIMIT,
    STATE_ENTER_NO_LIMIT,
    STATE_CHILD_QUIT_TIP,
    STATE_QUIT_TIP,
    STATE_COUNT_DOWN_POPUP
}
