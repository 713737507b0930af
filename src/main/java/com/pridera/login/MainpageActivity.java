/*
 * Landing screen that either sends a returning user straight on, based on stored flags, or offers
 * login and registration through four buttons. Each role button writes a numeric user-type code
 * into the shared "NawaApp" preferences and then opens LoginActivity. The join button opens
 * registration without setting a type. Every path closes this screen with Fun.finishscreen after
 * starting the next activity.
 */
package com.pridera.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.registration.NewRegistrationPageActivity;

public class MainpageActivity extends AppCompatActivity {
    Button btn_join, btn_artist, btn_event_mgmt;
    TextView btn_guest;

    SharedPreferences preferences;

    /**
     * Both hold the literal text "true" when set; anything else, including the empty default,
     * counts as not set.
     */
    String st_is_login = "", st_otp = "";

    View.OnClickListener btn_guestOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            // Guest is stored as "3", artist as "1" and event management as "2". commit() writes
            // synchronously, so the code is saved before LoginActivity starts.
            editor.putString("st_reg_user_type", "3");
            editor.commit();

            Intent intent = new Intent(MainpageActivity.this, LoginActivity.class);
            startActivity(intent);
            Fun.finishscreen(MainpageActivity.this);
        }
    };

    View.OnClickListener btn_joinOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Registration sets no user type here, so any st_reg_user_type stored earlier is left
            // as it was.
            Intent intent = new Intent(MainpageActivity.this, NewRegistrationPageActivity.class);
            startActivity(intent);
            Fun.finishscreen(MainpageActivity.this);
        }
    };

    View.OnClickListener btn_event_mgmtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("st_reg_user_type", "2");
            editor.commit();

            Intent intent = new Intent(MainpageActivity.this, LoginActivity.class);
            startActivity(intent);
            Fun.finishscreen(MainpageActivity.this);
        }
    };

    View.OnClickListener btn_artistOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("st_reg_user_type", "1");
            editor.commit();

            Intent intent = new Intent(MainpageActivity.this, LoginActivity.class);
            startActivity(intent);
            Fun.finishscreen(MainpageActivity.this);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferences = getSharedPreferences("NawaApp", Context.MODE_PRIVATE);

        btn_join = (Button) findViewById(R.id.btn_join);
        btn_join.setOnClickListener(btn_joinOnClickListener);

        btn_artist = (Button) findViewById(R.id.btn_artist);
        btn_artist.setOnClickListener(btn_artistOnClickListener);

        btn_event_mgmt = (Button) findViewById(R.id.btn_event_mgmt);
        btn_event_mgmt.setOnClickListener(btn_event_mgmtOnClickListener);

        btn_guest = (TextView) findViewById(R.id.btn_guest);
        btn_guest.setOnClickListener(btn_guestOnClickListener);

        // Routing runs after the listeners are attached, so the screen stays usable when is_login
        // is not "true". For example, is_login "true" with is_otp "" leads to OtpActivity, and
        // both "true" leads to SplashPageActivity.
        st_is_login = preferences.getString("is_login", "");
        st_otp = preferences.getString("is_otp", "");

        if (st_is_login.equalsIgnoreCase("true")) {
            if (st_otp.equalsIgnoreCase("true")) {
                startActivity(new Intent(MainpageActivity.this, SplashPageActivity.class));
                Fun.finishscreen(MainpageActivity.this);
            } else {
                startActivity(new Intent(MainpageActivity.this, OtpActivity.class));
                Fun.finishscreen(MainpageActivity.this);
            }
        }

    }
}
