/*
 * Robolectric tests of the app's entry screens: the launcher screen's choice buttons, how it
 * routes a stored session by the is_login and is_otp preferences, the error screen, the Test
 * activity's price array and the forgotten-password screen. Each check builds an activity with
 * Robolectric, acts on its views, then inspects the intents recorded by the activity's shadow and
 * the "NawaApp" preferences; no server is involved. Robolectric gives each test fresh preferences,
 * so values written in one test never reach another.
 */
package com.pridera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pridera.exceptionPages.ExceptionError;
import com.pridera.login.LoginActivity;
import com.pridera.login.MainpageActivity;
import com.pridera.login.OtpActivity;
import com.pridera.login.SplashPageActivity;
import com.pridera.profile.ForgetPasswordActivity;
import com.pridera.registration.NewRegistrationPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The same preferences file the app reads, so the tests can seed values before a screen starts
     * and check what a screen stored.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
    }

    /**
     * Asks the package manager for the manifest's launcher intent, so the tests start the app the
     * way the device's home screen would.
     */
    private static Intent launch() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Checks first that the launcher entry really is MainpageActivity, then creates, starts and
     * resumes a new instance with that intent.
     */
    private static MainpageActivity start() {
        assertEquals(MainpageActivity.class.getName(), launch().getComponent().getClassName());
        return Robolectric.buildActivity(MainpageActivity.class, launch()).setup().get();
    }

    @Test
    public void launcherShowsFourChoicesThatStoreTheUserTypeAndOpenTheirScreens() {
        // Three of the four choices pick a user type and go to login; the fourth, join, opens
        // registration instead and is checked after the loop. The i-th button must store the i-th
        // type, so the two arrays stay in step.
        int[] choices = {R.id.btn_artist, R.id.btn_event_mgmt, R.id.btn_guest};
        String[] types = {"1", "2", "3"};
        for (int i = 0; i < choices.length; i++) {
            // A new screen each round, because making a choice finishes the screen it was made on.
            MainpageActivity main = start();
            assertFalse(main.isFinishing());
            main.findViewById(choices[i]).performClick();
            assertEquals(types[i], prefs().getString("st_reg_user_type", ""));
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
        MainpageActivity main = start();
        main.findViewById(R.id.btn_join).performClick();
        assertEquals(NewRegistrationPageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedSessionIsRoutedToSplashOnceOtpIsDoneAndToOtpBefore() {
        // commit writes synchronously, so the screen built next sees both flags already set.
        prefs().edit().putString("is_login", "true").putString("is_otp", "true").commit();
        MainpageActivity main = start();
        assertEquals(SplashPageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // With is_login still "true" but is_otp removed, the same start must go to the OTP screen
        // instead of the splash.
        prefs().edit().remove("is_otp").commit();
        main = start();
        assertEquals(OtpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorScreenShowsItsHeadingAndTryAgainClosesIt() {
        ExceptionError error = Robolectric.buildActivity(ExceptionError.class).setup().get();
        // The trailing space belongs to the expected heading, which is compared exactly.
        assertEquals("Something Went Wrong!!! ",
                ((TextView) error.findViewById(R.id.error_head)).getText().toString());
        error.findViewById(R.id.txt_try_again).performClick();
        assertTrue(error.isFinishing());
    }

    @Test
    public void testScreenSortsItsPricesAndFindsTheFirstAboveTheThreshold() {
        com.pridera.Test screen = Robolectric.buildActivity(com.pridera.Test.class).setup().get();
        // arr_ must hold the prices in ascending order, and len must be 4, the index of 500 in
        // that sorted array.
        assertArrayEquals(new int[]{100, 150, 200, 300, 500, 600, 800}, screen.arr_);
        assertEquals(4, screen.len);
    }

    @Test
    public void forgetPasswordOpens() {
        // Only checks that setup completes and that the screen does not close itself.
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        assertFalse(screen.isFinishing());
    }
}
