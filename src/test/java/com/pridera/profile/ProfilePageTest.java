/*
 * Tests the older profile screen against the test server: loading the profile into its fields and
 * spinners, saving edits, the OTP step when contact details change, and uploading a picture from
 * the gallery. open builds the screen from an intent and waits until the state spinner has items,
 * which is taken as the sign that loading is done. A save that restarts the screen is reopened
 * through open as well. Signing in and the picture helpers pickFromGallery and jpeg come from
 * ServerTestBase.
 */
package com.pridera.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.login.MainpageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older profile screen, opened by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest extends ServerTestBase {

    private static ProfilePageActivity open(Intent intent) throws Exception {
        final ProfilePageActivity page = Robolectric.buildActivity(ProfilePageActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner state = (Spinner) page.findViewById(R.id.update_state);
                // A null adapter and an empty adapter both count as not ready, so only at least
                // one item ends the wait.
                return state.getAdapter() != null && state.getAdapter().getCount() > 0;
            }
        });
        return page;
    }

    private ProfilePageActivity signedInArtist() throws Exception {
        MainpageActivity main = Robolectric.buildActivity(MainpageActivity.class).setup().get();
        // Goes through the launcher's artist choice before signing in. The launcher is also the
        // context the profile intent is built from.
        main.findViewById(R.id.btn_artist).performClick();
        signIn("artist@pridera.test", "artist123");
        return open(new Intent(main, ProfilePageActivity.class));
    }

    private static Callable<Boolean> dialogShows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView tv = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_dialog);
                return tv != null && dialog.isShowing() && tv.getText().toString().equals(text);
            }
        };
    }

    private static Spinner spinner(ProfilePageActivity page, int id) {
        return (Spinner) page.findViewById(id);
    }

    private static String text(ProfilePageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void olderScreenLoadsTheProfileAndSavesTheChosenExpertise() throws Exception {
        ProfilePageActivity page = signedInArtist();
        assertEquals("Ada", text(page, R.id.update_fn));
        assertEquals("Nigeria", spinner(page, R.id.update_country).getSelectedItem());
        assertEquals("Lagos", spinner(page, R.id.update_state).getSelectedItem());
        Spinner expertise = spinner(page, R.id.update_expert_in);
        assertEquals(4, expertise.getCount());
        assertEquals("Musician", expertise.getItemAtPosition(2));
        // Expertise stays disabled until the edit button is tapped.
        assertFalse(expertise.isEnabled());

        page.findViewById(R.id.edit_profile).performClick();
        assertTrue(expertise.isEnabled());
        expertise.setSelection(2);
        ((EditText) page.findViewById(R.id.update_ln)).setText("Okafor-Bello");
        // Idling the main looper delivers the spinner selection before submit reads it.
        shadowOf(getMainLooper()).idle();
        page.findViewById(R.id.update_submit).performClick();
        waitFor(dialogShows("Profile updated successfully"));
        // After the success message a second of looper time passes. The screen then starts itself
        // again and finishes, and that reload intent is opened to check the saved values.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent reload = shadowOf(page).getNextStartedActivity();
        assertEquals(ProfilePageActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue(page.isFinishing());

        ProfilePageActivity again = open(reload);
        assertEquals("Okafor-Bello", text(again, R.id.update_ln));
        assertEquals("Musician", spinner(again, R.id.update_expert_in).getSelectedItem());
    }

    @Test
    public void otpIsCheckedAndAFailedSaveClosesTheOtpDialogAndShowsTheServersMessage() throws Exception {
        ProfilePageActivity page = signedInArtist();
        page.findViewById(R.id.edit_profile).performClick();
        ((EditText) page.findViewById(R.id.update_mobile)).setText("9222222222");
        ((EditText) page.findViewById(R.id.update_email)).setText("organiser@pridera.test");
        page.findViewById(R.id.update_submit).performClick();
        // Changing the mobile and email makes submit open an OTP dialog first, so the newest
        // dialog right after the tap is that OTP dialog.
        final Dialog otp = ShadowDialog.getLatestDialog();
        assertTrue(otp.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "OTP has been sent to your registered mobile number".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        EditText code = (EditText) otp.findViewById(R.id.edit_OTP);
        otp.findViewById(R.id.btn_submit_otp).performClick();
        // An empty code is refused on the spot.
        assertTrue(dialogShows("Enter OTP first!!!").call());
        // Picks a code that cannot match: "1111" when the last code sent to this number is "0000",
        // otherwise "0000".
        code.setText("0000".equals(server.lastOtp("9222222222")) ? "1111" : "0000");
        otp.findViewById(R.id.btn_submit_otp).performClick();
        assertTrue(dialogShows("Invalid OTP!!!").call());

        code.setText(server.lastOtp("9222222222"));
        otp.findViewById(R.id.btn_submit_otp).performClick();
        // The right code lets the save go to the server, which refuses the email. By the time the
        // message shows, the OTP dialog must be closed.
        waitFor(dialogShows("Email id already registered"));
        assertFalse(otp.isShowing());
    }

    @Test
    public void aPickedPictureUploadsWithoutThePublicPicturesFolder() throws Exception {
        ProfilePageActivity page = signedInArtist();
        // storage where no folder can be made under the public pictures (as under scoped storage); the screen needs none
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.getParentFile().mkdirs();
        pictures.delete();
        // A symbolic link from the public pictures folder to /proc leaves a path under which no
        // folder can be created.
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
        pickFromGallery(page, jpeg("gallery.jpg"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Image Uploaded successfully!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String link = prefs().getString("image_link", "");
        // The link is passed as the failure message. The stored link must start with the server's
        // uploads path for this account.
        assertTrue(link, link.startsWith(server.baseUrl() + "uploads/9000000084"));
    }
}
