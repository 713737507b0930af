/*
 * Tests the change-password screen reached from the home drawer, against the test server.
 * openFromDrawer signs in, selects the drawer item and builds the screen from the intent that
 * selection started; submit fills the three fields and taps the button; dialogShows checks that
 * the newest showing dialog carries a given message. One test follows a successful change through
 * sign-out and then checks which password the splash login accepts. The other checks the screen's
 * own field rules and the server's refusal of a wrong old password.
 */
package com.pridera.profile;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.login.LogoutActivity;
import com.pridera.login.SplashPageActivity;
import com.pridera.newNawa.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends ServerTestBase {

    /** Signs in and opens "change password" from the drawer. */
    private static ChangePasswordActivity openFromDrawer() throws Exception {
        signIn("artist@pridera.test", "artist123");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.change_pwd));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        // The loop stops at the first null, so the home page's queue of started intents is empty
        // when the screen is returned.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the home page's own requests (permissions) are not this screen's concern
        }
        return screen;
    }

    private static void submit(ChangePasswordActivity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.enter_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.enter_new_pwd)).setText(fresh);
        ((EditText) screen.findViewById(R.id.enter_confirm_pwd)).setText(confirm);
        screen.findViewById(R.id.btn_submit_otp).performClick();
    }

    private static Callable<Boolean> dialogShows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Returns false rather than throwing when there is no dialog or it has no
                // tv_dialog view. That lets it be polled before any message dialog exists.
                TextView tv = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_dialog);
                return tv != null && dialog.isShowing() && tv.getText().toString().equals(text);
            }
        };
    }

    @Test
    public void changedPasswordIsStoredAndTheUserIsSignedOut() throws Exception {
        ChangePasswordActivity screen = openFromDrawer();
        submit(screen, "artist123", "newsecret9", "newsecret9");
        waitFor(dialogShows("Password changed successfully, please login again"));
        // Advances the main looper one second so the step that follows the success message has run
        // before the started intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Running LogoutActivity clears the stored token.
        Robolectric.buildActivity(LogoutActivity.class, next).setup();
        assertEquals("", prefs().getString("TokenData", ""));

        // The old password no longer signs in; the new one does.
        prefs().edit().putString("st_email", "artist@pridera.test").putString("st_pwd", "artist123")
                .putString("is_login", "true").putString("is_otp", "true").commit();
        Robolectric.buildActivity(SplashPageActivity.class).setup();
        waitFor(dialogShows("Invalid email id or password"));
        assertEquals("", prefs().getString("TokenData", ""));
        signIn("artist@pridera.test", "newsecret9");
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessageAndBadNewPasswordsTheCodesMessage() throws Exception {
        ChangePasswordActivity screen = openFromDrawer();
        submit(screen, "artist123", "abc", "abc");
        // Both rules are checked on the screen itself, so the dialog is already there and call is
        // used without waiting. "abc" fails the length rule; "newsecret9" against "newsecret8"
        // fails the match rule.
        assertTrue(dialogShows("Password should be more than 6 character!").call());
        submit(screen, "artist123", "newsecret9", "newsecret8");
        assertTrue(dialogShows("New password and confirm should be same!").call());

        submit(screen, "wrongold1", "newsecret9", "newsecret9");
        waitFor(dialogShows("Old password is incorrect"));
        // A second of looper time passes after the server's refusal, and the screen must still be
        // open.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
    }
}
