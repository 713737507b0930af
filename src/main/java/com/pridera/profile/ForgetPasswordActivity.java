/*
 * Shows the forgot-password layout; onCreate only sets the content view, with no listeners, input
 * handling or network calls here.
 */
package com.pridera.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pridera.R;

public class ForgetPasswordActivity extends AppCompatActivity {

    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
    }
}
