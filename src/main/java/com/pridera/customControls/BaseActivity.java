/*
 * Gives activities that extend it one shared handler for the navigation drawer. Choosing the home
 * or logout entry starts that screen as the root of a fresh task and passes the current screen to
 * Fun.finishscreen. Whatever entry was chosen, the drawer is closed afterwards and the selection
 * is reported as handled.
 */
package com.pridera.customControls;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.login.LogoutActivity;
import com.pridera.newNawa.HomePageActivity;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent mIntent = new Intent(BaseActivity.this, HomePageActivity.class);
            // NEW_TASK combined with CLEAR_TASK removes every activity already in the task, so
            // Back from the new screen cannot return here.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
            Fun.finishscreen(BaseActivity.this);
        } else if (id == R.id.nav_logout) {
            Intent mIntent = new Intent(BaseActivity.this, LogoutActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
            Fun.finishscreen(BaseActivity.this);
        }
        // This runs for every id, matched or not, so a subclass's layout must contain
        // drawer_layout; otherwise findViewById returns null and closeDrawer throws.
        DrawerLayout drawer =(DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);


        // Returning true marks the item as handled, and the navigation view then shows it as
        // selected.
        return true;

    }
}
