/*
 * Robolectric tests that drive the artist's profile-update screen and its category editor against
 * the test server, then check what was saved by rebuilding the screen. openProfile signs the
 * artist in, opens the screen from the home drawer and waits through loaded for its lists. A
 * typical test edits fields and submits, then waits with dialogShows for the success dialog.
 * afterTimer then yields the reload intent, which is built into a fresh screen whose fields must
 * show the stored values. cropPicture and openCategories drive the cropper and the category
 * editor, and ticks and tap read and toggle category rows.
 */
package com.pridera.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.commonFun.Fun;
import com.pridera.login.LoginActivity;
import com.pridera.login.SignInTest;
import com.pridera.newNawa.HomePageActivity;
import com.pridera.registration.MultiCategorySelection;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileUpdateTest extends ServerTestBase {

    /** The artist (a celebrity) picks "artist" on the launcher, signs in, and opens "profile update" from the drawer. */
    private ProfileUpdateActivity openProfile() throws Exception {
        // The sign-in is done only once the login screen finishes; the wait below polls for that
        // rather than for a started screen.
        final LoginActivity login = SignInTest.loginFromLauncher();
        SignInTest.fill(login, "artist@pridera.test", "artist123");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Once the OTP is confirmed, Splash signs in again and stores the rest of the session.
        signIn("artist@pridera.test", "artist123");
        // The drawer's profile item must start ProfileUpdateActivity, and the screen is built from
        // that same intent so it gets whatever extras the home page adds.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.profile_update));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileUpdateActivity.class.getName(), intent.getComponent().getClassName());
        ProfileUpdateActivity profile = loaded(Robolectric.buildActivity(ProfileUpdateActivity.class, intent).setup().get());
        // getNextStartedActivity removes one intent per call, so this empty loop drains everything
        // else the home page queued.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the home page's own requests (permissions) are not this screen's concern
        }
        return profile;
    }

    /** Waits until the profile, categories, countries and states have arrived. */
    private static <T extends Activity> T loaded(final T screen) throws Exception {
        // The state spinner is the last list to fill, so a non-empty state adapter is the
        // readiness signal; the screen is returned so the call can wrap buildActivity directly.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner state = (Spinner) screen.findViewById(R.id.update_state);
                return state.getAdapter() != null && state.getAdapter().getCount() > 0;
            }
        });
        return screen;
    }

    /** Runs the one-second timer the screens wait after a success, and returns the screen started next. */
    private static Intent afterTimer(Activity screen) {
        // Advancing the main looper's clock by one second runs the delayed post, after which the
        // reload intent (or null) can be read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * True only when the latest dialog is still showing and its tv_dialog text equals the message
     * exactly; no dialog, or a dialog without tv_dialog, gives false.
     */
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

    /**
     * Scans every dialog shown so far, not only the latest, so it can prove that a message never
     * appeared at any point.
     */
    private static boolean shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView tv = (TextView) dialog.findViewById(R.id.tv_dialog);
            if (tv != null && tv.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static Object selected(Activity screen, int spinner) {
        return ((Spinner) screen.findViewById(spinner)).getSelectedItem();
    }

    @Test
    public void savedProfileIsStoredAndShownOnReload() throws Exception {
        // These are the seeded values of the artist account, for example mobile 9000000084 and
        // categories Singer and Dancer.
        ProfileUpdateActivity profile = openProfile();
        assertEquals("Ada", text(profile, R.id.update_fn));
        assertEquals("9000000084", text(profile, R.id.update_mobile));
        assertEquals("Singer,Dancer", text(profile, R.id.update_cat));
        assertEquals("Nigeria", selected(profile, R.id.update_country));
        assertEquals("Lagos", selected(profile, R.id.update_state));

        // The edit button is clicked before anything is typed.
        profile.findViewById(R.id.edit_profile).performClick();
        type(profile, R.id.update_fn, "Adaeze");
        type(profile, R.id.update_city, "Kumasi");
        // The quotes in the address check that the text survives saving and reloading unchanged,
        // and later the category editor's save too.
        type(profile, R.id.update_address, "12 \"Palm\" Road");
        type(profile, R.id.update_price, "750");
        ((Spinner) profile.findViewById(R.id.update_country)).setSelection(1);
        // Picking country index 1 reloads the states, so the test waits for the new list before
        // choosing state index 1; these are read back below as Ghana and Ashanti.
        waitForStates((Spinner) profile.findViewById(R.id.update_state), "Accra");
        ((Spinner) profile.findViewById(R.id.update_state)).setSelection(1);
        // Runs the posted selection callbacks so the chosen country and state are in place before
        // submitting.
        shadowOf(getMainLooper()).idle();
        profile.findViewById(R.id.update_submit).performClick();
        waitFor(dialogShows("Profile updated successfully"));
        // The success path starts a fresh profile screen and finishes the current one.
        Intent reload = afterTimer(profile);
        assertEquals(ProfileUpdateActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue(profile.isFinishing());

        ProfileUpdateActivity again = loaded(Robolectric.buildActivity(ProfileUpdateActivity.class, reload).setup().get());
        assertEquals("Adaeze", text(again, R.id.update_fn));
        assertEquals("Kumasi", text(again, R.id.update_city));
        assertEquals("12 \"Palm\" Road", text(again, R.id.update_address));
        assertEquals("750", text(again, R.id.update_price));
        assertEquals("Singer,Dancer", text(again, R.id.update_cat));
        assertEquals("Ghana", selected(again, R.id.update_country));
        assertEquals("Ashanti", selected(again, R.id.update_state));

        // The category editor carries the saved values, the address's quotes too, into its own save.
        MultiCategorySelection categories = openCategories(again);
        // Rows 0 and 1 are already ticked from the saved profile, so tapping row 2 adds Musician,
        // giving Singer,Dancer,Musician.
        tap(categories, 2);
        categories.findViewById(R.id.update_cat).performClick();
        waitFor(dialogShows("Profile updated successfully"));
        ProfileUpdateActivity edited = loaded(Robolectric.buildActivity(ProfileUpdateActivity.class, afterTimer(categories)).setup().get());
        assertEquals("Singer,Dancer,Musician", text(edited, R.id.update_cat));
        assertEquals("12 \"Palm\" Road", text(edited, R.id.update_address));
    }

    @Test
    public void changedMobileSavesOnlyWithTheRightOtpAndKeepsTheRestOfTheForm() throws Exception {
        ProfileUpdateActivity profile = openProfile();
        // For this artist the chat and call toggles are visible, so their disable buttons can be
        // pressed.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.toggle_chat).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.toggle_call).getVisibility());
        profile.findViewById(R.id.edit_profile).performClick();
        type(profile, R.id.update_mobile, "9111111111");
        type(profile, R.id.update_awards, "Best Live Act");
        type(profile, R.id.update_address, "3 Marina");
        ((RadioButton) profile.findViewById(R.id.chat_disable)).performClick();
        ((RadioButton) profile.findViewById(R.id.call_disable)).performClick();
        profile.findViewById(R.id.update_submit).performClick();
        // Taken right after submit, while the OTP dialog is the latest; the wait then needs both
        // an OTP recorded for the new number and a toast.
        final Dialog otp = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastOtp("9111111111") != null && ShadowToast.getLatestToast() != null;
            }
        });
        EditText code = (EditText) otp.findViewById(R.id.edit_OTP);
        // Always types a wrong code: if the server sent 0000 the test types 1111, otherwise 0000
        // (for example 4821 gives 0000).
        code.setText("0000".equals(server.lastOtp("9111111111")) ? "1111" : "0000");
        otp.findViewById(R.id.btn_submit_otp).performClick();
        shadowOf(getMainLooper()).idle();
        // A wrong code starts nothing and leaves the OTP dialog open for another try.
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertTrue(otp.isShowing());

        code.setText(server.lastOtp("9111111111"));
        otp.findViewById(R.id.btn_submit_otp).performClick();
        waitFor(dialogShows("Profile updated successfully"));
        // The category was never touched on this form, yet the save must not complain that it is
        // missing.
        assertFalse(shown("Please enter your expertise category!!!"));
        ProfileUpdateActivity again = loaded(Robolectric.buildActivity(ProfileUpdateActivity.class, afterTimer(profile)).setup().get());
        assertEquals("9111111111", text(again, R.id.update_mobile));
        assertEquals("Best Live Act", text(again, R.id.update_awards));
        assertEquals("3 Marina", text(again, R.id.update_address));
        assertEquals("Singer,Dancer", text(again, R.id.update_cat));
        assertTrue(((RadioButton) again.findViewById(R.id.chat_disable)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.call_disable)).isChecked());
    }

    @Test
    public void emptyRequiredFieldsShowTheCodesMessageAndARefusalShowsTheServersMessage() throws Exception {
        ProfileUpdateActivity profile = openProfile();
        profile.findViewById(R.id.edit_profile).performClick();
        // The two arrays are parallel: blanking fields[i] must raise messages[i].
        int[] fields = {R.id.update_fn, R.id.update_ln, R.id.update_city, R.id.update_address, R.id.update_about_me};
        String[] messages = {"Please enter First name", "Please enter last name", "Please enter city first",
                "Please enter address first", "Please enter about yourself"};
        for (int i = 0; i < fields.length; i++) {
            String before = text(profile, fields[i]);
            // A lone space must trigger the message, so blank text counts as empty.
            type(profile, fields[i], " ");
            profile.findViewById(R.id.update_submit).performClick();
            // The condition is called once, without waiting, because the validation dialog appears
            // on the click itself.
            assertTrue(messages[i], dialogShows(messages[i]).call());
            // Restores the old value, or x if it was empty, so on the next pass only one field is
            // blank.
            type(profile, fields[i], before.isEmpty() ? "x" : before);
        }

        // This email belongs to another account, so the check passes locally and the refusal text
        // comes from the server; no screen may start after the timer.
        type(profile, R.id.update_email, "organiser@pridera.test");
        profile.findViewById(R.id.update_submit).performClick();
        waitFor(dialogShows("Email id already registered"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void pictureIsCroppedUploadedAndNamedThenServedBack() throws Exception {
        ProfileUpdateActivity profile = openProfile();
        // An upload that cannot reach the server keeps the stored picture and says so.
        String before = prefs().getString("image_link", "");
        Intent[] unsent = cropPicture(profile);
        // Port 1 is unreachable; the base URL is restored right after the result is delivered, so
        // only this upload sees the bad address.
        Fun.BASE_URL = "http://localhost:1/";
        shadowOf(profile).receiveResult(unsent[0], Activity.RESULT_OK, unsent[1]);
        Fun.BASE_URL = server.baseUrl();
        waitFor(dialogShows("Something went wrong, please try again"));
        assertEquals(before, prefs().getString("image_link", ""));
        // So does an upload the server refuses: here an empty picture.
        ShadowDialog.getLatestDialog().dismiss();
        Intent[] refused = cropPicture(profile);
        // Opening the cropped file for writing and closing it truncates it to zero bytes.
        new FileOutputStream(CropImage.getActivityResult(refused[1]).getUri().getPath()).close();
        shadowOf(profile).receiveResult(refused[0], Activity.RESULT_OK, refused[1]);
        waitFor(dialogShows("Something went wrong, please try again"));
        assertEquals(before, prefs().getString("image_link", ""));

        Intent[] cropped = cropPicture(profile);
        // The bytes are read before the upload, so they can be compared with what the server
        // serves back from the link.
        byte[] sent = read(new FileInputStream(CropImage.getActivityResult(cropped[1]).getUri().getPath()));
        shadowOf(profile).receiveResult(cropped[0], Activity.RESULT_OK, cropped[1]);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Image Uploaded successfully!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String link = prefs().getString("image_link", "");
        // The stored link must point under the server's uploads folder, and the name must start
        // with the mobile number and an underscore.
        assertTrue(link, link.startsWith(server.baseUrl() + "uploads/9000000084_"));
        assertArrayEquals(sent, read(new URL(link).openStream()));
        // A successful upload also starts a reload of the profile screen.
        Intent reload = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileUpdateActivity.class.getName(), reload.getComponent().getClassName());
    }

    /** Taps the picture, picks one in the cropper and crops it; returns the crop request and the cropper's answer. */
    private static Intent[] cropPicture(ProfileUpdateActivity profile) throws Exception {
        profile.findViewById(R.id.upload_profile).performClick();
        // The picture button must start the cropper for a result, using the cropper's request
        // code.
        ShadowActivity.IntentForResult toCrop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, toCrop.requestCode);

        // The cropper asks for a picture; the gallery hands back one in the app's files.
        final CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        // The cropper's own picker request is answered with a 40x30 PNG written to the app's files
        // folder.
        ShadowActivity.IntentForResult toGallery = shadowOf(crop).getNextStartedActivityForResult();
        File picked = new File(profile.getFilesDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(crop).receiveResult(toGallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The Crop button becomes enabled only once the picked image has loaded.
        final Button cropButton = findButton(crop, "Crop");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cropButton.isEnabled();
            }
        });
        cropButton.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return crop.isFinishing();
            }
        });
        // Returns the pair {crop request, cropper result} without delivering it, so the caller can
        // change the file or the base URL first.
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return new Intent[]{toCrop.intent, result};
    }

    /**
     * findViewsWithText matches labels that contain the text, ignoring case, and the first match
     * is taken; with no match, get(0) throws.
     */
    private static Button findButton(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns 0 or -1, then closes the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** Opens the category editor from the profile and waits for its list. */
    private static MultiCategorySelection openCategories(ProfileUpdateActivity profile) throws Exception {
        profile.findViewById(R.id.edit_category).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(MultiCategorySelection.class.getName(), intent.getComponent().getClassName());
        final MultiCategorySelection categories = Robolectric.buildActivity(MultiCategorySelection.class, intent).setup().get();
        // The editor is ready when its list holds exactly four category rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) categories.findViewById(R.id.lv_multiCat_selction);
                return list.getAdapter() != null && list.getAdapter().getCount() == 4;
            }
        });
        return categories;
    }

    private static boolean[] ticks(MultiCategorySelection categories) {
        ListView list = (ListView) categories.findViewById(R.id.lv_multiCat_selction);
        boolean[] ticks = new boolean[list.getAdapter().getCount()];
        for (int i = 0; i < ticks.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row counts as ticked when its itementer background was created from
            // ic_icon_checked; each row is built fresh with a null convertView.
            ticks[i] = shadowOf(row.findViewById(R.id.itementer).getBackground()).getCreatedFromResId() == R.drawable.ic_icon_checked;
        }
        return ticks;
    }

    private static void tap(MultiCategorySelection categories, int row) {
        ListView list = (ListView) categories.findViewById(R.id.lv_multiCat_selction);
        // Clicks through the list's item listener with a null view, using the row as both the
        // position and the id.
        list.performItemClick(null, row, row);
    }

    @Test
    public void editedCategoriesAreSavedAndShownOnTheProfile() throws Exception {
        MultiCategorySelection categories = openCategories(openProfile());
        // The saved Singer,Dancer shows as ticks on rows 0 and 1.
        assertArrayEquals(new boolean[]{true, true, false, false}, ticks(categories));
        // Unticking row 1 and ticking row 2 leaves Singer and Musician, which the reloaded profile
        // must show.
        tap(categories, 1);
        tap(categories, 2);
        assertArrayEquals(new boolean[]{true, false, true, false}, ticks(categories));
        categories.findViewById(R.id.update_cat).performClick();
        waitFor(dialogShows("Profile updated successfully"));
        Intent back = afterTimer(categories);
        assertEquals(ProfileUpdateActivity.class.getName(), back.getComponent().getClassName());
        ProfileUpdateActivity profile = loaded(Robolectric.buildActivity(ProfileUpdateActivity.class, back).setup().get());
        assertEquals("Singer,Musician", text(profile, R.id.update_cat));
        assertEquals("Ada", text(profile, R.id.update_fn));
    }

    @Test
    public void updatingWithNoCategoryTickedIsRefused() throws Exception {
        MultiCategorySelection categories = openCategories(openProfile());
        // Unticking both saved rows leaves nothing ticked, so the update must only toast, start no
        // screen and stay open.
        tap(categories, 0);
        tap(categories, 1);
        categories.findViewById(R.id.update_cat).performClick();
        assertEquals("Must Select atleast one category", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(categories).getNextStartedActivity());
        assertFalse(categories.isFinishing());
    }
}
