/*
 * Drives one scripted play session end to end: it starts StubServer, stores the login account,
 * builds GameActivity, then polls until an outcome ends the run. Each pass idles the main looper
 * so that results posted from background threads run, prints new toasts and new "Game" log lines,
 * buys once when a play code arrives, and answers each newly shown dialog through act. The run
 * ends on a submitted, refused or failed payment, a rejected real-name entry, an alert dialog, or
 * after 30 s. The counters and the handled set make sure every toast, line and dialog is processed
 * only once across passes.
 */
package com.tapsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.widget.AntiAlertDialog;
import com.tapsdk.antiaddictionui.widget.DialogGameHealthReminder;
import com.tapsdk.antiaddictionui.widget.DialogGameRealName;
import com.tapsdk.antiaddictionui.widget.DialogTapAuthorization;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the stand-in server and runs GameActivity under Robolectric, standing in for the player:
 * signed in to the login app as example.user, buying for example.amount (fen), typing example.name
 * and example.id into the real-name dialog, or, with example.login=true, agreeing to authorize
 * through the login account. Prints the game's log, the dialogs and the toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    /**
     * Dialogs already answered. add returns false for a repeat, so act runs once per dialog even
     * though getFragments lists it again on every pass.
     */
    private final Set<Fragment> handled = new HashSet<>();
    /**
     * Set by act when the real-name dialog is filled in. A toast that arrives while this dialog is
     * still added means the entry was rejected.
     */
    private DialogGameRealName realName;

    @Test
    public void run() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the account is stored before setup() runs onCreate and
        // the sign-in starts.
        app.getSharedPreferences("tap_login_stand_in", Context.MODE_PRIVATE).edit()
                .putString("account", System.getProperty("example.user", "player-1")).commit();
        Intent intent = new Intent(app, GameActivity.class).putExtra(GameActivity.EXTRA_USE_TAP_LOGIN,
                Boolean.parseBoolean(System.getProperty("example.login", "false")));
        // setup() drives create, start and resume, so onCreate's sign-in has already begun when
        // this returns.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        long amount = Long.parseLong(System.getProperty("example.amount", "6000"));
        boolean bought = false;
        int printed = 0;
        int toasts = 0;
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // Runs everything queued on the main looper, which is where the kit delivers its
            // callbacks; without this step no result would reach the log.
            shadowOf(Looper.getMainLooper()).idle();
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                if (realName != null && realName.isAdded()) {
                    return; // the real-name dialog refused what was typed
                }
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(GameActivity.TAG);
            for (; printed < logs.size(); printed++) {
                String line = logs.get(printed).msg;
                System.out.println(line);
                // These tests match GameActivity's log lines: "pay submitted", "pay check ...
                // refused: ...", and any line with "failed", a failed login included.
                if (line.startsWith("pay submitted") || line.contains("refused") || line.contains("failed")) {
                    return;
                }
                // Codes 500, 1030 and 1050 end a play check. 1095 is left out because on login it
                // follows a 500 that has already triggered the purchase, and bought limits the run
                // to one purchase.
                if (!bought && line.matches("anti-addiction: (500|1030|1050).*")) {
                    bought = true;
                    activity.buy(amount);
                }
            }
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                // The cast takes every fragment in the manager to be a DialogFragment.
                if (handled.add(fragment) && !act((DialogFragment) fragment)) {
                    return;
                }
            }
            // Gives the background network work time to finish before the next poll.
            Thread.sleep(50);
        }
        System.out.println("no result within 30 s");
    }

    /** Does what the player would on a dialog; false where the run ends there. */
    private boolean act(DialogFragment dialog) {
        View view = dialog.getView();
        if (dialog instanceof DialogTapAuthorization) {
            System.out.println("dialog: authorize through the login account? agreed");
            // Agreeing moves on to the authorization flow, and the run continues.
            view.findViewById(R.id.tv_agree_use_button).performClick();
        } else if (dialog instanceof DialogGameRealName) {
            String name = System.getProperty("example.name", "张三");
            String id = System.getProperty("example.id", "110105199003071239");
            System.out.println("dialog: real name, typed " + name + " / " + id);
            realName = (DialogGameRealName) dialog;
            ((EditText) view.findViewById(R.id.et_name)).setText(name);
            ((EditText) view.findViewById(R.id.et_id_card)).setText(id);
            view.findViewById(R.id.tv_submit_button).performClick();
        } else if (dialog instanceof DialogGameHealthReminder) {
            TextView button = view.findViewById(R.id.tv_positive_button);
            System.out.println("dialog: " + text(view, R.id.tv_title) + " / " + text(view, R.id.tv_description)
                    + " [" + button.getText() + "] pressed");
            // Presses the positive button as a player would, and the run keeps going.
            button.performClick();
        } else if (dialog instanceof AntiAlertDialog) {
            System.out.println("dialog: " + text(view, R.id.tv_content));
            // An alert is a final message, so the run ends once it has been printed.
            return false;
        }
        // Dialogs of any other type are left alone, and the run continues.
        return true;
    }

    /**
     * Reads a TextView's text by id; it throws if the view has no child with that id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
