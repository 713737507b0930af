// Stand-in for TedPermission 2.x PermissionListener: what TedPermission.Builder.check() reports to.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    /** Every requested permission is held. */
    void onPermissionGranted();

    /** At least one requested permission is not held; the list names those that are not. */
    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
