/*
 * Lets the user pick one of three top-level categories. Each button writes a numeric code under
 * "st_user" and a label under "st_user_name" to the "NawaApp" preferences, then opens
 * SubcategoryActivity and hands this activity to Fun.finishscreen. Going back instead opens
 * HomePageActivity.
 */
package com.pridera.categoryList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.newNawa.HomePageActivity;

public class MainCategoryActivity extends AppCompatActivity {
    /**
     * One button per category; each has its own listener below that differs only in the code and
     * label it stores.
     */
    Button btn_artist_cat, btn_evnt_cat, btn_evnt_guru_cat;
    /**
     * Set just before being saved; holds "1", "2" or "3" depending on the button pressed.
     */
    String st_user = "";
    String st_user_name = "";
    SharedPreferences preferences;


    /**
     * Besides the default back handling, opens HomePageActivity and hands this activity to
     * Fun.finishscreen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(MainCategoryActivity.this, HomePageActivity.class));
        Fun.finishscreen(MainCategoryActivity.this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_category);
        // The same preferences file the listeners below write to.
        preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        // Back button inside the custom action bar layout; it behaves like the system back key.
        ImageButton action_bar_back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);
        action_bar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btn_artist_cat = (Button) findViewById(R.id.btn_artist_cat);
        btn_artist_cat.setOnClickListener(btn_artist_catOnClickListener);
        btn_evnt_cat = (Button) findViewById(R.id.btn_evnt_cat);
        btn_evnt_cat.setOnClickListener(btn_evnt_catOnClickListener);
        btn_evnt_guru_cat = (Button) findViewById(R.id.btn_evnt_guru_cat);
        btn_evnt_guru_cat.setOnClickListener(btn_evnt_guru_catOnClickListener);
    }

    /**
     * Stores code "1" with label "Artist".
     */
    View.OnClickListener btn_artist_catOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            st_user = "1";
            st_user_name = "Artist";
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("st_user", st_user);
            editor.putString("st_user_name", st_user_name);
            // commit writes synchronously, so both values are saved before SubcategoryActivity is
            // started.
            editor.commit();
            Intent intent = new Intent(MainCategoryActivity.this, SubcategoryActivity.class);
            startActivity(intent);
            Fun.finishscreen(MainCategoryActivity.this);
        }
    };

    /**
     * Stores code "2" with label "Event Manager".
     */
    View.OnClickListener btn_evnt_catOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            st_user = "2";
            st_user_name = "Event Manager";
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("st_user", st_user);
            editor.putString("st_user_name", st_user_name);
            editor.commit();
            Intent intent = new Intent(MainCategoryActivity.this, SubcategoryActivity.class);
            startActivity(intent);
            Fun.finishscreen(MainCategoryActivity.this);

        }
    };

    /**
     * Stores code "3" with its label, through the same save-then-navigate steps as the other two
     * buttons.
     */
    View.OnClickListener btn_evnt_guru_catOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            st_user = "3";
            st_user_name = "NAWA STATE NAPPERS";
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("st_user", st_user);
            editor.putString("st_user_name", st_user_name);
            editor.commit();
            Intent intent = new Intent(MainCategoryActivity.this, SubcategoryActivity.class);
            startActivity(intent);
            Fun.finishscreen(MainCategoryActivity.this);
        }
    };
}
