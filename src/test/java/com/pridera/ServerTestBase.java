package com.pridera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Spinner;

import com.pridera.commonFun.Fun;
import com.pridera.login.SplashPageActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.ServerStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in on a free port for each test and points the app's address at it. */
public abstract class ServerTestBase {

    protected ServerStandIn server;

    @Before
    public void startServer() {
        server = ServerStandIn.start(0);
        Fun.BASE_URL = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, where Volley delivers its replies, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Waits until the state spinner lists, and keeps, the states of the country whose first state is given. */
    protected static void waitForStates(final Spinner states, final String first) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                return states.getAdapter() != null && states.getAdapter().getCount() > 0
                        && first.equals(states.getAdapter().getItem(0).toString());
            }
        });
        // A country chosen while an earlier list was on its way may be answered twice: let it settle.
        for (Object shown = null; shown != states.getAdapter(); ) {
            shown = states.getAdapter();
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Signs in as the app does on a start with a stored session: SplashPageActivity logs in. */
    protected static void signIn(String email, String password) throws Exception {
        prefs().edit().putString("st_email", email).putString("st_pwd", password).putString("TokenData", "")
                .putString("is_login", "true").putString("is_otp", "true").commit();
        Robolectric.buildActivity(SplashPageActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !prefs().getString("TokenData", "").isEmpty();
            }
        });
    }

    /** A JPEG in the app's files, as a gallery or camera hands one back. */
    protected static File jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Lets the gallery pick answer an older screen's "Choose from Gallery" and hands it the picture. */
    protected static void pickFromGallery(Activity screen, File picture) throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);

        screen.findViewById(R.id.upload_profile).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choices).clickOnItem(0);
        ShadowActivity.IntentForResult toGallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, toGallery.intent.getAction());
        shadowOf(screen).receiveResult(toGallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the chooser is not a screen of the app
        }
    }
}
