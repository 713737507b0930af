// Stand-in for TedPermission 2.x: checks permissions, asks for missing ones, tells a PermissionListener.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PermissionListener listener;
        private String deniedMessage;
        private String[] permissions;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Grants at once when all are held; else asks through the activity (context) and reports the answer. */
        public void check() {
            if (missing().isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            // This stub asks through a hidden fragment added to the activity, so the context must
            // be an Activity. TedPermission itself starts its own activity to ask, and works from
            // any Context.
            PermissionFragment fragment = new PermissionFragment();
            fragment.builder = this;
            ((Activity) context).getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        }

        ArrayList<String> missing() {
            ArrayList<String> missing = new ArrayList<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            return missing;
        }

        void answered() {
            ArrayList<String> denied = missing();
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                // The denied message shows as a Toast in this stub. TedPermission itself shows it
                // in a dialog that can lead to the app's settings.
                Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
                listener.onPermissionDenied(denied);
            }
        }
    }

    /** Hidden fragment that asks, so the answer comes back here rather than to the activity. */
    public static class PermissionFragment extends Fragment {

        Builder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (builder == null) {
                // recreated after the process died: nobody waits for the answer
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            ArrayList<String> missing = builder.missing();
            requestPermissions(missing.toArray(new String[missing.size()]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            builder.answered();
        }
    }
}
