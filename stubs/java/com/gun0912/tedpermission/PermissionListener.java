// Stand-in for TedPermission 2.x (com.gun0912.tedpermission): the callback interface handed to
// TedPermission.Builder.setPermissionListener.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    /** Every requested permission is held. */
    void onPermissionGranted();

    /** At least one requested permission is not held; the list names those that are not. */
    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
