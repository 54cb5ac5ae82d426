/*
 * Drives LoginActivity through the LoginTestBase helpers (open, submit, approve, pin, page,
 * toastOf, dialogOf) against the test server, and asserts on the toast or dialog message each
 * failure produces. Some steps change the server's state between app actions through
 * TestSupport.send or post, to reach cases such as a code that is already used or a device
 * registered elsewhere. The tests depend on the server's test users, for example the user from
 * storeJens with PIN 2580.
 */
package dk.velberel.commonmodules.logincomponent;

import static dk.velberel.nemfoto.TestSupport.shownTexts;
import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.utils.LoginPrefUtils;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.TestSupport;

/** The server's error answers that LoginActivity handles, each with its message; wrong PINs and lock-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest extends LoginTestBase {
    /**
     * Passed to page to reach the stored user's page in the pager.
     */
    static final String JENS = "Jens Bækgaard";

    /**
     * Resolves against the login activity, so ids come from the login component's R. The customer
     * name below needs the app's own R instead.
     */
    String text(int id) {
        return login.getString(id);
    }

    @Test
    public void challengeAndProfileErrorsShowTheirMessages() throws Exception {
        open(null);
        // toastOf runs the action and yields the text of the toast it shows. Each of these three
        // users ends with a different error before any challenge dialog appears.
        assertEquals(text(R.string.quicklogin_alert_wrong_userpass), toastOf(() -> submit("mette", "forkert")));
        String customer = launcher.getString(dk.velberel.nemfoto.R.string.customer_name);
        // This message is a format string that takes the customer name as its one argument, so the
        // expected text is built the same way.
        assertEquals(String.format(text(R.string.login_sms_not_available), customer), toastOf(() -> submit("lars", "lars1234")));
        assertEquals(text(R.string.quicklogin_alert_forgot_password_failed), toastOf(() -> submit("ida", "ida1234")));

        // hanne has no e-mail: resending the code as e-mail fails and the dialog stays
        AlertDialog challenge = dialogOf(() -> submit("hanne", "hanne1234"));
        assertEquals(text(R.string.quicklogin_alert_forgot_password_failed), toastOf(() -> challenge.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()));
        assertTrue(challenge.isShowing());
        // A one-digit code that does not match gives the wrong-code message, not the expired-code
        // one.
        assertEquals(text(R.string.quicklogin_alert_smsvalidation_wrong_code), toastOf(() -> approve(challenge, "1")));

        // The code is used up elsewhere before the user approves it
        AlertDialog second = dialogOf(() -> submit("hanne", "hanne1234"));
        String code = server.lastChallengeCode("hanne");
        // Approving the code directly through the API consumes it before the app does, so the
        // app's own approval then meets an expired code.
        TestSupport.send("PUT", "/login/challenge", "{\"username\":\"hanne\",\"password\":\"hanne1234\",\"code\":\"" + code + "\"}", null);
        assertEquals(text(R.string.quicklogin_alert_smsvalidation_expired_code), toastOf(() -> approve(second, code)));

        AlertDialog third = dialogOf(() -> submit("hanne", "hanne1234"));
        // A fresh challenge each time. These two approvals pass the code check and then fail on
        // the profile: one on missing payment, one on a wrong user type.
        assertEquals(text(R.string.quicklogin_customer_payment_missing), toastOf(() -> approve(third, server.lastChallengeCode("hanne"))));
        AlertDialog fourth = dialogOf(() -> submit("peter", "peter1234"));
        assertEquals(text(R.string.quicklogin_login_alert_message_wrong_user_type), toastOf(() -> approve(fourth, server.lastChallengeCode("peter"))));
    }

    @Test
    public void pinAlreadySetEndsCreationAndOtherDeviceAsksForChallenge() throws Exception {
        storeJens();
        open(null);
        // Page 0 is the username and password form. With a stored user the pager opens on that
        // user's page instead, as LoginJobsTest checks.
        login.viewPager.setCurrentItem(0);
        AlertDialog challenge = dialogOf(() -> submit("mette", "solsikke1"));
        approve(challenge, server.lastChallengeCode("mette"));
        awaitPinScreen(R.string.quicklogin_pin_controller_create_pin);
        // Meanwhile mette sets her PIN on another device
        TestSupport.send("PUT", "/pincode", "{\"pincode\":\"9999\"}", LoginVolleySingleton.getInstance().getToken());
        // The first entry sets the PIN; the second confirms it and triggers the save that the
        // server refuses.
        pin("1234");
        assertEquals(text(R.string.quicklogin_alert_apierror_putpincode_already_set_message), toastOf(() -> pin("1234")));
        // After the refusal the flipper is back on the main login body, not the PIN screen.
        assertEquals(R.id.login_main_body_wrapper, login.viewFlipper.getCurrentView().getId());
        // A stored user's PIN is a login again, not a PIN creation
        page(JENS).performClick();
        awaitPinScreen(R.string.quicklogin_pin_controller_verify_pin_for_login);
        pin("2580");
        finishToLauncher(100);
        // User id 2 is the stored user, so this PIN logged in as that user and not as the one
        // whose PIN creation just failed.
        assertEquals(2, Profile.getInstance().getUserId());

        // jens registers another device: this one's GUID is refused (409) and deleted; the PIN asks for a challenge,
        // whose code registers a new GUID and logs in
        TestSupport.post("/instanceguid", "{\"userId\":2,\"deviceName\":\"tablet\",\"instanceGuid\":\"other\"}");
        open(null);
        page(JENS).performClick();
        AlertDialog again = dialogOf(() -> pin("2580"));
        assertEquals(text(R.string.quicklogin_alert_emailvalidation_message), message(again));
        // The refused GUID is already gone from preferences before the challenge is approved; the
        // assertion after approval shows that a new one is stored.
        assertNull(LoginPrefUtils.getFromPrefs(login, "jens_instance_guid_post_pincode", null));
        approve(again, server.lastChallengeCode("jens"));
        LoginJobsTest.assertMainActivityStarted(finishToLauncher(100), 102);
        assertNotNull(LoginPrefUtils.getFromPrefs(login, "jens_instance_guid_post_pincode", null));
    }

    /** Saving the new PIN fails with a status that has no message of its own: back at login, and a later PIN creation starts afresh. */
    @Test
    public void pinSavingFailureStartsCreationAfresh() throws Exception {
        open(null);
        approve(dialogOf(() -> submit("mette", "solsikke1")), server.lastChallengeCode("mette"));
        awaitPinScreen(R.string.quicklogin_pin_controller_create_pin);
        // Swapping in an invalid token makes the server reject the PIN save. The toast then falls
        // back to the general API error text.
        LoginVolleySingleton.getInstance().setToken("expired");
        pin("1234");
        assertEquals(text(R.string.quicklogin_alert_apierror_title_message), toastOf(() -> pin("1234")));
        // mette's device is then registered elsewhere: her next login asks for a challenge and the PIN again
        TestSupport.post("/instanceguid", "{\"userId\":1,\"deviceName\":\"tablet\",\"instanceGuid\":\"other\"}");
        approve(dialogOf(() -> submit("mette", "solsikke1")), server.lastChallengeCode("mette"));
        awaitPinScreen(R.string.quicklogin_pin_controller_create_pin);
        pin("1234");
        // The confirm prompt after a single entry shows that creation started again from its first
        // step rather than keeping the earlier PIN.
        assertEquals(text(R.string.quicklogin_pin_controller_create_pin_confirm), login.pincodeSubHeader.getText().toString());
    }

    @Test
    public void threeWrongPinsShowOverlayAndLockOutRemovesUser() {
        storeJens();
        open(null);
        // The first two wrong PINs each give the ordinary wrong-credentials toast; the third is
        // handled differently below.
        for (int attempt = 1; attempt <= 2; attempt++) {
            page(JENS).performClick();
            assertEquals(text(R.string.quicklogin_alert_wrong_userpass), toastOf(() -> pin("1111")));
        }
        page(JENS).performClick();
        pin("1111");
        View screen = login.getWindow().getDecorView();
        // The overlay is drawn into the window rather than shown as a dialog, so the test polls
        // the decor view's texts until its message appears.
        waitFor(() -> shownTexts(screen).contains(text(R.string.quicklogin_alert_highlight_overlay_3_wrong_attempts_message)));
        find(screen, Button.class, text(R.string.quicklogin_alert_highlight_overlay_3_wrong_attempts_button)).performClick();
        // The overlay's button closes it, which is checked by its header text disappearing.
        assertFalse(shownTexts(screen).contains(text(R.string.quicklogin_alert_highlight_overlay_3_wrong_attempts_header)));

        page(JENS).performClick();
        // The fourth wrong PIN locks the user out. Besides the dialog, the user is gone from the
        // pager (only the login form page is left), from the stored users and from its GUID
        // preference.
        AlertDialog locked = dialogOf(() -> pin("1111"));
        assertEquals(text(R.string.quicklogin_alert_too_many_login_attempts_message), message(locked));
        assertEquals(1, login.viewPager.getAdapter().getCount());
        assertTrue(LoginPrefUtils.getStoredUsers().isEmpty());
        assertNull(LoginPrefUtils.getFromPrefs(login, "jens_instance_guid_post_pincode", null));
    }
}
