/*
 * Robolectric tests that drive the new registration screen, the older registration screen and the
 * category chooser against the test server. joinFromLauncher and chooseType open the new screen
 * and wait for its lists, and fillForm and pickAndCrop complete the form. submitWithOtp then
 * submits and answers the OTP dialog with the code the server recorded. stored reads the saved
 * account back over HTTP with the account's own sign-in, so the checks cover what the server kept,
 * not just what the screen showed. The validation tests press submit repeatedly and fix one field
 * per step, so each message appears only after all earlier checks pass.
 */
package com.pridera.registration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.ServerTestBase;
import com.pridera.login.LoginActivity;
import com.pridera.login.MainpageActivity;
import com.pridera.login.OtpActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends ServerTestBase {

    @Before
    public void grantPermissions() {
        // Permissions are granted before each test, so the screens never stop to ask for storage,
        // camera or network access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET);
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static String latestDialogText() {
        // Reads the message text of the latest dialog; it throws if no dialog exists or the dialog
        // has no tv_dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Callable<Boolean> started(final Activity activity, final Class<?> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the clock by 100 ms so delayed navigation can run; peek
                // leaves the intent queued, so it can still be taken later, as the login test
                // does.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent intent = shadowOf(activity).peekNextStartedActivity();
                return intent != null && intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(screen.getName());
            }
        };
    }

    /** Waits until the spinner holds a different, filled adapter (the reply chain behind it has ended). */
    private static void waitForNewList(final Spinner spinner, final Object before) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter must be a different object from before, not just refilled; passing
                // null as before accepts any filled adapter.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                return spinner.getAdapter() != null && spinner.getAdapter() != before && spinner.getAdapter().getCount() > 0;
            }
        });
    }

    /** Waits for a message dialog other than the one shown last. */
    private static void waitForNewMessage() throws Exception {
        // The latest dialog before the wait is kept, so only a newer message dialog with tv_dialog
        // ends the wait; the OTP dialog itself does not count.
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != before && d.findViewById(R.id.tv_dialog) != null;
            }
        });
    }

    /**
     * Depth-first search that checks a view before its children; matching is exact and
     * case-sensitive.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the crop screen with the button, picks a JPEG there, crops it and hands the result back. */
    private static void pickAndCrop(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult toCrop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        final CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        ShadowActivity.IntentForResult toPick = shadowOf(crop).getNextStartedActivityForResult();
        // The picker is answered with a JPEG file made by jpeg.
        shadowOf(crop).receiveResult(toPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("picked.jpg"))));
        final View cropButton = withText(crop.getWindow().getDecorView(), "Crop");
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
        // Delivers the cropper's own result code and intent as the answer to the screen's crop
        // request.
        shadowOf(activity).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Drains the leftover crop and picker intents, so later checks for started screens see
        // only app screens.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the crop and picker intents are not screens of the app
        }
    }

    private static void waitForOtp() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "OTP has been sent to your registered mobile number".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Submits the form, types the OTP the server sent into the OTP dialog and submits it. */
    private void submitWithOtp(Activity reg, String mobile) throws Exception {
        // Submitting sends the OTP, so the toast is awaited before reading the code the server
        // recorded for this mobile.
        reg.findViewById(R.id.btn_submit).performClick();
        waitForOtp();
        AlertDialog otp = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) otp.findViewById(R.id.edit_OTP)).setText(server.lastOtp(mobile));
        otp.findViewById(R.id.btn_submit_otp).performClick();
    }

    /**
     * Sends a GET, unless a body is given: setDoOutput then makes HttpURLConnection send a POST.
     * The token goes into Authorization as given. getInputStream throws on error statuses, and the
     * \A delimiter reads the whole reply, which must not be empty.
     */
    private String http(String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = c.getInputStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** The account as the server keeps it, read back with the account's own sign-in. */
    private JSONObject stored(String email, String password) throws Exception {
        // The login reply is a JSON array whose first element carries userid and Token; the
        // details reply wraps the account in a msg array.
        JSONObject login = new JSONArray(http("User_v2/login", null,
                new JSONObject().put("username", email).put("password", password).toString())).getJSONObject(0);
        return new JSONObject(http("User_v2/get_details_id/" + login.getString("userid"), login.getString("Token"), null))
                .getJSONArray("msg").getJSONObject(0);
    }

    private static NewRegistrationPageActivity joinFromLauncher() throws Exception {
        MainpageActivity main = Robolectric.buildActivity(MainpageActivity.class).setup().get();
        main.findViewById(R.id.btn_join).performClick();
        // The registration screen is built from the intent the join button starts.
        return Robolectric.buildActivity(NewRegistrationPageActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    /** Chooses the registration type and waits for its categories, the countries and the first country's states. */
    private static void chooseType(NewRegistrationPageActivity reg, int position) throws Exception {
        // The state adapter is captured first, because choosing a type reloads the lists and the
        // wait needs a new adapter.
        Spinner states = (Spinner) reg.findViewById(R.id.spinner_state);
        Object before = states.getAdapter();
        ((Spinner) reg.findViewById(R.id.spinner_reg_type)).setSelection(position);
        waitForNewList(states, before);
    }

    /** Ticks categories in the check-box drop-down of the expertise spinner, whose list recycles its rows. */
    private static void tick(NewRegistrationPageActivity reg, int... positions) {
        Spinner categories = (Spinner) reg.findViewById(R.id.spinner_expert_in);
        View row = null;
        for (int position : positions) {
            // Each previous row is passed back as convertView, as a recycling list would pass it,
            // and then its checkbox is clicked.
            row = ((ArrayAdapter<?>) categories.getAdapter()).getDropDownView(position, row, categories);
            row.findViewById(R.id.checkbox).performClick();
        }
    }

    /** The fields both registration screens have. */
    private static void fillCommon(Activity reg, String email, String mobile) {
        type(reg, R.id.edit_fn, "Nia");
        type(reg, R.id.edit_ln, "Okafor");
        type(reg, R.id.edit_email, email);
        type(reg, R.id.edit_mobile, mobile);
        type(reg, R.id.edit_pwd, "secret99");
        type(reg, R.id.edit_awards, "Best vocalist");
        type(reg, R.id.edit_achivmnts, "Two albums");
    }

    private static void fillForm(Activity reg, String email, String mobile) {
        fillCommon(reg, email, mobile);
        ((RadioButton) reg.findViewById(R.id.radio_female)).setChecked(true);
        type(reg, R.id.edit_city, "Accra");
        type(reg, R.id.edit_address, "1 Ring Road");
        // The line break must come back from the server as a space: "Singer and songwriter".
        type(reg, R.id.edit_about_us, "Singer and\nsongwriter");
    }

    // ------------------------------------------------------------------------------------------ new registration

    @Test
    public void newArtistRegistersWithPictureAndCategoriesThenSignsIn() throws Exception {
        NewRegistrationPageActivity reg = joinFromLauncher();
        // Type position 2 is stored as type 1 in this test; position 1 with the manager box
        // unticked is stored as type 2 in the next one.
        chooseType(reg, 2);
        ((Spinner) reg.findViewById(R.id.spinner_country)).setSelection(3);
        waitForStates((Spinner) reg.findViewById(R.id.spinner_state), "Gauteng");
        ((Spinner) reg.findViewById(R.id.spinner_state)).setSelection(1);
        // Ticking positions 1 and 3 is stored as categoryid "1,3".
        tick(reg, 1, 3);
        fillForm(reg, "nia@pridera.test", "5550102030");
        pickAndCrop(reg, R.id.upload_profile);

        submitWithOtp(reg, "5550102030");
        waitFor(started(reg, LoginActivity.class));
        assertEquals("Registration successful, please login", latestDialogText());
        assertTrue(reg.isFinishing());

        JSONObject user = stored("nia@pridera.test", "secret99");
        assertEquals("1", user.getString("type"));
        assertEquals("1,3", user.getString("categoryid"));
        assertEquals("South Africa", user.getString("country"));
        assertEquals("Western Cape", user.getString("state"));
        // The female radio is stored as gender "2".
        assertEquals("2", user.getString("gender"));
        assertEquals("Singer and songwriter", user.getString("description"));
        // The stored link must end with the file name the screen chose for the upload, and the
        // file must be served with status 200.
        assertTrue(user.getString("image_link").endsWith("/uploads/" + reg.imgfilename));
        assertEquals(200, ((HttpURLConnection) new URL(user.getString("image_link")).openConnection()).getResponseCode());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        type(login, R.id.edit_login_email, "nia@pridera.test");
        type(login, R.id.edit_login_pwd, "secret99");
        login.findViewById(R.id.btn_sign_in).performClick();
        waitFor(started(login, OtpActivity.class));
        // Signing in with the new account must store its mobile number and move on to the OTP
        // screen.
        assertEquals("5550102030", prefs().getString("st_mobile", ""));
    }

    @Test
    public void anOrganiserWhoUnticksTheManagerBoxRegistersAsAnOrganiser() throws Exception {
        NewRegistrationPageActivity reg = joinFromLauncher();
        chooseType(reg, 1);
        CheckBox manager = (CheckBox) reg.findViewById(R.id.checkbox_artist_manager);
        // With the manager box ticked and the form empty, the first check is still the missing
        // picture.
        manager.setChecked(true);
        reg.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please upload your image!", latestDialogText());
        manager.setChecked(false);
        tick(reg, 2);
        fillForm(reg, "tobi@pridera.test", "5550103040");
        pickAndCrop(reg, R.id.upload_profile);

        submitWithOtp(reg, "5550103040");
        waitFor(started(reg, LoginActivity.class));
        assertEquals("2", stored("tobi@pridera.test", "secret99").getString("type"));
    }

    @Test
    public void newRegistrationNamesEachMissingOrWrongFieldAndTheOtp() throws Exception {
        final NewRegistrationPageActivity reg = joinFromLauncher();
        chooseType(reg, 2);
        View submit = reg.findViewById(R.id.btn_submit);

        submit.performClick();
        assertEquals("Please upload your image!", latestDialogText());
        pickAndCrop(reg, R.id.upload_profile);

        // Each step is {expected message, field to fix, value}; a radio id means check male, and 0
        // means tick category 2. Bad values such as kofi.pridera.test or 55501 first repeat or
        // defer a message; 55501 clears the empty-mobile check, and only after the password passes
        // does the 10-digit rule fire.
        Object[][] steps = {
                {"Please enter your city first!", R.id.edit_city, "Accra"},
                {"Please enter your address first!", R.id.edit_address, "1 Ring Road"},
                {"Please select your Gender first!", R.id.radio_male, null},
                {"Please enter First name", R.id.edit_fn, "Kofi"},
                {"Please enter last name", R.id.edit_ln, "Mensah"},
                {"Please enter valid e-Mail Id", R.id.edit_email, "kofi.pridera.test"},
                {"Please enter valid e-Mail Id", R.id.edit_email, "kofi@pridera.test"},
                {"Please enter mobile no", R.id.edit_mobile, "55501"},
                {"Password should be more than 6 character", R.id.edit_pwd, "abc"},
                {"Password should be more than 6 character", R.id.edit_pwd, "secret99"},
                {"Mobile Number should be 10 digit", R.id.edit_mobile, "5550104050"},
                {"Please enter your expertise category", 0, null},
                {"Please enter about yourself", R.id.edit_about_us, "Drummer"},
        };
        for (Object[] step : steps) {
            submit.performClick();
            assertEquals(step[0], latestDialogText());
            // Chooses the fix by the step's second entry: the male radio, 0 for a category tick,
            // or otherwise typing the given text.
            if ((Integer) step[1] == R.id.radio_male) {
                ((RadioButton) reg.findViewById(R.id.radio_male)).setChecked(true);
            } else if ((Integer) step[1] == 0) {
                tick(reg, 2);
            } else {
                type(reg, (Integer) step[1], (String) step[2]);
            }
        }

        ((Spinner) reg.findViewById(R.id.spinner_reg_type)).setSelection(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reg.st_req_type.isEmpty();
            }
        });
        submit.performClick();
        assertEquals("Please select registration type first!", latestDialogText());
        // The type is chosen again so that the only remaining hurdle is the OTP.
        chooseType(reg, 2);

        submit.performClick();
        waitForOtp();
        AlertDialog otp = ShadowAlertDialog.getLatestAlertDialog();
        // Submitting an empty code gives a message; then the x prefix makes the typed code always
        // differ from the one sent.
        otp.findViewById(R.id.btn_submit_otp).performClick();
        assertEquals("Enter OTP first!!!", latestDialogText());
        ((EditText) otp.findViewById(R.id.edit_OTP)).setText("x" + server.lastOtp("5550104050"));
        otp.findViewById(R.id.btn_submit_otp).performClick();
        assertEquals("Invalid OTP!!!", latestDialogText());
        assertTrue(otp.isShowing());
        // A wrong OTP keeps the dialog open and starts no screen.
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void aGuestNeedsNoCategoryAndASecondSignUpWithTheSameEmailIsRefused() throws Exception {
        NewRegistrationPageActivity reg = joinFromLauncher();
        chooseType(reg, 3);
        // Type position 3 hides the expertise spinner, so no category is ticked.
        assertEquals(View.GONE, reg.findViewById(R.id.spinner_expert_in).getVisibility());
        fillForm(reg, "guest@pridera.test", "5550107080");
        pickAndCrop(reg, R.id.upload_profile);

        submitWithOtp(reg, "5550107080");
        // The server's refusal replaces the OTP dialog with its message, and even after two
        // seconds no screen starts and the form stays open.
        AlertDialog otp = ShadowAlertDialog.getLatestAlertDialog();
        waitForNewMessage();
        assertEquals("Email id already registered, please login", latestDialogText());
        assertFalse(otp.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertFalse(reg.isFinishing());
    }

    // ------------------------------------------------------------------------------------------ older registration

    private static RegistrationmainPageActivity olderScreen() throws Exception {
        RegistrationmainPageActivity reg = Robolectric.buildActivity(RegistrationmainPageActivity.class).setup().get();
        // The older screen loads its lists on start; the wait accepts the first filled state
        // adapter.
        waitForNewList((Spinner) reg.findViewById(R.id.spinner_state), null);
        return reg;
    }

    @Test
    public void olderScreenRegistersAnArtistWithPictureAndReturnsToTheStart() throws Exception {
        RegistrationmainPageActivity reg = olderScreen();
        ((CheckBox) reg.findViewById(R.id.checkbox_artist_manager)).setChecked(true);
        reg.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter First name", latestDialogText());
        Spinner states = (Spinner) reg.findViewById(R.id.spinner_state);
        Object before = states.getAdapter();
        // The artist tab reloads the lists, so the test waits for a new state adapter before
        // choosing expertise index 2, which is stored as categoryid "3".
        reg.findViewById(R.id.tab_artist).performClick();
        waitForNewList(states, before);
        ((Spinner) reg.findViewById(R.id.spinner_expert_in)).setSelection(2);
        ((Spinner) reg.findViewById(R.id.spinner_country)).setSelection(3);
        waitForStates(states, "Gauteng");
        states.setSelection(1);
        shadowOf(getMainLooper()).idle();
        fillCommon(reg, "ama@pridera.test", "5550109090");
        pickFromGallery(reg, jpeg("gallery.jpg"));
        // storage where no folder can be made under the public pictures (as under scoped storage); the screen needs none
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The empty folder must be deletable so that a symlink to /proc can take its path.
        assertTrue(pictures.delete());
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));

        submitWithOtp(reg, "5550109090");
        waitFor(started(reg, MainpageActivity.class));
        assertEquals("Registration successful, please login", latestDialogText());
        assertTrue(reg.isFinishing());

        JSONObject user = stored("ama@pridera.test", "secret99");
        assertEquals("1", user.getString("type"));
        assertEquals("3", user.getString("categoryid"));
        assertEquals("South Africa", user.getString("country"));
        assertEquals("Western Cape", user.getString("state"));
        // On this screen the uploaded picture is named after the mobile number, and the file must
        // be served with status 200.
        assertTrue(user.getString("image_link").endsWith("/uploads/5550109090.jpg"));
        assertEquals(200, ((HttpURLConnection) new URL(user.getString("image_link")).openConnection()).getResponseCode());
    }

    @Test
    public void olderScreenNamesEachMissingOrWrongFieldAndShowsTheServersRefusal() throws Exception {
        RegistrationmainPageActivity reg = olderScreen();
        View submit = reg.findViewById(R.id.btn_submit);
        // This email has a valid form but is already registered, so all local checks pass and the
        // refusal at the end comes from the server.
        Object[][] steps = {
                {"Please enter First name", R.id.edit_fn, "Ama"},
                {"Please enter last name", R.id.edit_ln, "Owusu"},
                {"Please enter valid e-Mail Id", R.id.edit_email, "organiser@pridera.test"},
                {"Please enter mobile no", R.id.edit_mobile, "55501"},
                {"Password should be more than 6 character", R.id.edit_pwd, "secret99"},
                {"Mobile Number should be 10 digit", R.id.edit_mobile, "5550106060"},
        };
        for (Object[] step : steps) {
            submit.performClick();
            assertEquals(step[0], latestDialogText());
            type(reg, (Integer) step[1], (String) step[2]);
        }

        // After the OTP, the server's refusal must appear, and two seconds later no screen may
        // have started.
        submitWithOtp(reg, "5550106060");
        waitForNewMessage();
        assertEquals("Email id already registered, please login", latestDialogText());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    // ------------------------------------------------------------------------------------------ category choice

    @Test
    public void updatingCategoriesBeforeTheListArrivesAsksForOne() throws Exception {
        // Built without an intent, and clicked before any category list has arrived, the update
        // must ask for a category.
        MultiCategorySelection categories = Robolectric.buildActivity(MultiCategorySelection.class).setup().get();
        categories.findViewById(R.id.update_cat).performClick();
        assertEquals("Must Select atleast one category", ShadowToast.getTextOfLatestToast());
    }
}
