/*
 * Ends the session without showing anything: every value in the "NawaApp" preferences is removed
 * (so is_login and is_otp are gone and MainpageActivity no longer signs the user back in), then
 * MainpageActivity is started as the root of a fresh task and this activity finishes.
 */
package com.pridera.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pridera.commonFun.Fun;

public class LogoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("NawaApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes synchronously, so MainpageActivity reads the emptied file.
        editor.commit();

        Intent intent = new Intent(LogoutActivity.this, MainpageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Fun.finishscreen(LogoutActivity.this);
    }
}
