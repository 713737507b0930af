// Stand-in for TedPermission 2.x (com.gun0912.tedpermission): a builder that checks runtime
// permissions, asks the user for the missing ones through a headless fragment, and reports the
// outcome to a PermissionListener. The denied message is shown as a Toast.
package com.gun0912.tedpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {

    private TedPermission() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PermissionListener listener;
        private CharSequence deniedMessage;
        private String[] permissions;

        Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("TedPermission needs a Context");
            }
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Reports granted at once when every permission is already held. Otherwise the missing ones
         * are requested from the user when the context leads to a live Activity on Android 6+, and
         * the listener is told the outcome once the user has answered; with no Activity to ask
         * through, the missing ones are reported as denied straight away.
         */
        public void check() {
            if (listener == null) {
                throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
            }
            if (permissions == null || permissions.length == 0) {
                throw new IllegalArgumentException("You must setPermissions() on TedPermission");
            }

            ArrayList<String> denied = findDenied(context, permissions);
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }

            Activity activity = findActivity(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null && !activity.isFinishing()) {
                FragmentManager fm = activity.getFragmentManager();
                PermissionFragment fragment = new PermissionFragment();
                fragment.pending = this;
                fragment.toRequest = denied.toArray(new String[denied.size()]);
                fm.beginTransaction()
                        .add(fragment, "TedPermission-" + System.identityHashCode(fragment))
                        .commitAllowingStateLoss();
                return;
            }

            finishDenied(denied);
        }

        void onUserAnswered() {
            ArrayList<String> denied = findDenied(context, permissions);
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                finishDenied(denied);
            }
        }

        private void finishDenied(ArrayList<String> denied) {
            if (!TextUtils.isEmpty(deniedMessage)) {
                Toast.makeText(context.getApplicationContext(), deniedMessage, Toast.LENGTH_LONG).show();
            }
            listener.onPermissionDenied(denied);
        }
    }

    static ArrayList<String> findDenied(Context context, String[] permissions) {
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (permission == null || denied.contains(permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    static Activity findActivity(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            if (!(current instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                return null;
            }
            current = base;
        }
        return null;
    }

    /**
     * Headless fragment that owns the permission request. A framework fragment receives its own
     * request result from the Activity, so the host Activity does not have to forward
     * onRequestPermissionsResult. It is retained across configuration changes so the pending
     * request keeps its listener.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static class PermissionFragment extends Fragment {

        private static final int REQUEST_CODE = 10;

        Builder pending;
        String[] toRequest;
        private boolean requested;

        public PermissionFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (pending == null || toRequest == null) {
                // Recreated by the system after the process died: nobody is waiting for it.
                removeSelf();
                return;
            }
            if (!requested) {
                requested = true;
                requestPermissions(toRequest, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            Builder builder = pending;
            pending = null;
            removeSelf();
            if (builder != null) {
                // The outcome is read back from the system, so an interrupted request (empty
                // arrays) is reported like a refusal of whatever is still missing.
                builder.onUserAnswered();
            }
        }

        private void removeSelf() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
