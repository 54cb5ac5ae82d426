/*
 * Runs each login path end to end, starting from LauncherActivity. The paths are username and
 * password with a challenge code, PIN creation with a choice of institution, quick login with a
 * stored PIN, removing a stored user, resending the code by e-mail, forgot password,
 * NemIdActivity, and validation mode. Each test judges success by the intent handed back to the
 * launcher and by the shared singletons the login fills: the two Volley tokens, the Profile ids,
 * the stored users and the camera lock.
 */
package dk.velberel.commonmodules.logincomponent;

import static dk.velberel.nemfoto.TestSupport.shownTexts;
import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dk.velberel.commonmodules.logincomponent.activities.NemIdActivity;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.utils.LoginPrefUtils;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.api.VolleySingleton;
import dk.velberel.nemfoto.camera.CameraStatusSingleton;

/** Login jobs 1-7, each as a user runs it: LauncherActivity -> LoginActivity -> (result) -> LauncherActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends LoginTestBase {
    /**
     * Also used by LoginErrorsTest. It checks that MainActivity was started, that the login token
     * was copied to the app's own Volley singleton and is not empty, and that Profile holds the
     * expected institution.
     */
    static void assertMainActivityStarted(Intent started, int institutionId) {
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LoginVolleySingleton.getInstance().getToken(), VolleySingleton.getInstance().getToken());
        assertTrue(VolleySingleton.getInstance().getToken().length() > 0);
        assertEquals(institutionId, Profile.getInstance().getInstitutionId());
    }

    @Test
    public void newUserGetsChallengeCreatesPinAndChoosesInstitution() {
        open(null);
        AlertDialog challenge = dialogOf(() -> submit("mette", "solsikke1"));
        // A new user's challenge dialog shows the SMS validation message. The code itself is read
        // from the test server.
        assertEquals(login.getString(R.string.quicklogin_alert_smsvalidation_message), message(challenge));
        approve(challenge, server.lastChallengeCode("mette"));
        awaitPinScreen(R.string.quicklogin_pin_controller_create_pin);
        // An all-zero PIN is a PIN like any other
        pin("0000");
        // After the first entry the subheader switches to the confirm prompt. The second entry
        // finishes creation and opens the institution list.
        assertEquals(login.getString(R.string.quicklogin_pin_controller_create_pin_confirm), login.pincodeSubHeader.getText().toString());
        AlertDialog institutions = dialogOf(() -> pin("0000"));
        assertTrue(shownTexts(institutions.getWindow().getDecorView()).contains("Skovbrynets Børnehave"));
        // Picks row 1, the second institution, and then confirms; the assertions below expect
        // institution id 102 from that choice.
        institutions.getListView().performItemClick(null, 1, 1);
        institutions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent started = finishToLauncher(100);
        assertMainActivityStarted(started, 102);
        assertEquals(1, Profile.getInstance().getUserId());
        // The user who just logged in becomes the first stored user.
        assertEquals("mette", LoginPrefUtils.getStoredUsers().get(0).getUsername());
    }

    @Test
    public void quickLoginWithStoredUserAndPin() {
        storeJens();
        open(null);
        // One page per stored user plus the login form page. The pager starts on the stored user's
        // page, at index 1.
        assertEquals(2, login.viewPager.getAdapter().getCount());
        assertEquals(1, login.viewPager.getCurrentItem());
        page("Jens Bækgaard").performClick();
        awaitPinScreen(R.string.quicklogin_pin_controller_verify_pin_for_login);
        pin("2580");
        assertMainActivityStarted(finishToLauncher(100), 102);
        assertEquals(2, Profile.getInstance().getUserId());
    }

    @Test
    public void removeStoredUserFromPager() {
        storeJens();
        open(null);
        // The remove icon sits inside the user's page; waitFor polls until the pager has a single
        // child left.
        page("Jens Bækgaard").findViewById(R.id.imageview_employee_pager_container_remove_user).performClick();
        waitFor(() -> login.viewPager.getChildCount() == 1);
        assertEquals(1, login.viewPager.getAdapter().getCount());
        assertTrue(LoginPrefUtils.getStoredUsers().isEmpty());
    }

    @Test
    public void resendChallengeCodeAsEmail() {
        open(null);
        AlertDialog challenge = dialogOf(() -> submit("mette", "solsikke1"));
        String smsCode = server.lastChallengeCode("mette");
        // The neutral button asks for the code by e-mail. The toast confirms it was sent, and the
        // dialog stays open for the new code.
        String toast = toastOf(() -> challenge.getButton(DialogInterface.BUTTON_NEUTRAL).performClick());
        assertEquals(login.getString(R.string.quicklogin_alert_smsvalidation_email_sent), toast);
        assertTrue(challenge.isShowing());
        // Waits until the server has issued a code different from the SMS one, so the approval
        // uses the e-mail code.
        waitFor(() -> !smsCode.equals(server.lastChallengeCode("mette")));
        approve(challenge, server.lastChallengeCode("mette"));
        awaitPinScreen(R.string.quicklogin_pin_controller_create_pin);
    }

    @Test
    public void forgotPasswordSendsResetOrShowsNoContactOverlay() {
        open(null);
        AlertDialog reset = dialogOf(() -> login.tvForgotPassword.performClick());
        assertEquals(login.getString(R.string.quicklogin_alert_forgot_password_message), message(reset));
        find(reset.getWindow().getDecorView(), EditText.class, null).setText("mette");
        // A user with contact details gets the reset confirmed by a toast.
        assertEquals(login.getString(R.string.quicklogin_alert_forgot_password_success), toastOf(() -> reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

        AlertDialog again = dialogOf(() -> login.tvForgotPassword.performClick());
        find(again.getWindow().getDecorView(), EditText.class, null).setText("ida");
        // A user without contact details gets no toast; the no-contact overlay opens instead.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View screen = login.getWindow().getDecorView();
        String header = login.getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_header);
        waitFor(() -> shownTexts(screen).contains(header));
        // Three steps (NemID is offered on the last), then the overlay closes
        find(screen, Button.class, login.getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_button)).performClick();
        assertTrue(shownTexts(screen).contains(login.getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step2_message)));
        find(screen, Button.class, login.getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step2_button)).performClick();
        assertTrue(shownTexts(screen).contains(login.getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step3_message)));
        find(screen, Button.class, login.getString(R.string.quicklogin_alert_highlight_overlay_no_contact_info_step3_button)).performClick();
        assertFalse(shownTexts(screen).contains(header));
    }

    /** Presses the NemID link, signs in at the stand-in and hands its result back to LoginActivity. */
    void nemIdSignIn(String userId, String password) {
        login.tvNemId.performClick();
        // The link starts NemIdActivity for a result with request code 102. The test builds that
        // activity from the same intent, fills its fields and presses its login button.
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(102, next.requestCode);
        NemIdActivity nemId = Robolectric.buildActivity(NemIdActivity.class, next.intent).setup().get();
        nemId.etUserId.setText(userId);
        nemId.etPassword.setText(password);
        nemId.btnLogin.performClick();
        // Polls until the activity finishes, then hands its result code and data to the login
        // activity as the platform would deliver them.
        waitFor(nemId::isFinishing);
        shadowOf(login).receiveResult(next.intent, shadowOf(nemId).getResultCode(), shadowOf(nemId).getResultIntent());
    }

    @Test
    public void nemIdLoginStartsMainActivity() {
        open(null);
        nemIdSignIn("jens.baekgaard", "nemid-jens");
        assertMainActivityStarted(finishToLauncher(100), 102);
        assertEquals(2, Profile.getInstance().getUserId());
    }

    @Test
    public void validationUnlocksOnlyOnSuccess() {
        // Validation mode is checked three times. Cancelling keeps the lock and finishes the
        // launcher, a password login unlocks, and a NemIdActivity sign-in unlocks again after the
        // lock is set once more.
        CameraStatusSingleton.getInstance().setChildStatusLocked(true);
        open(LoginType.VALIDATION);
        // Only validation mode shows the close link.
        assertTrue(login.tvCloseWindow.isShown());
        login.tvCloseWindow.performClick();
        finishToLauncher(Activity.RESULT_CANCELED);
        // A cancelled result leaves the child status locked.
        assertTrue(CameraStatusSingleton.getInstance().isChildStatusLocked());
        assertTrue(launcher.isFinishing());

        open(LoginType.VALIDATION);
        submit("employeedemo", "demo");
        finishToLauncher(Activity.RESULT_OK);
        assertFalse(CameraStatusSingleton.getInstance().isChildStatusLocked());

        // Locked again so that the third case shows the NemIdActivity path unlocks on its own.
        CameraStatusSingleton.getInstance().setChildStatusLocked(true);
        open(LoginType.VALIDATION);
        nemIdSignIn("mette.kjaergaard", "nemid-mette");
        finishToLauncher(Activity.RESULT_OK);
        assertFalse(CameraStatusSingleton.getInstance().isChildStatusLocked());
    }
}
