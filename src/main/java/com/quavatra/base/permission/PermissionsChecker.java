package com.quavatra.base.permission;

import android.content.Context;

/**
 * {@link PermissionHelper} under the name its callers use.
 */
public class PermissionsChecker extends PermissionHelper {
    public PermissionsChecker(Context context) {
        super(context);
    }
}
