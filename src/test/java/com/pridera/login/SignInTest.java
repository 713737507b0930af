/*
 * Covers the sign-in path in Robolectric against the test server: the launcher choice, the login
 * form's checks, the server's refusal, the OTP screen, the splash login for a stored session, the
 * version gate and sign-out from the drawer. Small helpers read the newest message dialog's text,
 * take or peek at the next started activity, and fill and submit the login form. Each screen
 * leaves the session in the preferences read through prefs(). Most checks therefore wait for the
 * next screen to start and then read those preferences.
 */
package com.pridera.login;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.commonFun.VersionCheckActivity;
import com.pridera.newNawa.HomePageActivity;
import com.sendbird.android.SendBird;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTestBase {

    /**
     * Reads the newest dialog's message. It throws a NullPointerException if there is no dialog or
     * the dialog has no tv_dialog view, so call it only once a message dialog is on top.
     */
    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_dialog)).getText().toString();
    }

    /**
     * Takes the next started intent off the activity's queue and returns its class name, or null
     * when nothing is queued.
     */
    private static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Callable<Boolean> started(final android.app.Activity activity, final Class<?> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the intent queued, so a later getNextStartedActivity or next call
                // can still read it after the wait.
                Intent intent = shadowOf(activity).peekNextStartedActivity();
                return intent != null && intent.getComponent().getClassName().equals(screen.getName());
            }
        };
    }

    /**
     * Opens the launcher, taps the artist choice and builds LoginActivity from the intent that tap
     * started.
     */
    public static LoginActivity loginFromLauncher() {
        MainpageActivity main = Robolectric.buildActivity(MainpageActivity.class).setup().get();
        main.findViewById(R.id.btn_artist).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    public static void fill(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edit_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void signInStoresTheSessionAndAsksForTheOtp() throws Exception {
        LoginActivity login = loginFromLauncher();
        fill(login, "artist@pridera.test", "artist123");
        // Success shows as the OTP screen being started. After that the stored credentials, the
        // login flag and a non-empty mobile are checked, and the login screen must be finishing.
        waitFor(started(login, OtpActivity.class));
        assertEquals("artist@pridera.test", prefs().getString("st_email", ""));
        assertEquals("artist123", prefs().getString("st_pwd", ""));
        assertEquals("true", prefs().getString("is_login", ""));
        assertFalse(prefs().getString("st_mobile", "").isEmpty());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        final LoginActivity login = loginFromLauncher();
        fill(login, "", "artist123");
        // Field checks show their dialog at once, so the text is read without waiting.
        assertEquals("Please enter Email id", latestDialogText());
        fill(login, "artist@pridera.test", "abc");
        assertEquals("Password should be more than 6 character", latestDialogText());

        // The server's refusal arrives later. Keeping the current dialog lets the wait hold out
        // for a newer one that carries a tv_dialog message.
        final Dialog shown = ShadowDialog.getLatestDialog();
        fill(login, "artist@pridera.test", "wrong-password");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != shown
                        && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog) != null;
            }
        });
        assertFalse(latestDialogText().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // A refused sign-in leaves is_login unset, and no screen is started.
        assertEquals("", prefs().getString("is_login", ""));
    }

    @Test
    public void otpIsAskedForTheStoredMobileAndOnlyTheRightCodeGoesOn() throws Exception {
        final String mobile = "5550001";
        // The OTP screen asks for a code for the mobile stored here, so the server's last code for
        // that number is the one it must hold.
        prefs().edit().putString("st_mobile", mobile).commit();
        final OtpActivity otp = Robolectric.buildActivity(OtpActivity.class).setup().get();
        Callable<Boolean> answered = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The request counts as answered once the progress dialog is no longer showing.
                return !otp.pDialog.isShowing();
            }
        };
        waitFor(answered);
        assertEquals(server.lastOtp(mobile), otp.st_OTP);

        otp.findViewById(R.id.btn_resend).performClick();
        // The resend tap shows the progress dialog again at once. Because of that, the next wait
        // really waits for the new reply and does not pass on the earlier state.
        assertTrue(otp.pDialog.isShowing());
        waitFor(answered);
        assertEquals(server.lastOtp(mobile), otp.st_OTP);

        EditText code = (EditText) otp.findViewById(R.id.edit_OTP);
        // Prefixing "not" guarantees a code that differs from the real one.
        code.setText("not" + otp.st_OTP);
        otp.findViewById(R.id.btn_submit_otp).performClick();
        assertEquals("Invalid OTP!!!", latestDialogText());
        assertNull(shadowOf(otp).getNextStartedActivity());

        code.setText(otp.st_OTP);
        otp.findViewById(R.id.btn_submit_otp).performClick();
        assertEquals("true", prefs().getString("is_otp", ""));
        // Only the right code sets is_otp and goes on to the splash screen.
        assertEquals(SplashPageActivity.class.getName(), next(otp));
    }

    @Test
    public void returningUserGoesFromTheLauncherThroughSplashToHomeWithChatConnected() throws Exception {
        // With the credentials and both flags stored, the launcher starts the splash screen, and
        // the splash login with these credentials ends at the home page.
        prefs().edit().putString("st_email", "organiser@pridera.test").putString("st_pwd", "organiser123")
                .putString("is_login", "true").putString("is_otp", "true").commit();
        MainpageActivity main = Robolectric.buildActivity(MainpageActivity.class).setup().get();
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(started(splash, HomePageActivity.class));
        // The splash login leaves a token, the user id "85" and a SendBird user named by the
        // email.
        assertFalse(prefs().getString("TokenData", "").isEmpty());
        assertEquals("85", prefs().getString("st_userId", ""));
        assertEquals("organiser@pridera.test", SendBird.getCurrentUser().getUserId());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRefusedOrUnreadableSplashLoginTakesItsProgressDialogDown() throws Exception {
        // A wrong stored password makes the splash login fail. The wait is for a message dialog,
        // and after it every TransparentProgressDialog ever shown must be dismissed.
        prefs().edit().putString("st_email", "organiser@pridera.test").putString("st_pwd", "not-it").commit();
        Robolectric.buildActivity(SplashPageActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog) != null;
            }
        });
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TransparentProgressDialog) {
                assertFalse(dialog.isShowing());
            }
        }
    }

    @Test
    public void aNewerServerVersionStopsAtTheVersionCheck() throws Exception {
        // With the server reporting version 11, the splash screen opens the version check and goes
        // no further.
        server.setAndroidVersion(11);
        prefs().edit().putString("st_email", "guest@pridera.test").putString("st_pwd", "guest123").commit();
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        waitFor(started(splash, VersionCheckActivity.class));
        // Takes the version-check intent that the started helper only peeked at. A null on the
        // next read then proves that no other screen, such as home, was started.
        shadowOf(splash).getNextStartedActivity();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signOutFromTheDrawerEndsTheSessionAndTheNextStartShowsTheChoices() throws Exception {
        signIn("artist@pridera.test", "artist123");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        // Calls the drawer handler directly with the logout item, as a tap would.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_logout));
        Intent logout = shadowOf(home).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());

        LogoutActivity out = Robolectric.buildActivity(LogoutActivity.class, logout).setup().get();
        // Just creating LogoutActivity clears is_login and starts the launcher again.
        assertEquals("", prefs().getString("is_login", ""));
        Intent restart = shadowOf(out).getNextStartedActivity();
        assertEquals(MainpageActivity.class.getName(), restart.getComponent().getClassName());
        // The masked flags are non-zero only when FLAG_ACTIVITY_CLEAR_TASK is set on the restart
        // intent.
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        MainpageActivity main = Robolectric.buildActivity(MainpageActivity.class, restart).setup().get();
        // With the session gone, the launcher stays open instead of finishing.
        assertFalse(main.isFinishing());
    }
}
