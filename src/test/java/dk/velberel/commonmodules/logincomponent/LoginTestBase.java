package dk.velberel.commonmodules.logincomponent;

import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.login.LauncherActivity;
import standin.server.StandInServer;

/** Drives LauncherActivity -> LoginActivity -> (result) -> LauncherActivity as a user does, against the stand-in server. */
abstract class LoginTestBase {
    static StandInServer server;
    LauncherActivity launcher;
    LoginActivity login;
    Intent loginIntent;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    /** Starts LauncherActivity (LOGIN_TYPE extra when type is not null) and the LoginActivity it asks for. */
    LoginActivity open(LoginType type) {
        Intent start = new Intent();
        if (type != null) start.putExtra("LOGIN_TYPE", type);
        launcher = Robolectric.buildActivity(LauncherActivity.class, start).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(type == LoginType.VALIDATION ? 101 : 100, next.requestCode);
        loginIntent = next.intent;
        login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        return login;
    }

    /** The pager page that shows the name ("New user" for the form). */
    View page(String name) {
        for (int i = 0; i < login.viewPager.getChildCount(); i++) {
            View page = login.viewPager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.pagerNameView)).getText().toString().equals(name)) return page;
        }
        throw new AssertionError("no page " + name);
    }

    /** Types into the new-user form and presses its arrow. */
    void submit(String username, String password) {
        View form = page(login.getString(R.string.quicklogin_label_name_login_newuser));
        ((EditText) form.findViewById(R.id.edittext_login_component_username)).setText(username);
        ((EditText) form.findViewById(R.id.edittext_login_component_password)).setText(password);
        form.findViewById(R.id.imageview_login_component_arrow_signin).performClick();
    }

    /** Presses the PIN keys. */
    void pin(String digits) {
        for (char digit : digits.toCharArray()) find(login.pinLockView, Button.class, String.valueOf(digit)).performClick();
    }

    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the action and waits for the toast it shows. */
    static String toastOf(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the action and waits for the dialog it shows. */
    static AlertDialog dialogOf(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types the code the server made into the challenge dialog and approves it. */
    static void approve(AlertDialog dialog, String code) {
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the PIN screen shows the prompt. */
    void awaitPinScreen(int prompt) {
        waitFor(() -> login.viewFlipper.getCurrentView().getId() == R.id.pincode_wrapper && login.pincodeSubHeader.getText().toString().equals(login.getString(prompt)));
    }

    /** Waits for LoginActivity to finish, hands its result to LauncherActivity and returns what that starts. */
    Intent finishToLauncher(int resultCode) {
        waitFor(login::isFinishing);
        assertEquals(resultCode, shadowOf(login).getResultCode());
        shadowOf(launcher).receiveResult(loginIntent, resultCode, shadowOf(login).getResultIntent());
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Job 1 for jens (e-mail challenge, PIN already set, one institution): leaves him as the stored user. */
    void storeJens() {
        open(null);
        AlertDialog challenge = dialogOf(() -> submit("jens", "egern2"));
        assertEquals(login.getString(R.string.quicklogin_alert_emailvalidation_message), message(challenge));
        approve(challenge, server.lastChallengeCode("jens"));
        waitFor(login::isFinishing);
    }
}
