package com.pridera;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;

import com.pridera.commonFun.Fun;
import com.pridera.login.SplashPageActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.ServerStandIn;

import static android.os.Looper.getMainLooper;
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
        prefs().edit().putString("st_email", email).putString("st_pwd", password)
                .putString("is_login", "true").putString("is_otp", "true").commit();
        Robolectric.buildActivity(SplashPageActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !prefs().getString("TokenData", "").isEmpty();
            }
        });
    }
}
